/*
 * Checks how ResourceName and AppResourceName build package@ identifiers. A class name loses its
 * package prefix only when the class really sits inside the package. A nonzero resource id takes
 * the main identifier and pushes the class form to the second one. AppResourceName keeps its title
 * and icon ids through a parcel round trip.
 */
package com.pelvenix.internal.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The identifier forms that titles and icons are keyed by. */
@RunWith(RobolectricTestRunner.class)
public class ResourceNameTest {
    @Test
    public void componentIdentifierDropsOwnPackagePrefixOnly() {
        assertEquals("com.a@Main", new ResourceName("com.a", "com.a.Main").getIdentifier());
        // The prefix com.a matches the text of com.ab.Main but not its package, so the class name
        // is kept whole.
        assertEquals("com.a@com.ab.Main", new ResourceName("com.a", "com.ab.Main").getIdentifier());
    }

    @Test
    public void resourceIdBecomesIdentifierAndClassTheSecond() {
        ResourceName name = new ResourceName("com.a", "com.a.Main", 42);
        assertEquals("com.a@42", name.getIdentifier());
        assertEquals("com.a@Main", name.getSecondIdentifier());
        assertNull(new ResourceName("com.a", "com.a.Main").getSecondIdentifier());
    }

    @Test(expected = RuntimeException.class)
    public void packageWithoutClassOrIdIsRefused() {
        new ResourceName("com.a", null, 0);
    }

    @Test
    public void appResourceNameKeepsIconIdentifierThroughParcel() {
        AppResourceName name = new AppResourceName("com.a", "com.a.Main", 7, 9);
        Parcel parcel = Parcel.obtain();
        name.writeToParcel(parcel, 0);
        // The read position must be rewound before createFromParcel, or reading starts at the end
        // of the written data.
        parcel.setDataPosition(0);
        AppResourceName copy = AppResourceName.CREATOR.createFromParcel(parcel);
        assertEquals("com.a@7", copy.getTitleIdentifier());
        assertEquals("com.a@9", copy.getIconIdentifier());
        assertEquals("com.a@Main", copy.getSecondIdentifier());
        // An icon id of 0 makes the icon identifier fall back to the class form.
        assertEquals("com.a@Main", new AppResourceName("com.a", "com.a.Main", 7, 0).getIconIdentifier());
    }
}
