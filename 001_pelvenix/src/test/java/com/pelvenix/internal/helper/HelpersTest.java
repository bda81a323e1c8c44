/*
 * Builds a ContextHelper on a Robolectric activity with UI style 4, 1 and checks what its
 * factories return. These are a view helper that adds first and last drawable states, a preference
 * group helper that inserts separators around a group, and theme selection by target SDK and
 * style. The last test round-trips the style through a parcel. setUp runs before each test, so
 * every test starts at style 4, 1, and a style change made inside a test lasts only for that test.
 */
package com.pelvenix.internal.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;

import com.pelvenix.internal.R;
import com.pelvenix.internal.manager.ContextHelper;
import com.pelvenix.internal.preference.QsPrefenceSeperater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The UI style and the helpers that ContextHelper makes. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    /**
     * These flag words are passed to onCreateDrawableState. The assertions show that
     * DISABLED_FLAGS drops state_enabled and that PRESSED adds pressed and selected only when the
     * view is enabled.
     */
    private static final int ENABLED_FLAGS = 0;
    private static final int DISABLED_FLAGS = 0x20;
    private static final int PRESSED = 0x4000;

    private Activity mActivity;
    private ContextHelper mHelper;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mHelper = new ContextHelper(mActivity);
        mHelper.setUiStyle(4, 1);
    }

    @Test
    public void styleFourViewHelperGivesFirstAndLastStateSets() {
        ViewHelper helper = (ViewHelper) mHelper.createViewHelper(new View(mActivity), null, 0);
        // With no first or last mark set, the helper adds no states and returns null.
        assertNull(helper.onCreateDrawableState(0, ENABLED_FLAGS, 0));

        helper.setViewFirstLast(FirstLastState.QS_VIEW_FIRST);
        assertArrayEquals(new int[] {android.R.attr.state_enabled, android.R.attr.state_first},
                helper.onCreateDrawableState(0, ENABLED_FLAGS, 0));
        // Disabled flags remove state_enabled, and here the PRESSED argument adds nothing, so only
        // state_first remains.
        assertArrayEquals(new int[] {android.R.attr.state_first},
                helper.onCreateDrawableState(0, DISABLED_FLAGS, PRESSED));
        helper.setViewFirstLast(FirstLastState.QS_VIEW_LAST);
        assertArrayEquals(new int[] {android.R.attr.state_last},
                helper.onCreateDrawableState(0, DISABLED_FLAGS, 0));
        // Enabled flags plus PRESSED yield pressed and selected ahead of enabled, followed by the
        // position state.
        assertArrayEquals(new int[] {android.R.attr.state_pressed, android.R.attr.state_selected,
                android.R.attr.state_enabled, android.R.attr.state_last},
                helper.onCreateDrawableState(0, ENABLED_FLAGS, PRESSED));

        // The view needs to be focusable and placed in the activity's window before requestFocus
        // can succeed, and the focused and window-focused states depend on that.
        View focused = new View(mActivity);
        focused.setFocusable(true);
        focused.setFocusableInTouchMode(true);
        mActivity.setContentView(focused);
        focused.requestFocus();
        ViewHelper focusHelper = (ViewHelper) mHelper.createViewHelper(focused, null, 0);
        // OR-ing both marks together produces state_first and state_last, after the focus states.
        focusHelper.setViewFirstLast(FirstLastState.QS_VIEW_FIRST | FirstLastState.QS_VIEW_LAST);
        assertArrayEquals(new int[] {android.R.attr.state_focused, android.R.attr.state_window_focused,
                android.R.attr.state_enabled, android.R.attr.state_first, android.R.attr.state_last},
                focusHelper.onCreateDrawableState(0, ENABLED_FLAGS, 0));

        // Under style 3, 0 the same first mark produces no states at all, so the states depend on
        // the style.
        mHelper.setUiStyle(3, 0);
        ViewHelper middle = (ViewHelper) mHelper.createViewHelper(new View(mActivity), null, 0);
        middle.setViewFirstLast(FirstLastState.QS_VIEW_FIRST);
        assertNull(middle.onCreateDrawableState(0, ENABLED_FLAGS, 0));
    }

    @Test
    public void groupHelperInsertsHiddenSeparatorsItWontRemove() {
        PreferenceManager manager = new PreferenceManager(mActivity, 0);
        PreferenceScreen screen = manager.createPreferenceScreen(mActivity);
        PreferenceCategory group = new PreferenceCategory(mActivity);
        screen.addPreference(group);
        Preference a = new Preference(mActivity);
        Preference b = new Preference(mActivity);
        group.addPreference(a);
        group.addPreference(b);

        final PreferenceGroupHelper helper = (PreferenceGroupHelper) mHelper.createPreferenceHelper(group, null);
        // Auto insertion is enabled first; the following call then adds a separator at each end of
        // the group, as the assertions below show.
        helper.initAutoInsertFirstAndLast(true);
        helper.autoInsertFirstAndLastSeperater(preferences(group));
        List<Preference> list = preferences(group);
        // The host sorts a group's preferences by the helper's order for the reserved separators.
        Collections.sort(list, (p, q) -> {
            int order = helper.compareTo(p.getOrder(), q.getOrder());
            return order != 0 ? order : p.compareTo(q);
        });

        // The counts trace the result. There are 4 real entries: two separators around a and b.
        // getPreferenceCount and getPreference skip the separators, so index 0 is a and the first
        // valid index is 1.
        assertEquals(4, helper.getRealPreferenceCount(list));
        assertTrue(list.get(0) instanceof QsPrefenceSeperater);
        assertTrue(list.get(3) instanceof QsPrefenceSeperater);
        assertEquals(2, helper.getPreferenceCount(list));
        assertEquals(a, helper.getPreference(0, list));
        assertEquals(b, helper.getPreference(1, list));
        assertEquals(1, helper.getFirstValidIndex());
        // Separators are refused for removal and ignored as adapter item types, while a normal
        // preference can be removed.
        assertFalse(helper.checkJzsIsCanRemove(list.get(0)));
        assertFalse(helper.checkJzsIsCanRemove(list.get(3)));
        assertTrue(helper.checkJzsIsCanRemove(a));
        assertTrue(mHelper.getPreferenceGroupAdapterHelper(group, null).checkJzsIsIgnoreItemType(list.get(0)));
        assertEquals(R.layout.preference_holo, helper.getDefaultLayoutResId(0));
    }

    private static List<Preference> preferences(PreferenceCategory group) {
        List<Preference> list = new ArrayList<Preference>();
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            list.add(group.getPreference(i));
        }
        return list;
    }

    @Test
    public void systemThemeByTargetSdkAndStyle() {
        // The theme returned for 0 and target 30 is R.style.AppTheme, as asserted at the end, and
        // the styled-attribute check confirms it is not a light theme.
        int theme = mHelper.selectDefaultTheme(0, 30);
        Activity themed = Robolectric.buildActivity(Activity.class).get();
        themed.setTheme(theme);
        // DeviceDefault is dark; the activity's own default theme is light.
        assertFalse(themed.getTheme().obtainStyledAttributes(new int[] {android.R.attr.isLightTheme})
                .getBoolean(0, true));
        // Traced values: a nonzero first argument, 7, comes back unchanged. With 0, target 10
        // picks the first candidate and target 12 picks the third under style 4.
        assertEquals(7, mHelper.selectSystemTheme(7, 30, 1, 2, 3));
        assertEquals(1, mHelper.selectSystemTheme(0, 10, 1, 2, 3));
        assertEquals(3, mHelper.selectSystemTheme(0, 12, 1, 2, 3));
        mHelper.setUiStyle(2, 0);
        // After style 2, 0, target 12 picks the second candidate while target 14 still picks the
        // third, so the style matters only at some targets.
        assertEquals(2, mHelper.selectSystemTheme(0, 12, 1, 2, 3));
        assertEquals(3, mHelper.selectSystemTheme(0, 14, 1, 2, 3));
        assertEquals(R.style.AppTheme, theme);
    }

    @Test
    public void contextHelperParcelsItsStyle() {
        Parcel parcel = Parcel.obtain();
        mHelper.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The copy starts from a plain context, so its style values can come only from the parcel.
        ContextHelper copy = new ContextHelper((Context) mActivity);
        copy.readFromParcel(parcel);
        assertEquals(4, copy.getMainUiStyle());
        assertEquals(1, copy.getSubUiStyle());
        // The two-argument constructor takes its style from the given helper.
        assertEquals(mHelper.getUiStyle(), new ContextHelper(mActivity, mHelper).getUiStyle());
    }
}
