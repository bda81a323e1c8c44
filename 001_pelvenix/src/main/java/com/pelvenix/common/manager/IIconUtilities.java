/*
 * Holds per-instance settings, each with a getter where one exists: paints, icon and texture size,
 * scale mode, mask and frame backgrounds. It then builds icon bitmaps in many overloads. The
 * overloads differ only in whether icon and background arrive as Drawable or Bitmap, and in
 * whether a mask or padding is passed. ReleaseInstance ends the instance.
 */
package com.pelvenix.common.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * Per-instance icon drawing: icon size, mask, frame backgrounds and paint effects.
 */
public interface IIconUtilities {
    /** How an icon is scaled before the mask is applied. */
    enum ScaleMode {
        NORMAL, FIT_TO_MASK
    }

    /**
     * Three paint setters: one for merging with the mask, one with blur, press and focus paints
     * for selected icons, and one for disabled icons.
     */
    void setMargeMaskPaint(Paint paint);
    void setSelectedMaskPaint(Paint blurPaint, Paint pressColor, Paint focusedColor);
    void setDisabledPaint(Paint paint);
    Context getContext();
    int getIconSize();
    void setIconSize(int size);
    int getIconTextureSize();
    void setIconTextureSize(int size);
    /**
     * The frame backgrounds come from an array resource id; they are read back one at a time, by
     * index, or all into a caller's list.
     */
    void setIconFrameBackgroundArray(int arrayId);
    void setScaleMode(ScaleMode mode);
    ScaleMode getScaleMode();
    void setMaskResource(int resId);
    void setMaskDrawable(Drawable dr);
    void setMaskBitmap(Bitmap bmp);
    Bitmap getMaskBitmap();
    Drawable getIconFrameBackground();
    Drawable getIconFrameBackground(int index);
    void getIconFrameBackgroundList(List<Drawable> list);
    Bitmap margeBitmapToMask(Drawable src, Bitmap maskBitmap);
    Bitmap margeBitmapToMask(Bitmap src, Bitmap maskBitmap);
    /**
     * Only Bitmap backgrounds come with a padding Rect; overloads that take a Drawable background
     * take no padding.
     */
    Bitmap createIconBitmapWithMask(Bitmap icon, Bitmap mask, Bitmap background, Rect padding);
    Bitmap createIconBitmapWithMask(Bitmap icon, Bitmap mask, Drawable background);
    Bitmap createIconBitmapWithMask(Drawable icon, Bitmap mask, Drawable background);
    Bitmap createIconBitmapWithMask(Drawable icon, Bitmap mask, Bitmap background, Rect padding);
    Bitmap createIconBitmapWithMask(Drawable icon);
    Bitmap createIconBitmapWithMask(Drawable icon, Drawable background);
    Bitmap createIconBitmapWithMask(Bitmap icon);
    Bitmap createIconBitmapWithMask(Bitmap icon, Drawable background);
    Bitmap createIconBitmapWithBackground(Drawable icon);
    Bitmap createIconBitmapWithBackground(Bitmap icon);
    Bitmap createIconBitmapWithMaskAndBackground(Drawable icon);
    Bitmap createIconBitmapWithMaskAndBackground(Bitmap icon);
    Bitmap createIconBitmap(Bitmap icon);
    Bitmap createIconBitmap(Bitmap icon, Bitmap background, Rect padding);
    Bitmap createIconBitmap(Bitmap icon, Drawable background);
    Bitmap createIconBitmap(Drawable icon);
    Bitmap createIconBitmap(Drawable icon, Bitmap background, Rect padding);
    Bitmap createIconBitmap(Drawable icon, Drawable background);
    /**
     * Draws into the caller's canvas and returns nothing, unlike the Bitmap-returning create,
     * resample and disabled methods around it.
     */
    void drawSelectedAllAppsBitmap(Canvas maskCanvas, int maskWidth, int maskHeight, boolean pressed, Bitmap unfilteredBitmap);
    Bitmap resampleIconBitmap(Bitmap sourceBitmap);
    Bitmap drawDisabledBitmap(Bitmap bitmap);
    void ReleaseInstance();
}
