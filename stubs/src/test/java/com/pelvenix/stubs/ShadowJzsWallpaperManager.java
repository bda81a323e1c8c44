/*
 * Stand-in for the host's wallpaper service: Robolectric's own WallpaperManager shadow needs a
 * class that API 35 lacks. It keeps the wallpaper set for each of the home and lock screens and
 * hands it back as a drawable.
 */
package com.pelvenix.stubs;

import android.app.WallpaperManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

@Implements(WallpaperManager.class)
public class ShadowJzsWallpaperManager {
    private static final Map<Integer, Bitmap> sWallpapers = new HashMap<Integer, Bitmap>();

    @Implementation
    protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) {
        for (int flag : new int[] {WallpaperManager.FLAG_SYSTEM, WallpaperManager.FLAG_LOCK}) {
            if ((which & flag) != 0) {
                sWallpapers.put(flag, bitmap);
            }
        }
        // Always reports wallpaper id 1 and ignores the crop hint and backup flag, where Android
        // returns a new id for each wallpaper set.
        return 1;
    }

    @Implementation
    protected Drawable getDrawable(int which) {
        Bitmap bitmap = sWallpapers.get(which);
        return bitmap == null ? null : new BitmapDrawable((Resources) null, bitmap);
    }

    @Implementation
    protected Drawable getFastDrawable() {
        return getDrawable(WallpaperManager.FLAG_SYSTEM);
    }

    public static void reset() {
        sWallpapers.clear();
    }
}
