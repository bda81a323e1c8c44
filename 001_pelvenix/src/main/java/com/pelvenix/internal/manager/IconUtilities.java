/*
 * Builds app icon bitmaps by passing this instance's scale mode, icon size, texture size and
 * mask-merge paint to StaticIconUtilities. The default mask bitmap and background list are loaded
 * lazily by initBackgroundAndMask on first use. The setters setMaskResource, setMaskDrawable,
 * setMaskBitmap and setIconFrameBackgroundArray change what that load fetches, but only if they
 * are called before it runs. The convenience create methods fetch their mask and background
 * through getMaskBitmap and getIconFrameBackground. Paints left null are filled with defaults when
 * first needed. Selection glow, resampling and disabled drawing all lock on the shared
 * StaticIconUtilities.sCanvas, so those calls run one at a time across instances.
 */
package com.pelvenix.internal.manager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.pelvenix.common.manager.IIconUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * 为全局的图标绘制，提供工具类。
 * <p>
 * 对于Icon的绘制，是由上至下进行的，原则是：除了背景和最终的mask外，中间层的都是透明的。
 * 从上至下层为：
 * 1，为选中的图标增加背影，一般是灰色模糊，只有大的只有全部应用中才有；
 * 2，非正常时应用正常的图标时的special处理，如不可用，一般是90度的阴影；
 * 3，Mask和图标的合成，指将图标最终进行合成，比如全部图标一般是圆角的，因此需要将图标合成到带圆角的框中；
 * 4，图标的底版背景，很多图标的背一般都是一样的，为了提高速度，就先将背景进行绘制，然后再画图标；
 * <p>
 */
public class IconUtilities implements IIconUtilities {
    protected static int[] sColors = new int[]{Color.RED, Color.GREEN, Color.BLUE};
    protected static int sColorIndex = 0;

    /**
     * 全局图标的大小
     */
    protected int sIconSize;
    /**
     * 全局图标用于绘制在纹理上的大小
     */
    protected int sIconTextureSize;

    /**
     * Despite the s prefix these paints are per-instance fields; a null value is replaced with a
     * default the next time drawSelectedAllAppsBitmap runs.
     */
    protected Paint sBlurPaint;
    protected Paint sGlowColorPressedPaint;
    protected Paint sGlowColorFocusedPaint;
    /**
     * Built lazily by drawDisabledBitmap when null, so a caller-supplied paint set beforehand is
     * used instead.
     */
    protected Paint sDisabledPaint;
    /**
     * Read only through getMargeMaskPaint, which swaps a null value for the default paint.
     */
    protected Paint sMargeMaskPaint;

    /**
     * The constructor calls initialise, which overwrites this initial value, so the effective
     * default comes from StaticIconUtilities.getDefaultScaleMode.
     */
    private ScaleMode mScaleMode = ScaleMode.FIT_TO_MASK;

    private final Context mContext;

    /**
     * 默认图标的底版背景
     */
    protected final List<Drawable> mBackgroundList = new ArrayList<Drawable>();

    /**
     * 默认图标的外框
     */
    protected Bitmap mMaskBitmap;

    /**
     * Set to true before loading begins, so the lazy load runs at most once per instance; a mask
     * cleared to null afterwards is never reloaded.
     */
    protected boolean mIsInitedBgAndMask = false;

    /**
     * Passing 0 for both sizes makes the main constructor use the default icon size for both the
     * icon and the texture.
     */
    public IconUtilities(Context context) {
        this(context, 0, 0);
    }

    public IconUtilities(Context context, int iconSize) {
        this(context, iconSize, iconSize);
    }

    /**
     * Non-positive sizes fall back in a chain: (ctx, 0, 0) gets the default icon size for both
     * values, and (ctx, 48, -1) gives 48 and 48.
     */
    public IconUtilities(Context context, int iconSize, int iconTextureSize) {
        mContext = context;
        if (iconSize <= 0) {
            iconSize = StaticIconUtilities.getDefaultIconSize(context);
        }
        if (iconTextureSize <= 0) {
            iconTextureSize = iconSize;
        }
        sIconSize = iconSize;
        sIconTextureSize = iconTextureSize;

        // initialise runs inside the constructor, so a subclass override executes before the
        // subclass's own field initializers have run.
        initialise();
    }

    /**
     * 供子类覆盖处理，如自己定制一些参数
     */
    protected void initialise() {
        mScaleMode = StaticIconUtilities.getDefaultScaleMode();
    }

    /**
     * Clearing the paint with setMargeMaskPaint(null) makes the next call here fetch the default
     * paint again.
     */
    protected Paint getMargeMaskPaint() {
        if (sMargeMaskPaint == null) {
            sMargeMaskPaint = StaticIconUtilities.getDefaultMargeMaskPaint();
        }
        return sMargeMaskPaint;
    }

    /**
     * 设置合成mask and icon时的Paint，如果不设置时使用默认值。
     * 参考{@link StaticIconUtilities#getDefaultMargeMaskPaint()}；
     * 需要注意的是设置为null时，由上述函数自动获取Paint值
     */
    @Override
    public void setMargeMaskPaint(Paint paint) {
        sMargeMaskPaint = paint;
    }

    @Override
    public void setSelectedMaskPaint(Paint blurPaint, Paint pressColor, Paint focusedColor) {
        // Any of the three may be null; drawSelectedAllAppsBitmap then creates a 5dp blur or an
        // orange glow paint in its place.
        sBlurPaint = blurPaint;
        sGlowColorPressedPaint = pressColor;
        sGlowColorFocusedPaint = focusedColor;
    }

    @Override
    public void setDisabledPaint(Paint paint) {
        sDisabledPaint = paint;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public int getIconSize() {
        return sIconSize;
    }

    /**
     * @note 可以跟系统图标大小相等；但不要跟IconTextureSize差别太大
     */
    @Override
    public void setIconSize(int size) {
        // Non-positive sizes are ignored; the new size affects only bitmaps built after the
        // change.
        if (size > 0 && sIconSize != size) {
            sIconSize = size;
        }
    }

    @Override
    public int getIconTextureSize() {
        return sIconTextureSize;
    }

    /**
     * @note 可以跟系统图标大小相差较大(一般为大于或等于系统大小)
     */
    @Override
    public void setIconTextureSize(int size) {
        if (size > 0 && sIconTextureSize != size) {
            sIconTextureSize = size;
        }
    }

    @Override
    public void setIconFrameBackgroundArray(int arrayId) {
        // Filling mBackgroundList here means a later lazy load sees a non-empty list and fetches
        // only the default mask, so these backgrounds are kept.
        StaticIconUtilities.getDefaultIconFrameBackgroundArrayAndMask(mContext, mBackgroundList,
                arrayId, false);
    }

    /**
     * 设置Icon加外框时的操作类型，
     * 可参考{@link com.pelvenix.common.manager.IIconUtilities.ScaleMode}
     */
    @Override
    public void setScaleMode(ScaleMode mode) {
        mScaleMode = mode;
    }

    @Override
    public ScaleMode getScaleMode() {
        return mScaleMode;
    }

    /**
     * 照现在默认的Icon效果，只有一个外框
     */
    @Override
    public void setMaskResource(int resId) {
        // A resId of 0 clears the mask; if the lazy load has already run, getMaskBitmap will then
        // keep returning null.
        if (resId != 0) {
            setMaskDrawable(mContext.getResources().getDrawable(resId));
        } else {
            setMaskDrawable(null);
        }
    }

    @Override
    public void setMaskDrawable(Drawable dr) {
        // The drawable is rasterised once here, and the stored bitmap is what every later mask
        // merge uses.
        setMaskBitmap(drawable2Bitmap(dr));
    }

    /**
     * 设置Icon的外框，主要是为了mScaleMode处理需要
     */
    @Override
    public void setMaskBitmap(Bitmap bmp) {
        mMaskBitmap = bmp;
    }

    /**
     * Three cases apply. With no mask and no backgrounds, both are loaded. With no mask but
     * backgrounds already present, a null list is passed so only the mask is fetched. With a mask
     * already set, only the default backgrounds are loaded into the list.
     */
    protected void initBackgroundAndMask() {
        if (!mIsInitedBgAndMask) {
            mIsInitedBgAndMask = true;
            if (mMaskBitmap == null) {
                if (mBackgroundList.size() == 0) {
                    setMaskDrawable(StaticIconUtilities
                            .getDefaultIconFrameBackgroundArrayAndMask(mContext, mBackgroundList));
                } else {
                    setMaskDrawable(StaticIconUtilities.getDefaultIconFrameBackgroundArrayAndMask(mContext,
                            null));
                }
            } else {
                StaticIconUtilities.getDefaultIconFrameBackgroundArray(mContext, mBackgroundList);
            }
        }
    }

    /**
     * 获取Icon的外框
     */
    @Override
    public Bitmap getMaskBitmap() {
        // A null mask triggers the lazy load only once; after mIsInitedBgAndMask is set, this
        // returns null unless a mask has been set explicitly.
        if (mMaskBitmap == null) {
            initBackgroundAndMask();
        }
        return mMaskBitmap;
    }

    @Override
    public Drawable getIconFrameBackground() {
        // Passes -1, leaving the choice of background for that index to
        // StaticIconUtilities.getIconFrameBackground.
        return getIconFrameBackground(-1);
    }

    /**
     * 为应用程序图标获取边框背景
     */
    @Override
    public Drawable getIconFrameBackground(int index) {
        // An empty list triggers the one-time lazy load, which can also set the default mask as a
        // side effect.
        if (mBackgroundList.size() == 0) {
            initBackgroundAndMask();
        }
        return StaticIconUtilities.getIconFrameBackground(mBackgroundList, index);
    }

    @Override
    public void getIconFrameBackgroundList(List<Drawable> list) {
        // A null list is ignored; the backgrounds are appended to whatever the caller's list
        // already holds, without clearing it.
        if (list != null) {
            if (mBackgroundList.size() == 0) {
                initBackgroundAndMask();
            }
            list.addAll(mBackgroundList);
        }
    }

    /**
     * Scales to a square of the texture size, not the icon size.
     */
    public Bitmap scaleBitmap(Bitmap bm) {
        return scaleBitmap(bm, sIconTextureSize, sIconTextureSize);
    }

    public Bitmap scaleBitmap(Bitmap bm, int width, int height) {
        // A bitmap that already has the target size is returned as the same instance. For example,
        // with a texture size of 96, a 96x96 input comes back unchanged and a 72x72 input becomes
        // a new filtered 96x96 copy. Callers must not recycle the result while still using the
        // input.
        if (bm.getWidth() != width || bm.getHeight() != height) {
            return Bitmap.createScaledBitmap(bm, width, height, true);
        }
        return bm;
    }

    /**
     * 对传入的Icon和Mask进行合并成带Mask的Icon
     *
     * @see StaticIconUtilities#margeBitmapToMask(Context, ScaleMode, Drawable, Bitmap)
     */
    @Override
    public Bitmap margeBitmapToMask(Drawable src, Bitmap maskBitmap) {
        // The mask is taken from the argument rather than the stored default; only the scale mode
        // comes from this instance.
        return StaticIconUtilities.margeBitmapToMask(mContext, mScaleMode, src, maskBitmap);
    }

    /**
     * 对传入的Icon和Mask进行合并成带Mask的Icon
     *
     * @see StaticIconUtilities#margeBitmapToMask(ScaleMode, Bitmap, Bitmap)
     */
    @Override
    public Bitmap margeBitmapToMask(Bitmap src, Bitmap maskBitmap) {
        return StaticIconUtilities.margeBitmapToMask(mScaleMode, src, maskBitmap);
    }

    /**
     * 创建一个带Mask的Icon
     *
     * @see StaticIconUtilities#createIconBitmapWithMask(com.pelvenix.common.manager.IIconUtilities.ScaleMode,
     * int, int, Paint, android.graphics.Bitmap, android.graphics.Bitmap, android.graphics.Bitmap, android.graphics.Rect)
     */
    @Override
    public Bitmap createIconBitmapWithMask(Bitmap icon, Bitmap mask, Bitmap background, Rect padding) {
        // Both the display size and the texture size are passed, letting the static helper size
        // the canvas and the icon separately.
        return StaticIconUtilities.createIconBitmapWithMask(mScaleMode, sIconSize, sIconTextureSize,
                getMargeMaskPaint(), icon, mask, background, padding);
    }

    /**
     * 创建一个带Mask的Icon
     *
     * @see StaticIconUtilities#createIconBitmapWithMask(com.pelvenix.common.manager.IIconUtilities.ScaleMode,
     * int, int, android.graphics.Paint, android.graphics.Bitmap, android.graphics.Bitmap, android.graphics.drawable.Drawable)
     */
    @Override
    public Bitmap createIconBitmapWithMask(Bitmap icon, Bitmap mask, Drawable background) {
        return StaticIconUtilities
                .createIconBitmapWithMask(mScaleMode, sIconSize, sIconTextureSize, getMargeMaskPaint(),
                        icon, mask, background);
    }

    /**
     * 创建一个带Mask的Icon
     *
     * @see StaticIconUtilities#createIconBitmapWithMask(android.content.Context,
     * com.pelvenix.common.manager.IIconUtilities.ScaleMode, int, int, android.graphics.Paint,
     * android.graphics.drawable.Drawable, android.graphics.Bitmap, android.graphics.drawable.Drawable)
     */
    @Override
    public Bitmap createIconBitmapWithMask(Drawable icon, Bitmap mask, Drawable background) {
        return StaticIconUtilities
                .createIconBitmapWithMask(mContext, mScaleMode, sIconSize, sIconTextureSize,
                        getMargeMaskPaint(), icon, mask, background);
    }

    /**
     * 创建一个带Mask的Icon
     *
     * @see StaticIconUtilities#createIconBitmapWithMask(android.content.Context,
     * com.pelvenix.common.manager.IIconUtilities.ScaleMode, int, int, android.graphics.Paint,
     * android.graphics.drawable.Drawable, android.graphics.Bitmap, android.graphics.Bitmap, android.graphics.Rect)
     */
    @Override
    public Bitmap createIconBitmapWithMask(Drawable icon, Bitmap mask, Bitmap background, Rect padding) {
        return StaticIconUtilities.createIconBitmapWithMask(mContext, mScaleMode, sIconSize,
                sIconTextureSize, getMargeMaskPaint(), icon, mask, background, padding);
    }

    /**
     * 创建一个用默认的mask和background的Icon
     * <p>
     * 具体查下参考{@link #createIconBitmapWithMask(Drawable, Bitmap, Drawable)}
     */
    @Override
    public Bitmap createIconBitmapWithMask(Drawable icon) {
        // getMaskBitmap may trigger the lazy load of the default mask; the background is null, so
        // none is drawn.
        return createIconBitmapWithMask(icon, getMaskBitmap(), null);
    }

    /**
     * 创建一个用默认的mask和background的Icon
     * <p>
     * 具体查下参考{@link #createIconBitmapWithMask(Drawable, Bitmap, Drawable)}
     */
    @Override
    public Bitmap createIconBitmapWithMask(Drawable icon, Drawable background) {
        return createIconBitmapWithMask(icon, getMaskBitmap(), background);
    }

    /**
     * 创建一个用默认的mask和background的Icon
     * <p>
     * 具体查下参考{@link #createIconBitmapWithMask(Bitmap, Bitmap, android.graphics.drawable.Drawable)}
     */
    @Override
    public Bitmap createIconBitmapWithMask(Bitmap icon) {
        return createIconBitmapWithMask(icon, getMaskBitmap(), null);
    }

    /**
     * 创建一个用默认的mask和background的Icon
     * <p>
     * 具体查下参考{@link #createIconBitmapWithMask(Bitmap, Bitmap, android.graphics.drawable.Drawable)}
     */
    @Override
    public Bitmap createIconBitmapWithMask(Bitmap icon, Drawable background) {
        return createIconBitmapWithMask(icon, getMaskBitmap(), background);
    }

    /**
     * 返回带Background的Icon，mask不用，从background层可以看出没有mask层
     * <p>
     * 参考{@link #createIconBitmap(android.graphics.drawable.Drawable, android.graphics.drawable.Drawable)}
     */
    @Override
    public Bitmap createIconBitmapWithBackground(Drawable icon) {
        // Draws onto the default frame background without applying any mask.
        return createIconBitmap(icon, getIconFrameBackground());
    }

    /**
     * 返回带Background的Icon，mask不用，从background层可以看出没有mask层
     * <p>
     * 参考{@link #createIconBitmap(android.graphics.Bitmap, android.graphics.drawable.Drawable)}
     */
    @Override
    public Bitmap createIconBitmapWithBackground(Bitmap icon) {
        return createIconBitmap(icon, getIconFrameBackground());
    }

    /**
     * 返回带Background和mask的Icon，从background层可以看出有mask层
     * <p>
     * 由{@link #createIconBitmapWithMask(Drawable, Bitmap, Drawable)}和
     * {@link #getIconFrameBackground()}组合而成
     */
    @Override
    public Bitmap createIconBitmapWithMaskAndBackground(Drawable icon) {
        // Combines the default mask with the default frame background; both may be loaded lazily
        // by these two getters.
        return createIconBitmapWithMask(icon, getMaskBitmap(), getIconFrameBackground());
    }

    /**
     * 返回带Background和mask的Icon，从background层可以看出有mask层
     * <p>
     * 由{@link #createIconBitmapWithMask(android.graphics.Bitmap, android.graphics.Bitmap, android.graphics.drawable.Drawable)}
     * 和{@link #getIconFrameBackground()}组合而成
     */
    @Override
    public Bitmap createIconBitmapWithMaskAndBackground(Bitmap icon) {
        return createIconBitmapWithMask(icon, getMaskBitmap(), getIconFrameBackground());
    }

    /**
     * 为程序创建图标：对UI上的图标进行特殊处理，如包含特殊处理：
     * 1， 不足的部分使用background=null垂直居中和水平居中
     * 2， 对图标进行缩放以满足UI的要求
     * <p>
     * 参考{@link #createIconBitmap(android.graphics.Bitmap, android.graphics.drawable.Drawable)}
     */
    @Override
    public Bitmap createIconBitmap(Bitmap icon) {
        // A null background leaves only the centred and scaled icon on a transparent area.
        return createIconBitmap(icon, null);
    }

    /**
     * 为程序创建图标：对UI上的图标进行特殊处理，如包含特殊处理：
     * 1， 不足的部分使用background和padding先手划垂直居中和水平居中
     * [注意！不是金字塔的！]，并会居中设置背景
     * 2， 对图标进行缩放以满足UI的要求
     * <p>
     * 参考{@link StaticIconUtilities#createIconBitmap(com.pelvenix.common.manager.IIconUtilities.ScaleMode,
     * int, int, android.graphics.Bitmap, android.graphics.Bitmap, android.graphics.Rect)}
     */
    @Override
    public Bitmap createIconBitmap(Bitmap icon, Bitmap background, Rect padding) {
        return StaticIconUtilities.createIconBitmap(mScaleMode, sIconSize, sIconTextureSize, icon,
                background, padding);
    }

    /**
     * 为程序创建图标：对UI上的图标进行特殊处理，如包含特殊处理：
     * 1， 不足的部分使用background和padding先手划垂直居中和水平居中
     * [注意！不是金字塔的！]，并会居中设置背景
     * 2， 对图标进行缩放以满足UI的要求
     * <p>
     * 参考{@link StaticIconUtilities#createIconBitmap(com.pelvenix.common.manager.IIconUtilities.ScaleMode,
     * int, int, android.graphics.Bitmap, android.graphics.drawable.Drawable)}
     */
    @Override
    public Bitmap createIconBitmap(Bitmap icon, Drawable background) {
        return StaticIconUtilities.createIconBitmap(mScaleMode, sIconSize, sIconTextureSize,
                icon, background);
    }

    /**
     * 为程序创建图标：对UI上的图标进行特殊处理，如包含特殊处理：
     * 1， 不足的部分使用background=null垂直居中和水平居中
     * 2， 对图标进行缩放以满足UI的要求
     * <p>
     * 参考{@link #createIconBitmap(android.graphics.drawable.Drawable, android.graphics.drawable.Drawable)}
     */
    @Override
    public Bitmap createIconBitmap(Drawable icon) {
        return createIconBitmap(icon, null);
    }

    /**
     * 为程序创建图标：对UI上的图标进行特殊处理，如包含特殊处理：
     * 1， 不足的部分使用background和padding先手划垂直居中和水平居中
     * [注意！不是金字塔的！]，并会居中设置背景
     * 2， 对图标进行缩放以满足UI的要求
     * <p>
     * 参考{@link StaticIconUtilities#createIconBitmap(android.content.Context,
     * com.pelvenix.common.manager.IIconUtilities.ScaleMode, int, int, android.graphics.drawable.Drawable,
     * android.graphics.Bitmap, android.graphics.Rect)}
     */
    @Override
    public Bitmap createIconBitmap(Drawable icon, Bitmap background, Rect padding) {
        return StaticIconUtilities.createIconBitmap(mContext, mScaleMode, sIconSize, sIconTextureSize,
                icon, background, padding);
    }

    /**
     * 为程序创建图标：对UI上的图标进行特殊处理，如包含特殊处理：
     * 1， 不足的部分使用background和padding先手划垂直居中和水平居中[注意！不是金字塔的！]，并居中设置背景
     * 2， 对图标进行缩放以满足UI的要求
     * <p>
     * 参考{@link StaticIconUtilities#createIconBitmap(android.content.Context,
     * com.pelvenix.common.manager.IIconUtilities.ScaleMode, int, int, android.graphics.drawable.Drawable,
     * android.graphics.drawable.Drawable)}
     */
    @Override
    public Bitmap createIconBitmap(Drawable icon, Drawable background) {
        return StaticIconUtilities.createIconBitmap(mContext, mScaleMode, sIconSize, sIconTextureSize,
                icon, background);
    }

    /**
     * @see StaticIconUtilities#computeScaleImageSize(android.content.Context,
     * com.pelvenix.common.manager.IIconUtilities.ScaleMode, android.graphics.drawable.Drawable, int, int,
     * android.graphics.Rect)
     */
    protected int[] computeScaleImageSize(Drawable icon, final int destWidth, final int destHeight,
                                          final Rect padding) {
        return StaticIconUtilities.computeScaleImageSize(mContext, mScaleMode, icon, destWidth,
                destHeight, padding);
    }

    /**
     * @see StaticIconUtilities#computeScaleImageSize(com.pelvenix.common.manager.IIconUtilities.ScaleMode,
     * int, int, int, int)
     */
    protected int[] computeScaleImageSize(int sourceWidth, int sourceHeight, int destWidth, int destHeight) {
        return StaticIconUtilities.computeScaleImageSize(mScaleMode, sourceWidth, sourceHeight, destWidth,
                destHeight);
    }

    /**
     * 选中全部应用中的图标，需要设置一个光晕效果。当然此效果是可以自定义的
     */
    @Override
    public void drawSelectedAllAppsBitmap(Canvas maskCanvas, int maskWidth, int maskHeight,
                                          boolean pressed, Bitmap unfilteredBitmap) {
        // Drawing goes to maskCanvas, but the shared sCanvas object serves as the lock, so this
        // call is serialised with resampling and disabled drawing in every instance.
        synchronized (StaticIconUtilities.sCanvas) { // disallow multi-threaded
            // access
            if (sBlurPaint == null) {
                sBlurPaint = new Paint();
                final Resources res = mContext.getResources();
                DisplayMetrics dm = res.getDisplayMetrics();
                // The blur radius is 5dp, so a density of 2.0 gives 10px. The paint is built once,
                // so later density changes are not reflected.
                final float blurPx = 5 * dm.density;
                sBlurPaint.setMaskFilter(new BlurMaskFilter(blurPx, BlurMaskFilter.Blur.NORMAL));
            }

            if (sGlowColorPressedPaint == null) {
                sGlowColorPressedPaint = new Paint();
                sGlowColorPressedPaint.setColor(0xFFFFC300);
            }

            if (sGlowColorFocusedPaint == null) {
                sGlowColorFocusedPaint = new Paint();
                sGlowColorFocusedPaint.setColor(0xFFFF8E00);
            }

            // Clears the whole mask canvas to transparent so earlier glows do not remain
            // underneath.
            maskCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

            /*
             * Hacks for active drawable state : show mask + blur + glow
             */
            int[] offset = new int[2];
            // extractAlpha with a blur paint returns an alpha-only bitmap that can be larger than
            // the source. The offset array receives the shift needed to line it up with the
            // original, which is usually negative.
            Bitmap maskBitmap = unfilteredBitmap.extractAlpha(sBlurPaint, offset);

            // The subtraction and halving happen in int before the result is widened to float. For
            // example, a mask width of 100 and a bitmap width of 91 give 4, not 4.5.
            final float blurPx = (maskWidth - unfilteredBitmap.getWidth()) / 2;
            final float blurPy = (maskHeight - unfilteredBitmap.getHeight()) / 2;
            // The alpha-only bitmap is tinted with the paint's colour: 0xFFFFC300 when pressed,
            // otherwise 0xFFFF8E00, unless custom paints were set.
            maskCanvas
                    .drawBitmap(maskBitmap, blurPx + offset[0], blurPy + offset[1],
                            pressed ? sGlowColorPressedPaint : sGlowColorFocusedPaint);
            // The extracted bitmap is used only by this draw call, so it is recycled at once to
            // free its pixels.
            maskBitmap.recycle();
        }
    }

    /**
     * Returns a Bitmap of the icon size; a bitmap that already has that size is
     * returned unchanged.
     */
    @Override
    public Bitmap resampleIconBitmap(Bitmap sourceBitmap) {
        synchronized (StaticIconUtilities.sCanvas) { // disallow multi-threaded
            // access
            if (sourceBitmap.getWidth() != sIconSize || sourceBitmap.getHeight() != sIconSize) {
                Resources resources = mContext.getResources();
                return createIconBitmap(new BitmapDrawable(resources, sourceBitmap));
            }

            return sourceBitmap;
        }
    }

    /**
     * Disabled draw: saturation = 0.2 and alpha = 0x88
     */
    @Override
    public Bitmap drawDisabledBitmap(Bitmap bitmap) {
        synchronized (StaticIconUtilities.sCanvas) { // disallow multi-threaded
            // access
            if (sDisabledPaint == null) {
                sDisabledPaint = new Paint();
                ColorMatrix cm = new ColorMatrix();
                cm.setSaturation(0.2f);
                sDisabledPaint.setColorFilter(new ColorMatrixColorFilter(cm));
                sDisabledPaint.setAlpha(0x88);
            }

            // Output is a new ARGB_8888 bitmap of the same size, so the source bitmap is left
            // untouched.
            Bitmap disabledBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas c = StaticIconUtilities.sCanvas;
            // The shared canvas is pointed at the new bitmap only while the lock is held, since
            // another thread could otherwise rebind it mid-draw.
            c.setBitmap(disabledBitmap);
            c.drawBitmap(bitmap, 0.0f, 0.0f, sDisabledPaint);
            // Detaching the bitmap keeps the shared canvas from holding a reference to the
            // returned result.
            c.setBitmap(null);

            return disabledBitmap;
        }
    }

    /**
     * Both overloads pass straight through to StaticIconUtilities, so subclasses can override the
     * conversion used by setMaskDrawable.
     */
    protected Bitmap drawable2Bitmap(Drawable drbl) {
        return StaticIconUtilities.drawable2Bitmap(drbl);
    }

    protected Bitmap drawable2Bitmap(Drawable d, int w, int h) {
        return StaticIconUtilities.drawable2Bitmap(d, w, h);
    }

    @Override
    public void ReleaseInstance() {

    }
}
