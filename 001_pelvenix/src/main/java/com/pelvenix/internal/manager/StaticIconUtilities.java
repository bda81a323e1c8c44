/*
 * Builds square icon bitmaps by fitting an icon, given as a Drawable or a Bitmap, into a target
 * area and centering it on an optional background. The icon can first be cut to a mask shape: the
 * icon is drawn, then the mask is drawn over it with a DST_IN paint. Frame backgrounds and masks
 * are read from a resource array. The array is named by a system setting, or else by this
 * package's config resources. Every drawing method works on the one shared sCanvas and the two
 * scratch Rects while holding the lock on sCanvas, attaching an output bitmap and detaching it
 * again with setBitmap(null). Sizes come from computeScaleImageSize, which shrinks a too-large
 * source to keep its aspect ratio, and either keeps or stretches a source that already fits.
 */
package com.pelvenix.internal.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.pelvenix.common.manager.IIconUtilities;
import com.pelvenix.internal.R;

import java.util.List;
import java.util.Random;

public final class StaticIconUtilities {

	/**
	 * Scratch rects shared by every drawing method; each use in this class happens inside
	 * synchronized (sCanvas), so two threads never overwrite each other's bounds mid-draw.
	 */
	public static final Rect sSrcBounds = new Rect();
	public static final Rect sDstBounds = new Rect();
	/**
	 * One canvas reused for all drawing to avoid allocating a canvas per icon; callers must hold
	 * its lock, attach their bitmap, and detach it with setBitmap(null) before releasing.
	 */
	public static final Canvas sCanvas = new Canvas();

	static {
		// Clears the dither flag and sets bitmap filtering on every paint drawn through this
		// canvas, so scaled bitmaps are smoothed even when drawn with a null paint.
		sCanvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
	}
	
	/**
	 * Returns the same instance when the size already matches, so callers can't assume they own a
	 * new bitmap; otherwise a filtered scaled copy is made.
	 */
	public static Bitmap scaleBitmap(Bitmap src, int dstWidth, int dstHeight) {
		if (src.getWidth() == dstWidth && src.getHeight() == dstHeight)
			return src;
		return Bitmap.createScaledBitmap(src, dstWidth, dstHeight, true);
	}
	
	/**
	 * DST_IN keeps the already drawn icon pixels only where the mask is opaque, scaling their
	 * alpha by the mask's alpha, which cuts the icon to the mask shape; a fresh Paint is built on
	 * each call.
	 */
	public static Paint getDefaultMargeMaskPaint() {
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		return paint;
	}
	
	public static IIconUtilities.ScaleMode getDefaultScaleMode() {
		return IIconUtilities.ScaleMode.FIT_TO_MASK;
	}
	
	/**
	 * Prefers this package's icon size and falls back to the platform's app_icon_size only when
	 * the package dimension is missing; both are in pixels.
	 */
	public static int getDefaultIconSize(Context context) {
		Resources res = context.getResources();
		try {
			return res.getDimensionPixelSize(R.dimen.app_icon_size);
		} catch (Resources.NotFoundException e) {
		}
		return res.getDimensionPixelSize(android.R.dimen.app_icon_size);
	}
	
	/**
	 * Writes the setting only when it differs from the stored value, so the result is true only
	 * for a successful write and false when nothing changed; a null pkgClassName throws. The
	 * stored value is later split at the first ':' to find the package, e.g.
	 * "some.pkg:array/frames" gives "some.pkg".
	 */
	public static boolean setDefaultIconFrameBackgroundArrayAndMask(Context context, String pkgClassName) {
		String sysPkgClassName;
		sysPkgClassName = Settings.System.getString(context.getContentResolver(), "jzs_system_icon_style_key");
		if (!pkgClassName.equals(sysPkgClassName)) {
			return Settings.System.putString(context.getContentResolver(), "jzs_system_icon_style_key", pkgClassName);
		}
		return false;
	}
	
	/**
	 * A null list returns before any lookup; passing false means entry 0, the mask, is not
	 * returned, only the backgrounds are filled in.
	 */
	public static void getDefaultIconFrameBackgroundArray(Context context, List<Drawable> outList) {
		if (outList == null)
			return;
		getDefaultIconFrameBackgroundArrayAndMask(context, outList, false);
	}
	
	public static Drawable getDefaultIconFrameBackgroundArrayAndMask(Context context, List<Drawable> outList) {
		return getDefaultIconFrameBackgroundArrayAndMask(context, outList, true);
	}
	
	/**
	 * Resolution order: the system setting if it names a package, then the configured default
	 * style, then the plain background array. A missing package falls through to the defaults, but
	 * a name that getIdentifier can't resolve gives 0 and returns null straight from the call
	 * below without trying them.
	 */
	private static Drawable getDefaultIconFrameBackgroundArrayAndMask(Context context, List<Drawable> outList, boolean isOnlyGetMask) {
		Resources res;
		String sysPkgClassName, pkgName;
		int resId, index;
		sysPkgClassName = Settings.System.getString(context.getContentResolver(), "jzs_system_icon_style_key");
		if (!TextUtils.isEmpty(sysPkgClassName)) {
			pkgName = "";
			// index > 0 requires at least one character before the colon; a value with no colon or
			// a leading colon skips to the defaults.
			index = sysPkgClassName.indexOf(":");
			if (index > 0) {
				pkgName = sysPkgClassName.substring(0, index);
			}
			if (!TextUtils.isEmpty(pkgName)) {
				try {
					res = null;
					// These names are looked up in the caller's own resources instead of through
					// the package manager.
					if (pkgName.equals("system")
							|| pkgName.equals("android")
							|| pkgName.equals("com.pelvenix")
							|| pkgName.equals("com.pelvenix.internal")
							|| pkgName.equals("com.android.internal")) {
						res = context.getResources();
					}
					if (res == null) {
						res = context.getPackageManager().getResourcesForApplication(pkgName);
					}
					// The full "package:type/entry" string is passed with null defaults, so the
					// package and type must be spelled out in the setting value.
					resId = res.getIdentifier(sysPkgClassName, null, null);
					return getDefaultIconFrameBackgroundArrayAndMask(res, outList, resId, isOnlyGetMask);
				} catch (PackageManager.NameNotFoundException e) {}
			}
		}
		// The do/while(false) below is a breakable block: a negative style index or a null array
		// leaves resId at 0, and an index past the end does too, so the fallback array is used.
		// For example, index 2 in a 2-entry array gives 0.
		resId = 0;
		try {
			res = context.getResources();
			int defaultAppIconStyleIndex = res.getInteger(R.integer.config_appDefaultIconStyleIndex);
			TypedArray arrays;
			do {
				if (defaultAppIconStyleIndex < 0)
					break;
				arrays = res.obtainTypedArray(R.array.config_appIconFrameBgAndMaskArray);
				if (arrays == null)
					break;
				if (defaultAppIconStyleIndex < arrays.length()) {
					resId = arrays.getResourceId(defaultAppIconStyleIndex, 0);
				}
				arrays.recycle();
			} while (false);
			if (resId == 0) {
				// A NotFoundException from getInteger or obtainTypedArray skips this fallback and
				// leaves resId 0, so the call below then returns null.
				resId = R.array.config_appIconFrameBackground;
			}
		} catch (Resources.NotFoundException e) {
		}
		return getDefaultIconFrameBackgroundArrayAndMask(context, outList, resId, isOnlyGetMask);
	}
	
	public static Drawable getDefaultIconFrameBackgroundArrayAndMask(Context context, List<Drawable> outList, int arrayResId, boolean isOnlyGetMask) {
		return getDefaultIconFrameBackgroundArrayAndMask(context.getResources(), outList, arrayResId, isOnlyGetMask);
	}
	
	/**
	 * Array layout: entry 0 is the mask and entries 1 to num-1 are backgrounds, e.g. a 4-entry
	 * array yields the mask plus 3 backgrounds. Returns null when arrayResId is 0 or when neither
	 * the mask nor the list is wanted.
	 */
	public static Drawable getDefaultIconFrameBackgroundArrayAndMask(Resources res, List<Drawable> outList, int arrayResId, boolean isOnlyGetMask) {
		if (arrayResId != 0 && (isOnlyGetMask || outList != null)) {
			try {
				TypedArray arrays;
				Drawable retVal, mask;
				retVal = null;
				arrays = res.obtainTypedArray(arrayResId);
				if (arrays != null) {
					int num = arrays.length();
					if (num > 0) {
						if (outList != null) {
							// The list is cleared only when the array has entries; an empty array
							// leaves the caller's list as it was. On NotFoundException the list
							// may already be cleared and partly filled.
							outList.clear();
							for (int n = 1; n < num; ++n) {
								mask = arrays.getDrawable(n);
								outList.add(mask);
							}
						}
						if (isOnlyGetMask) {
							retVal = arrays.getDrawable(0);
						}
					}
					arrays.recycle();
				}
				return retVal;
			} catch (Resources.NotFoundException e) {
				Log.i("QsLog", "can't found background array res id: 0x" + Integer.toHexString(arrayResId));
			}
		}
		return null;
	}
	
	public static Drawable getDefaultMaskDrawable(Context context) {
		return context.getResources().getDrawable(R.drawable.ic_app_icon_region_mask);
	}
	
	public static Drawable getIconFrameBackground(List<Drawable> backgroundArrays) {
		return getIconFrameBackground(backgroundArrays, -1);
	}
	
	/**
	 * A negative index picks a random entry; otherwise the index is clamped to the last one, e.g.
	 * size 3 and index 5 gives entry 2. A single entry is returned whatever the index, and a null
	 * or empty list gives null.
	 */
	public static Drawable getIconFrameBackground(List<Drawable> backgroundArrays, int index) {
		if (backgroundArrays != null) {
			int size = backgroundArrays.size();
			if (size > 1) {
				int randomIndex;
				if (index < 0) {
					Random random = new Random(System.currentTimeMillis());
					// nextInt with a bound is already non-negative, and the modulo maps it into
					// 0..size-1; the seed is the current time in milliseconds.
					randomIndex = Math.abs(random.nextInt(0x1000000)) % size;
				} else {
					randomIndex = Math.min(index, size - 1);
				}
				return backgroundArrays.get(randomIndex);
			} else if (size > 0) {
				return backgroundArrays.get(0);
			}
		}
		return null;
	}
	
	public static Bitmap margeBitmapToMask(Context context, IIconUtilities.ScaleMode scaleMode, Drawable drawable, Bitmap maskBmp) {
		return margeBitmapToMask(context, scaleMode, drawable, maskBmp, getDefaultMargeMaskPaint());
	}
	
	/**
	 * The output is always the mask's size. The drawable is sized from its intrinsic size against
	 * the mask and centered: with a 96x96 mask and a 48x48 icon, FIT_TO_MASK draws it at 0,0 to
	 * 96,96, and NORMAL draws it at 24,24 to 72,72. The size computation runs before the lock and
	 * may change the drawable (a PaintDrawable's intrinsic size, a BitmapDrawable's target
	 * density).
	 */
	public static Bitmap margeBitmapToMask(Context context, IIconUtilities.ScaleMode scaleMode, Drawable drawable, Bitmap maskBmp, final Paint margeMaskPaint) {
		int maskWidth, maskHeight;
		maskWidth = maskBmp.getWidth();
		maskHeight = maskBmp.getHeight();
		// compute scale image size
		int[] scaleSize;
		int scaleWidth, scaleHeight;
		scaleSize = computeScaleImageSize(context, scaleMode, drawable, maskWidth, maskHeight, null);
		scaleWidth = scaleSize[0];
		scaleHeight = scaleSize[1];
		Bitmap retVal;
		synchronized (sCanvas) {
			retVal = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
			Canvas c = sCanvas;
			c.setBitmap(retVal);
			int left, top;
			// Integer division puts an odd leftover pixel on the right or bottom, e.g. mask 96 and
			// scaled width 45 give left 25, leaving 26 pixels on the right.
			left = (maskWidth - scaleWidth) / 2;
			top = (maskHeight - scaleHeight) / 2;
			// temp backuop src bounds
			sSrcBounds.set(drawable.getBounds());
			// set drawable area
			drawable.setBounds(left, top, left + scaleWidth, top + scaleHeight);
			// draw icon to area bitmap
			drawable.draw(c);
			// restore bounds
			drawable.setBounds(sSrcBounds);
			// draw mask bitmap to area bitmap
			c.drawBitmap(maskBmp, 0, 0, margeMaskPaint);
			// release
			c.setBitmap(null);
		}
		return retVal;
	}
	
	public static Bitmap margeBitmapToMask(IIconUtilities.ScaleMode scaleMode, Bitmap src, Bitmap maskBmp) {
		return margeBitmapToMask(scaleMode, src, maskBmp, getDefaultMargeMaskPaint());
	}
	
	/**
	 * Same steps as the Drawable version, but the whole source bitmap is scaled into the centered
	 * rect via sSrcBounds and sDstBounds. With a null paint, filtering still comes from the canvas
	 * draw filter.
	 */
	public static Bitmap margeBitmapToMask(IIconUtilities.ScaleMode scaleMode, Bitmap src, Bitmap maskBmp, final Paint margeMaskPaint) {
		int srcWidth, srcHeight;
		int maskWidth, maskHeight;
		srcWidth = src.getWidth();
		srcHeight = src.getHeight();
		maskWidth = maskBmp.getWidth();
		maskHeight = maskBmp.getHeight();
		// compute scale image size
		int[] scaleSize;
		int scaleWidth, scaleHeight;
		scaleSize = computeScaleImageSize(scaleMode, srcWidth, srcHeight, maskWidth, maskHeight);
		scaleWidth = scaleSize[0];
		scaleHeight = scaleSize[1];
		Bitmap retVal;
		synchronized (sCanvas) {
			retVal = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
			Canvas c = sCanvas;
			c.setBitmap(retVal);
			int left, top;
			left = (maskWidth - scaleWidth) / 2;
			top = (maskHeight - scaleHeight) / 2;
			// set src bounds
			sSrcBounds.set(0,  0, srcWidth, srcHeight);
			// compute dest bounds
			sDstBounds.set(left, top, left + scaleWidth, top + scaleHeight);
			// draw src bitmap to area bitmap
			c.drawBitmap(src, sSrcBounds, sDstBounds, null);
			// draw mask bitmap to area bitmap
			c.drawBitmap(maskBmp, 0, 0, margeMaskPaint);
			// release
			c.setBitmap(null);
		}
		return retVal;
	}
	
	/**
	 * With a mask, the icon is first cut to the mask and takes the mask's size. The result is then
	 * placed with the default scale mode, and the value passed as targetDensity sets both the
	 * fitting area and the output side.
	 */
	public static Bitmap createIconBitmapWithMask(int targetDensity, Paint margeMaskPaint, Bitmap src, Bitmap userMask, Bitmap userBackground, Rect padding) {
		if (userMask != null) {
			// marge icon to mask
			src = StaticIconUtilities.margeBitmapToMask(getDefaultScaleMode(), src, userMask, margeMaskPaint);
		}
		return StaticIconUtilities.createIconBitmap(getDefaultScaleMode(), targetDensity, targetDensity, src, userBackground, padding);
	}
	
	public static Bitmap createIconBitmapWithMask(IIconUtilities.ScaleMode scaleMode, int targetDensity, int textureSize, Paint margeMaskPaint, Bitmap src, Bitmap userMask, Bitmap userBackground, Rect padding) {
		if (userMask != null) {
			// marge icon to mask
			src = StaticIconUtilities.margeBitmapToMask(scaleMode, src, userMask, margeMaskPaint);
		}
		return StaticIconUtilities.createIconBitmap(scaleMode, targetDensity, textureSize, src, userBackground, padding);
	}
	
	public static Bitmap createIconBitmapWithMask(int targetDensity, Paint margeMaskPaint, Bitmap src, Bitmap userMask, Drawable userBackground) {
		if (userMask != null) {
			// marge icon to mask
			src = StaticIconUtilities.margeBitmapToMask(getDefaultScaleMode(), src, userMask, margeMaskPaint);
		}
		return StaticIconUtilities.createIconBitmap(getDefaultScaleMode(), targetDensity, targetDensity, src, userBackground);
	}
	
	public static Bitmap createIconBitmapWithMask(IIconUtilities.ScaleMode scaleMode, int targetDensity, int textureSize, Paint margeMaskPaint, Bitmap src, Bitmap userMask, Drawable userBackground) {
		if (userMask != null) {
			// marge icon to mask
			src = StaticIconUtilities.margeBitmapToMask(scaleMode, src, userMask, margeMaskPaint);
		}
		return StaticIconUtilities.createIconBitmap(scaleMode, targetDensity, textureSize, src, userBackground);
	}
	
	public static Bitmap createIconBitmapWithMask(Context context, int targetDensity, Paint margeMaskPaint, Drawable drawable, Bitmap userMask, Drawable userBackground) {
		return createIconBitmapWithMask(context, getDefaultScaleMode(), targetDensity, targetDensity, margeMaskPaint, drawable, userMask, userBackground);
	}
	
	/**
	 * Without a mask, the drawable is drawn directly and margeMaskPaint is not used; with one, it
	 * is rasterized to the mask's size first and then placed as a bitmap.
	 */
	public static Bitmap createIconBitmapWithMask(Context context, IIconUtilities.ScaleMode scaleMode, int targetDensity, int textureSize, Paint margeMaskPaint, Drawable drawable, Bitmap userMask, Drawable userBackground) {
		Bitmap retVal;
		if (userMask != null) {
			retVal = StaticIconUtilities.createIconBitmap(scaleMode, targetDensity, textureSize, margeBitmapToMask(context, scaleMode, drawable, userMask, margeMaskPaint), userBackground);
		} else {
			retVal = StaticIconUtilities.createIconBitmap(context, scaleMode, targetDensity, textureSize, drawable, userBackground);
		}
		return retVal;
	}
	
	public static Bitmap createIconBitmapWithMask(Context context, IIconUtilities.ScaleMode scaleMode, int targetDensity, int textureSize, Paint margeMaskPaint, Drawable drawable, Bitmap userMask, Bitmap userBackground, Rect padding) {
		Bitmap retVal;
		if (userMask != null) {
			retVal = StaticIconUtilities.createIconBitmap(scaleMode, targetDensity, textureSize, margeBitmapToMask(context, scaleMode, drawable, userMask, margeMaskPaint), userBackground, padding);
		} else {
			retVal = StaticIconUtilities.createIconBitmap(context, scaleMode, targetDensity, textureSize, drawable, userBackground, padding);
		}
		return retVal;
	}
	
	/**
	 * Plain square rescale; it returns src itself when it is already textureSize on both sides.
	 */
	public static Bitmap createIconBitmap(int textureSize, Bitmap src) {
		return StaticIconUtilities.scaleBitmap(src, textureSize, textureSize);
	}
	
	/**
	 * Output is textureSize square. The icon is fitted into targetDensity minus padding and
	 * centered inside the texture minus padding. E.g. texture 128, targetDensity 96, padding 8 on
	 * each side and a 96x96 source give an 80x80 icon at 8 + (128-16-80)/2 = 24. A null background
	 * just rescales src to textureSize, ignoring padding and scaleMode.
	 */
	public static Bitmap createIconBitmap(IIconUtilities.ScaleMode scaleMode, int targetDensity, int textureSize, Bitmap src, Bitmap background, Rect padding) {
		if (background != null) {
			int backgroundWidth, backgroundHeight;
			backgroundWidth = textureSize;
			backgroundHeight = textureSize;
			
			int srcWidth, srcHeight;
			srcWidth = src.getWidth();
			srcHeight = src.getHeight();
			
			int availableWidth, availableHeight;
			availableWidth = (padding != null ? targetDensity - padding.left - padding.right : targetDensity);
			availableHeight = (padding != null ? targetDensity - padding.top - padding.bottom : targetDensity);
			int[] scaledSize;
			scaledSize = computeScaleImageSize(scaleMode, srcWidth, srcHeight, availableWidth, availableHeight);
			availableWidth = scaledSize[0];
			availableHeight = scaledSize[1];
			
			Bitmap retVal;
			synchronized (sCanvas) {
				retVal = Bitmap.createBitmap(backgroundWidth, backgroundHeight, Bitmap.Config.ARGB_8888);
				Canvas c = sCanvas;
				c.setBitmap(retVal);
				// A background of exactly the texture size is copied 1:1; any other size is
				// stretched over the whole texture.
				if (background.getWidth() == backgroundWidth && background.getHeight() == backgroundHeight) {
					c.drawBitmap(background, 0, 0, null);
				} else {
					sSrcBounds.set(0, 0, background.getWidth(), background.getHeight());
					sDstBounds.set(0, 0, backgroundWidth, backgroundHeight);
					c.drawBitmap(background, sSrcBounds, sDstBounds, null);
				}
				int dstLeft, dstTop;
				dstLeft = (padding != null ? padding.left + (backgroundWidth - padding.left - padding.right - availableWidth) / 2 : (backgroundWidth - availableWidth) / 2);
				dstTop = (padding != null ? padding.top + (backgroundHeight - padding.top - padding.bottom - availableHeight) / 2 : (backgroundHeight - availableHeight) / 2);
				sSrcBounds.set(0, 0, srcWidth, srcHeight);
				sDstBounds.set(dstLeft, dstTop, dstLeft + availableWidth, dstTop + availableHeight);
				c.drawBitmap(src, sSrcBounds, sDstBounds, null);
				c.setBitmap(null);
			}
			return retVal;
		}
		return StaticIconUtilities.scaleBitmap(src, textureSize, textureSize);
	}
	
	public static Bitmap createIconBitmap(IIconUtilities.ScaleMode scaleMode, int targetDensity, int textureSize, Bitmap src, Drawable background) {
		if (background != null) {
			int backgroundWidth, backgroundHeight;
			backgroundWidth = textureSize;
			backgroundHeight = textureSize;
			
			int srcWidth, srcHeight;
			srcWidth = src.getWidth();
			srcHeight = src.getHeight();
			
			int availableWidth, availableHeight;
			// padding is read outside the canvas lock, so it has a rect of its own.
			Rect padding = new Rect();
			background.getPadding(padding);
			// Padding reported by the background drawable shrinks the area the icon is fitted
			// into; a background with no padding leaves the rect at zero.
			availableWidth = targetDensity - padding.left - padding.right;
			availableHeight = targetDensity - padding.top - padding.bottom;
			int[] scaledSize;
			scaledSize = computeScaleImageSize(scaleMode, srcWidth, srcHeight, availableWidth, availableHeight);
			availableWidth = scaledSize[0];
			availableHeight = scaledSize[1];
			
			Bitmap retVal;
			synchronized (sCanvas) {
				retVal = Bitmap.createBitmap(backgroundWidth, backgroundHeight, Bitmap.Config.ARGB_8888);
				Canvas c = sCanvas;
				c.setBitmap(retVal);
				// The background's bounds are left at the texture size after drawing; unlike the
				// icon drawable, they are not restored.
				background.setBounds(0, 0, backgroundWidth, backgroundHeight);
				background.draw(c);
				int dstLeft, dstTop;
				dstLeft = padding.left + (backgroundWidth - padding.left - padding.right - availableWidth) / 2;
				dstTop = padding.top + (backgroundHeight - padding.top - padding.bottom - availableHeight) / 2;
				sSrcBounds.set(0, 0, srcWidth, srcHeight);
				sDstBounds.set(dstLeft, dstTop, dstLeft + availableWidth, dstTop + availableHeight);
				c.drawBitmap(src, sSrcBounds, sDstBounds, null);
				c.setBitmap(null);
			}
			return retVal;
		}
		return scaleBitmap(src, textureSize, textureSize);
	}

	/**
	 * Passing null selects the Drawable-background overload, which treats a null background as
	 * zero padding.
	 */
	public static Bitmap createIconBitmap(Context context, IIconUtilities.ScaleMode scaleMode, int targetDensity, int textureSize, Drawable drawable) {
		return createIconBitmap(context, scaleMode, targetDensity, textureSize, drawable, null);
	}
	
	/**
	 * The size is computed inside the lock because it may change the drawable. sSrcBounds first
	 * serves the stretched background draw and is only then reused to save the drawable's bounds,
	 * so that order must stay.
	 */
	public static Bitmap createIconBitmap(Context context, IIconUtilities.ScaleMode scaleMode, int targetDensity, int textureSize, Drawable drawable, Bitmap background, Rect padding) {
		Bitmap retVal;
		synchronized (sCanvas) { // don't create multiple objects.  
			int availableWidth, availableHeight;
			int[] scaleImageSize;
			scaleImageSize = computeScaleImageSize(context, scaleMode, drawable, targetDensity, targetDensity, padding);
			availableWidth = scaleImageSize[0];
			availableHeight = scaleImageSize[1];
			int backgroundWidth, backgroundHeight;
			backgroundWidth = textureSize;
			backgroundHeight = textureSize;
			retVal = Bitmap.createBitmap(backgroundWidth, backgroundHeight, Bitmap.Config.ARGB_8888);
			Canvas c = sCanvas;
			c.setBitmap(retVal);
			if (background != null) {
				if (background.getWidth() == backgroundWidth && background.getHeight() == backgroundHeight) {
					c.drawBitmap(background, 0, 0, null);
				} else {
					sSrcBounds.set(0, 0, background.getWidth(), background.getHeight());
					sDstBounds.set(0, 0, backgroundWidth, backgroundHeight);
					c.drawBitmap(background, sSrcBounds, sDstBounds, null);
				}
			}
			int dstLeft, dstTop;
			dstLeft = (padding != null ? padding.left + (backgroundWidth - padding.left - padding.right - availableWidth) / 2 : (backgroundWidth - availableWidth) / 2);
			dstTop = (padding != null ? padding.top + (backgroundHeight - padding.top - padding.bottom - availableHeight) / 2 : (backgroundHeight - availableHeight) / 2);
			// temp backuop src bounds
			sSrcBounds.set(drawable.getBounds());
			// set drawable area
			drawable.setBounds(dstLeft, dstTop, dstLeft + availableWidth, dstTop + availableHeight);
			// drawable to area bitmap
			drawable.draw(c);
			// restore bounds
			drawable.setBounds(sSrcBounds);
			// release
			c.setBitmap(null);
		}
		return retVal;
	}
	
	/**
	 * Same flow as the Bitmap-background version, but the padding comes from the background
	 * drawable and a null background means zero padding.
	 */
	public static Bitmap createIconBitmap(Context context, IIconUtilities.ScaleMode scaleMode, int targetDensity, int textureSize, Drawable drawable, Drawable background) {
		Bitmap retVal;
		synchronized (sCanvas) { // don't create multiple objects.
			// sDstBounds is borrowed to hold the padding; nothing in this method writes to it
			// again before dstLeft and dstTop are computed, and the drawable's bounds are saved in
			// sSrcBounds instead.
			Rect padding = sDstBounds;
			if (background != null) {
				background.getPadding(padding);
			} else {
				padding.setEmpty();
			}
			int availableWidth, availableHeight;
			int[] scaleImageSize;
			scaleImageSize = computeScaleImageSize(context, scaleMode, drawable, targetDensity, targetDensity, padding);
			availableWidth = scaleImageSize[0];
			availableHeight = scaleImageSize[1];
			int backgroundWidth, backgroundHeight;
			backgroundWidth = textureSize;
			backgroundHeight = textureSize;
			retVal = Bitmap.createBitmap(backgroundWidth, backgroundHeight, Bitmap.Config.ARGB_8888);
			Canvas c = sCanvas;
			c.setBitmap(retVal);
			if (background != null) {
				background.setBounds(0, 0, backgroundWidth, backgroundHeight);
				background.draw(c);
			}
			int dstLeft, dstTop;
			dstLeft = padding.left + (backgroundWidth - padding.left - padding.right - availableWidth) / 2;
			dstTop = padding.top + (backgroundHeight - padding.top - padding.bottom - availableHeight) / 2;
			// temp backuop src bounds
			sSrcBounds.set(drawable.getBounds());
			// set drawable area
			drawable.setBounds(dstLeft, dstTop, dstLeft + availableWidth, dstTop + availableHeight);
			// drawable to area bitmap
			drawable.draw(c);
			// restore bounds
			drawable.setBounds(sSrcBounds);
			// release
			c.setBitmap(null);
		}
		return retVal;
	}
	
	/**
	 * A PaintDrawable has no natural size, so its intrinsic size is set to the available area and
	 * it fills it exactly. A BitmapDrawable whose bitmap has no density gets the display density,
	 * so its intrinsic size is in screen pixels. A drawable reporting no intrinsic size (-1) gets
	 * the whole available area.
	 */
	public static int[] computeScaleImageSize(Context context, IIconUtilities.ScaleMode scaleMode, Drawable drawable, int targetWidth, int targetHeight, Rect padding) {
		int availableWidth, availableHeight;
		availableWidth = (padding != null ? targetWidth - padding.left - padding.right : targetWidth);
		availableHeight = (padding != null ? targetHeight - padding.top - padding.bottom : targetHeight);
		if (drawable instanceof PaintDrawable) {
			PaintDrawable painter = (PaintDrawable) drawable;
			painter.setIntrinsicWidth(availableWidth);
			painter.setIntrinsicHeight(availableHeight);
		} else if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			Bitmap bitmap;
			bitmap = bitmapDrawable.getBitmap();
			if (bitmap.getDensity() == Bitmap.DENSITY_NONE) {
				bitmapDrawable.setTargetDensity(context.getResources().getDisplayMetrics());
			}
		}
		// compute scaled size
		int scaleWidth, scaleHeight;
		scaleWidth = drawable.getIntrinsicWidth();
		scaleHeight = drawable.getIntrinsicHeight();
		return computeScaleImageSize(scaleMode, scaleWidth, scaleHeight, availableWidth, availableHeight);
	}
	
	public static int[] computeScaleImageSize(int srcWidth, int srcHeight, int targetWidth, int targetHeight) {
		return computeScaleImageSize(getDefaultScaleMode(), srcWidth, srcHeight, targetWidth, targetHeight);
	}
	
	/**
	 * Returns {width, height}. Zero or negative source sizes give the target unchanged. A source
	 * larger than the target on either side shrinks one side to keep the aspect ratio and fit
	 * inside, e.g. 200x100 into 96x96 gives 96x48, while a source of the target's shape takes the
	 * target as it is. A source
	 * that already fits keeps its size under NORMAL and is stretched to the target in every other
	 * mode, e.g. 48x32 under FIT_TO_MASK gives 96x96.
	 */
	public static int[] computeScaleImageSize(IIconUtilities.ScaleMode scaleMode, int srcWidth, int srcHeight, int targetWidth, int targetHeight) {
		int retWidth, retHeight;
		retWidth = targetWidth;
		retHeight = targetHeight;
		do {
			if (srcWidth <= 0 || srcHeight <= 0) {
				break;
			}
			if (retWidth < srcWidth || retHeight < srcHeight) {
				float ratio = srcWidth / (float) srcHeight;
				// When the ratios are equal, neither branch runs and the target is returned as is;
				// the (int) casts truncate, so a side can come out one pixel short.
				if (ratio > retWidth / (float) retHeight) {
					retHeight = (int)(retWidth / ratio);
				} else if (ratio < retWidth / (float) retHeight) {
					retWidth = (int)(retHeight * ratio);
				}
				break;
			}
			// Reached only when the source fits on both sides; any other mode leaves the return
			// values at the target size.
			if (scaleMode == IIconUtilities.ScaleMode.NORMAL) {
				retWidth = srcWidth;
				retHeight = srcHeight;
				break;
			}
		} while (false);
		return new int[] { retWidth, retHeight };
	}

	public static Bitmap drawable2Bitmap(Drawable drawable) {
		if (drawable == null)
			return null;
		return drawable2Bitmap(drawable, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	}
	
	/**
	 * A BitmapDrawable returns its own bitmap, ignoring width and height. Other drawables use
	 * their intrinsic size for a non-positive width or height, and give null if the size is still
	 * not positive.
	 */
	public static Bitmap drawable2Bitmap(Drawable drawable, int width, int height) {
		if (drawable == null)
			return null;
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		Bitmap retVal;
		do {
			if (width <= 0) {
				width = drawable.getIntrinsicWidth();
			}
			if (height <= 0) {
				height = drawable.getIntrinsicHeight();
			}
			if (width <= 0 || height <= 0) {
				retVal = null;
				break;
			}
			synchronized (sCanvas) { // don't create multiple objects.
				// A drawable reporting OPAQUE gets RGB_565, which has no alpha; any other opacity
				// gets ARGB_8888. The drawable's bounds are left at 0,0 to width,height afterward.
				retVal = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
				Canvas canvas = sCanvas;
				canvas.setBitmap(retVal);
				drawable.setBounds(0, 0, width, height);
				drawable.draw(canvas);
				canvas.setBitmap(null);
			}
		} while (false);
		return retVal;
	}
}
