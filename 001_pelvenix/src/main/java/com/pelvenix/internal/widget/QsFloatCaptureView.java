/*
 * A floating button that, when tapped, grows its window to full screen and captures the first
 * physical display. The user then traces a closed lasso over the capture, and the pixels inside it
 * are cropped out and shown centred over a dimmed backdrop. Unless the result is closed first, the
 * crop is saved as a PNG through the media store after a delay. mFloatMode moves between start
 * (draggable button), draging (tracing) and result, and several transitions are posted through
 * mHandler. startSnap must copy the button's layout into the static mStartBtnParam before
 * changeToSnap enlarges the window, because snapStopped puts that layout back. Saving runs on an
 * AsyncTask that posts the close message when it finishes.
 */
package com.pelvenix.internal.widget;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.window.ScreenCapture;

import com.android.server.display.DisplayControl;

import com.pelvenix.internal.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Must be added through a WindowManager with WindowManager.LayoutParams, since several methods
 * cast getLayoutParams() to that type and pass it to updateViewLayout.
 */
public class QsFloatCaptureView extends View {
    /**
     * When true, the lasso outline is drawn black instead of red.
     */
    private static final boolean QS_ENABLE_DEBUG_INFO = false;
    /**
     * stopSnap, snapStopped and dispatchKeyEvent treat any mode > 0 as active, so START must stay
     * 0 and the other modes must stay positive.
     */
    private static final int FLOAT_MODE_START = 0;    //初始化模式，可拖动悬浮按钮。
    private static final int FLOAT_MODE_DRAGING = 1;  //圈选截图区域
    private static final int FLOAT_MODE_RESULT = 2;   //截取的结果，准备关闭

    private int mFloatMode = FLOAT_MODE_START;
    //首次按下的坐标，绘制圆点
    private int mFirstDownX;
    /**
     * Raw screen coordinates of the first touch, where the start dot is drawn. After a crop they
     * are shifted into the crop's own coordinates so the dot lands on the result image.
     */
    private int mFirstDownY;

    /**
     * Last point accepted into the path or the button drag. It only advances when a move passes
     * TOUCH_TOLERANCE, so small jitters add up until they cross it.
     */
    private int mLastDownX;
    private int mLastDownY;

    /**
     * Dashed outline paint for the lasso.
     */
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Start-dot paint. Its colour and style are switched before every dot is drawn, so any
     * leftover state does not matter.
     */
    private Paint mPaintStartCircle = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Lasso in raw screen coordinates while tracing, and in crop coordinates once a result is
     * shown.
     */
    private Path mPenPath = new Path();
    /**
     * Square of side 2 * TOUCH_START_RADIUS centred on the first touch; the release must land
     * inside it for the lasso to be cropped. At density 2 the radius is 16 px, so a start at
     * (100,200) gives (84,184)-(116,216).
     */
    private Rect mStopRect = new Rect();
    /**
     * These static values are rescaled by density in each constructor, so they hold the density of
     * the last instance built.
     */
    private static float TOUCH_TOLERANCE = 4; //松手后的容差范围。
    private static float TOUCH_START_RADIUS = 8;  //初始点绘制的大小
    /**
     * 6000 ms between a finished crop and its automatic save.
     */
    private static final int AUTO_SAVE_BMP_TIMEOUT = 1000 * 6;    //首先等待6秒后才自动保存文件。

    //for bitmap trans
    private Bitmap mBgBitmap;
    /**
     * Cropped lasso image shown in result mode and handed to the save task. The full screenshot
     * above it is the backdrop and the crop source.
     */
    private Bitmap mShotBitmap;

    /**
     * Upper bound in ms on how long a press may last and still count as a tap.
     */
    private final long mLongPressTimeout;
    private long mLastTapTime;

    /**
     * Whether the current gesture is tracked. onTouchEvent returns it, so an untracked ACTION_DOWN
     * declines the rest of that gesture.
     */
    private boolean mIsTouching;


    //检测截屏动作时是否移动
    private boolean mIsMoving;
    //用来改变窗口位置的Window管理器
    private final WindowManager mWindowManager;
    /**
     * These params are shared by all instances. startSnap saves them from the button window and
     * snapStopped applies them again.
     */
    public static WindowManager.LayoutParams mStartBtnParam = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

    /**
     * The start drawable's intrinsic size sets the view size in start mode and the minimum width
     * check in ACTION_DOWN.
     */
    private final Drawable mDrawableBtnStart;
    private final Drawable mDrawableBtnCancel;
    private final Drawable mDrawableResultBg;
    /**
     * Pixel gap between the result background and the cancel button, rescaled by density.
     */
    private static int BTN_CANCEL_BG_GAP = 4;

    /**
     * Computed in onDraw and hit-tested in onTouchEvent, so a tap is matched against where the
     * button was last drawn.
     */
    private final Rect mDrawableBtnCancelRect = new Rect();

    /**
     * Non-null while a save is pending; onDetachedFromWindow checks it to decide whether it may
     * recycle mShotBitmap.
     */
    private SaveImageTask mSaveImageTask;

    /**
     * The no-argument Handler binds to the looper of the thread running the constructor, so posted
     * transitions run there in order.
     */
    private final Handler mHandler;

    ///////////////////////////////////////////////////////////////////////////
    // 声明
    ///////////////////////////////////////////////////////////////////////////
    public QsFloatCaptureView(Context context) {
        this(context, null);
    }

    public QsFloatCaptureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here.
     */
    public QsFloatCaptureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Focus in touch mode lets the window route key events to dispatchKeyEvent while the view
        // is touched.
        super.setFocusableInTouchMode(true);
        final Resources res = context.getResources();

        // Turns message codes into mode transitions so callers such as dispatchKeyEvent and
        // SaveImageTask can request them without running them inside their own callback.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_START:
                        startSnap();
                        break;
                    case MSG_STOP:
                        stopSnap();
                        break;
                    case MSG_ON_STOPPED:
                        snapStopped();
                        break;
                    case MSG_CHANGE_TO_SNAP:
                        changeToSnap();
                        break;
                    default:
                        break;
                }
            }
        };

        mPaint.setColor(QS_ENABLE_DEBUG_INFO ? Color.BLACK : Color.RED);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        //虚线
        PathEffect effect = new DashPathEffect(new float[]{4, 6}, 2);
        // Dash of 4 px on and 6 px off with phase 2. These lengths are not scaled by density,
        // unlike the stroke width.
        mPaint.setPathEffect(effect);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // With density 3 the stroke is 3 px, the tolerance 12 px, the start radius 24 px and the
        // cancel gap 12 px.
        final float density = res.getDisplayMetrics().density;
        mPaint.setStrokeWidth(1 * density);

        mPaintStartCircle.setColor(Color.WHITE);
        mPaintStartCircle.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintStartCircle.setStrokeCap(Paint.Cap.ROUND);
        mPaintStartCircle.setAntiAlias(true);
        mPaintStartCircle.setStrokeWidth(2 * density);

        TOUCH_TOLERANCE = 4 * density;
        TOUCH_START_RADIUS = 8 * density;
        BTN_CANCEL_BG_GAP = (int) (4 * density);

        ViewConfiguration.get(context);
        // System long-press timeout in ms, used as the longest press that still counts as a tap.
        mLongPressTimeout = ViewConfiguration.getLongPressTimeout();

        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        mDrawableBtnStart = res.getDrawable(R.drawable.zzzz_qs_float_start_btn);
        mDrawableBtnCancel = res.getDrawable(R.drawable.zzzz_qs_float_cancel_btn);
        mDrawableResultBg = res.getDrawable(R.drawable.zzzz_qs_float_result_bg);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Public
    ///////////////////////////////////////////////////////////////////////////
    public void resetSnapMode() {
        // Unlike snapStopped, this neither restores the button window nor clears the path; it only
        // resets the mode and frees the screenshot.
        mFloatMode = FLOAT_MODE_START;
        if (mBgBitmap != null) {
            mBgBitmap.recycle();
            mBgBitmap = null;
        }
    }

    /**
     * Works only from start mode and returns false otherwise. It frees any old screenshot,
     * switches to draging, clears the path and saves the button layout. The window resize and
     * capture follow later on the handler.
     */
    public boolean startSnap() {
        if (mFloatMode == FLOAT_MODE_START) {
            if (mBgBitmap != null) {
                mBgBitmap.recycle();
                mBgBitmap = null;
            }
            mFloatMode = FLOAT_MODE_DRAGING;

            mPenPath.reset();
            super.invalidate();
            // Saves the button window's layout so snapStopped can restore the small window. This
            // must run before the window is enlarged.
            mStartBtnParam.copyFrom((WindowManager.LayoutParams) getLayoutParams());
            // Until this message is handled, the mode is already draging but mBgBitmap is null, so
            // onDraw paints no backdrop and ACTION_DOWN is ignored by the width check.
            mHandler.sendEmptyMessage(MSG_CHANGE_TO_SNAP);
            return true;
        }

        return false;
    }

    private static final int MSG_START = 0x00;
    private static final int MSG_STOP = 0x01;
    private static final int MSG_ON_STOPPED = 0x02;
    private static final int MSG_CHANGE_TO_SNAP = 0x03;

    /**
     * Reuses the saved button's window type and flags, adds full-screen and fixed orientation, and
     * applies the new layout. It then captures the display at its real pixel size.
     */
    private void changeToSnap() {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        lp.type = mStartBtnParam.type;
        lp.flags = mStartBtnParam.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        lp.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
        lp.format = PixelFormat.TRANSLUCENT;
        lp.setTitle("qsfloatdraging");
        mWindowManager.updateViewLayout(this, lp);

        final Display display = mWindowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics reports the full display size, including system decoration areas, which
        // becomes the capture size.
        display.getRealMetrics(dm);

        // The capture runs under this process's identity rather than that of any binder caller;
        // the finally block restores the caller's identity even if the capture throws.
        final long identity = Binder.clearCallingIdentity();
        try {
            // Takes the first id in the list of physical display ids.
            IBinder displayToken = DisplayControl.getPhysicalDisplayToken(DisplayControl.getPhysicalDisplayIds()[0]);
            ScreenCapture.ScreenshotHardwareBuffer shot = ScreenCapture.captureDisplay(
                    new ScreenCapture.DisplayCaptureArgs.Builder(displayToken).setSize(dm.widthPixels, dm.heightPixels).build());
            // A null capture leaves mBgBitmap null, so no backdrop is drawn and releases produce
            // no crop.
            mBgBitmap = shot == null ? null : shot.asBitmap();
        } finally {
            Binder.restoreCallingIdentity(identity);
        }
    }

    /**
     * Cancels a pending save and the auto-save, then closes if a snap is active; returns whether
     * one was. A cancelled AsyncTask does not run onPostExecute, so it posts no further close.
     */
    public boolean stopSnap() {
        if (mSaveImageTask != null) {
            mSaveImageTask.cancel(true);
        }

        if (super.getHandler() != null) {
            super.getHandler().removeCallbacks(mAutoSaveRunnable);
        }

        if (mFloatMode > 0) {
            snapStopped();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Restores the small button window and returns to start mode. The bitmaps are kept here:
     * mBgBitmap is freed by the next startSnap or on detach.
     */
    private void snapStopped() {
        if (mFloatMode > 0) {
            // A closed result is not saved later.
            if (super.getHandler() != null) {
                super.getHandler().removeCallbacks(mAutoSaveRunnable);
            }
            mPenPath.reset();
            // Relies on startSnap having copied the button's layout, so the button reappears where
            // it was before the snap.
            mWindowManager.updateViewLayout(this, mStartBtnParam);
            mFloatMode = FLOAT_MODE_START;
            super.invalidate();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // In start mode every key passes through untouched.
        if (mFloatMode > 0) {
            int keycode = event.getKeyCode();
            if (keycode == KeyEvent.KEYCODE_BACK || keycode == KeyEvent.KEYCODE_HOME ||
                    keycode == KeyEvent.KEYCODE_ESCAPE ||
                    keycode == KeyEvent.KEYCODE_APP_SWITCH) {

                // Posted, so the close runs after key dispatch has returned.
                mHandler.sendEmptyMessage(MSG_ON_STOPPED);
                return true;
            } else if (keycode == KeyEvent.KEYCODE_ENDCALL) {
                // End-call also closes, but it is not consumed, so it still reaches other
                // handlers. Menu is consumed without any action, and any other key is passed on.
                mHandler.sendEmptyMessage(MSG_ON_STOPPED);
            }

            return keycode == KeyEvent.KEYCODE_MENU;
        } else {
            return false;
        }
    }

    /**
     * onDraw paints nothing while this is false.
     */
    private boolean mIsAttached;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mIsAttached = true;
        if (mFloatMode == FLOAT_MODE_START) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) super.getLayoutParams();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            mWindowManager.updateViewLayout(this, lp);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mIsAttached = false;
        if (mSaveImageTask != null) {
            mSaveImageTask.cancel(true);
        }
        if (super.getHandler() != null) {
            super.getHandler().removeCallbacks(mAutoSaveRunnable);
        }
        mHandler.removeMessages(MSG_ON_STOPPED);
        mHandler.removeMessages(MSG_STOP);
        mHandler.removeMessages(MSG_CHANGE_TO_SNAP);
        if (mShotBitmap != null) {
            // A save task that has started may still be compressing it, so it is left to it.
            if (mSaveImageTask == null) {
                mShotBitmap.recycle();
            }
            mShotBitmap = null;
        }
        if (mBgBitmap != null) {
            mBgBitmap.recycle();
            mBgBitmap = null;
        }
    }

    /**
     * In start mode the size is the start drawable's intrinsic size whatever the spec says.
     * Otherwise it takes the spec sizes, which fill the full-screen window.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        if (mFloatMode == FLOAT_MODE_START) {
            if (mDrawableBtnStart != null) {
                setMeasuredDimension(mDrawableBtnStart.getIntrinsicWidth(),
                        mDrawableBtnStart.getIntrinsicHeight());
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            setMeasuredDimension(widthSpecSize, heightSpecSize);
        }
    }

    /**
     * Draws the button in start mode, and otherwise draws the backdrop with either the live lasso
     * or the centred result.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mIsAttached) {
            return;
        }

        if (mFloatMode == FLOAT_MODE_START) {
            if (mDrawableBtnStart != null) {
                mDrawableBtnStart.setBounds(0, 0, super.getWidth(), super.getHeight());
                mDrawableBtnStart.draw(canvas);
            }
        } else {
            /*画背景*/
            if (mBgBitmap != null) {
                // Drawn unscaled at the view origin, which is the same origin the live lasso path
                // is drawn in.
                canvas.drawBitmap(mBgBitmap, 0, 0, null);
            }
            if (mFloatMode == FLOAT_MODE_RESULT) {
                // Alpha 180 of 255 dims the backdrop behind the result.
                canvas.drawARGB(180, 0, 0, 0);
                if (mShotBitmap != null && !mShotBitmap.isRecycled()) {
                    final int bmpW = mShotBitmap.getWidth();
                    final int bmpH = mShotBitmap.getHeight();
                    // Centres the crop; a 400 px crop in a 1080 px view gives x = 340.
                    final int x = (super.getWidth() - bmpW) / 2;
                    final int y = (super.getHeight() - bmpH) / 2;

                    if (mDrawableResultBg != null) {
                        Rect rect = new Rect();
                        mDrawableResultBg.getPadding(rect);
                        // Expands the background by its padding so the frame surrounds the crop.
                        mDrawableResultBg.setBounds(x - rect.left, y - rect.top, x + bmpW + rect.right, y + bmpH + rect.bottom);
                        mDrawableResultBg.draw(canvas);

                        // The cancel button sits to the right of the frame, top-aligned with it.
                        mDrawableBtnCancelRect.left = x + bmpW + rect.right + BTN_CANCEL_BG_GAP;
                        mDrawableBtnCancelRect.top = y - rect.top;
                    } else {
                        mDrawableBtnCancelRect.left = x + bmpW + BTN_CANCEL_BG_GAP;
                        mDrawableBtnCancelRect.top = y;
                    }
                    canvas.drawBitmap(mShotBitmap, x, y, null);

                    if (!mPenPath.isEmpty()) {
                        // The path and start point are already in crop coordinates, so translating
                        // by (x,y) lays them over the drawn crop.
                        canvas.save();
                        canvas.translate(x, y);
                        canvas.drawPath(mPenPath, mPaint);

                        // A filled black disc, then a white ring of the same radius, marks the
                        // start point.
                        mPaintStartCircle.setColor(Color.BLACK);
                        mPaintStartCircle.setStyle(Paint.Style.FILL);
                        canvas.drawCircle(mFirstDownX, mFirstDownY, TOUCH_START_RADIUS, mPaintStartCircle);
                        mPaintStartCircle.setColor(Color.WHITE);
                        mPaintStartCircle.setStyle(Paint.Style.STROKE);
                        canvas.drawCircle(mFirstDownX, mFirstDownY, TOUCH_START_RADIUS, mPaintStartCircle);
                        canvas.restore();
                    }

                    if (mDrawableBtnCancel != null) {
                        mDrawableBtnCancelRect.right = mDrawableBtnCancelRect.left + mDrawableBtnCancel.getIntrinsicWidth();
                        // If the button would pass the right edge, it is right-aligned with the
                        // crop instead. With width 1080, x = 40, bmpW = 1000, padding 10, gap 8
                        // and a 60 px icon, left is 1058 and right 1118. That is pushed back to
                        // right 1040 and left 980.
                        if (mDrawableBtnCancelRect.right > super.getWidth()) {
                            //防止超出窗口
                            mDrawableBtnCancelRect.right = x + bmpW;
                            mDrawableBtnCancelRect.left = mDrawableBtnCancelRect.right - mDrawableBtnCancel.getIntrinsicWidth();
                        }
                        mDrawableBtnCancelRect.bottom = mDrawableBtnCancelRect.top + mDrawableBtnCancel.getIntrinsicHeight();

                        mDrawableBtnCancel.setBounds(mDrawableBtnCancelRect);
                        mDrawableBtnCancel.draw(canvas);
                    }
                }
            } else {
                // While tracing, the path is in raw screen coordinates and is drawn without
                // translation.
                if (mIsTouching) {
                    if (!mPenPath.isEmpty()) {
                        canvas.drawPath(mPenPath, mPaint);

                        mPaintStartCircle.setColor(Color.BLACK);
                        mPaintStartCircle.setStyle(Paint.Style.FILL);
                        canvas.drawCircle(mFirstDownX, mFirstDownY, TOUCH_START_RADIUS, mPaintStartCircle);
                        mPaintStartCircle.setColor(Color.WHITE);
                        mPaintStartCircle.setStyle(Paint.Style.STROKE);
                        canvas.drawCircle(mFirstDownX, mFirstDownY, TOUCH_START_RADIUS, mPaintStartCircle);
                    }
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction() is not masked, so secondary-pointer down and up events fall to the default
        // case.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //记录按下的时间
                mLastTapTime = SystemClock.uptimeMillis();
                // Raw screen coordinates keep deltas stable while the button window itself moves
                // under the finger.
                mFirstDownX = mLastDownX = (int) event.getRawX();
                mFirstDownY = mLastDownY = (int) event.getRawY();
                if (mFloatMode == FLOAT_MODE_DRAGING) {
                    mPenPath.reset();
                    // While the window is still narrower than twice the start button (not yet
                    // enlarged by changeToSnap), the touch is not tracked. For a 100 px button,
                    // widths under 200 px are ignored.
                    if (super.getWidth() < mDrawableBtnStart.getIntrinsicWidth() * 2) { //只考虑宽度
                        break;
                    }

                    mIsTouching = true;
                    // Area the release must land in to close the lasso.
                    mStopRect.set((int) (mFirstDownX - TOUCH_START_RADIUS), (int) (mFirstDownY - TOUCH_START_RADIUS),
                            (int) (mFirstDownX + TOUCH_START_RADIUS), (int) (mFirstDownY + TOUCH_START_RADIUS));
                    mPenPath.moveTo(mFirstDownX, mFirstDownY);
                } else if (mFloatMode == FLOAT_MODE_RESULT) {
                    // In result mode only a touch that starts on the cancel button is tracked.
                    if (mDrawableBtnCancelRect.contains(mFirstDownX, mFirstDownY)) {
                        mIsTouching = true;
                    }
                } else if (mFloatMode == FLOAT_MODE_START) {
                    // Any touch on the button is tracked, either to be dragged or to be tapped.
                    mIsTouching = true;
                }

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // ACTION_CANCEL is handled like ACTION_UP, so a cancelled gesture can still count
                // as a tap or a crop.
                if (mIsTouching) {
                    int upX = (int) event.getRawX();
                    int upY = (int) event.getRawY();
                    if (mFloatMode == FLOAT_MODE_START || mFloatMode == FLOAT_MODE_RESULT) {
                        //松手检测是否应该处理单击事件
                        int distX = Math.abs(upX - mFirstDownX);
                        // A tap means both axes within TOUCH_TOLERANCE, a press shorter than the
                        // long-press timeout and a single pointer. At density 2, a release 5 px
                        // away counts and one 9 px away does not.
                        int distY = Math.abs(upY - mFirstDownY);
                        if (distX < TOUCH_TOLERANCE && distY < TOUCH_TOLERANCE &&
                                (SystemClock.uptimeMillis() - mLastTapTime) < mLongPressTimeout &&
                                event.getPointerCount() < 2) {
                            // A tap on the cancel button closes the result and drops the
                            // auto-save; a tap on the start button begins a snap.
                            if (mFloatMode == FLOAT_MODE_RESULT) {
                                if (super.getHandler() != null) {
                                    super.getHandler().removeCallbacks(mAutoSaveRunnable);
                                }
                                snapStopped();
                            } else {
                                startSnap();
                            }
                        }
                    } else if (mFloatMode == FLOAT_MODE_DRAGING) {
                        // Moves the path's last point to the release position, then closes the
                        // lasso back to the start.
                        mPenPath.setLastPoint(upX, upY);
                        mPenPath.close();

                        Bitmap bmp = null;

                        // A crop needs real movement, a captured backdrop and a release inside the
                        // start square. Otherwise mShotBitmap stays null, the mode stays draging
                        // and the next ACTION_DOWN resets the path for another try.
                        if (mIsMoving && mBgBitmap != null && mStopRect.contains(upX, upY)) {
                            bmp = createShotBitmap(mBgBitmap, mPenPath);
                        }

                        mShotBitmap = bmp;
                        if (mShotBitmap != null) {
                            RectF rect = new RectF();
                            // These are the same bounds createShotBitmap crops to, so shifting by
                            // them lines the path up with the crop. With left 120 and top 300, the
                            // point (150,320) becomes (30,20).
                            mPenPath.computeBounds(rect, true);

                            //把路径和起点移到截图的坐标系
                            mPenPath.offset(-rect.left, -rect.top);
                            mFirstDownX -= rect.left;
                            mFirstDownY -= rect.top;
                            mFloatMode = FLOAT_MODE_RESULT;

                            if (super.getHandler() != null) {
                                // The capture is saved automatically after 6 seconds unless the
                                // result closes (a tap, a key, stopSnap) or detaches first.
                                super.getHandler().postDelayed(mAutoSaveRunnable, AUTO_SAVE_BMP_TIMEOUT);
                            }
                        }
                    }
                }
                // Cleared after every release or cancel, in every mode.
                mIsMoving = false;
                mIsTouching = false;
                super.invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) event.getRawX();
                int moveY = (int) event.getRawY();

                if (mIsTouching) {
                    int dx = moveX - mLastDownX;
                    int dy = moveY - mLastDownY;

                    // Each axis is compared separately against the last accepted point, not
                    // against the first touch.
                    if (Math.abs(dx) > TOUCH_TOLERANCE || Math.abs(dy) > TOUCH_TOLERANCE) {
                        if (mFloatMode == FLOAT_MODE_START) {
                            // Moves the button window by the finger's delta.
                            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) super.getLayoutParams();
                            lp.x = lp.x + dx;
                            lp.y = lp.y + dy;
                            mWindowManager.updateViewLayout(this, lp);
                        } else if (mFloatMode == FLOAT_MODE_DRAGING) {
                            // Extends the lasso to the new point, using the previous accepted
                            // point as the control point.
                            mPenPath.quadTo(mLastDownX, mLastDownY, moveX, moveY);
                        }
                        mIsMoving = true;
                        mLastDownX = moveX;
                        mLastDownY = moveY;

                        super.invalidate();
                    }
                }
                break;
            default:
                break;
        }

        // An ACTION_DOWN that is not tracked returns false, so no later events of that gesture
        // arrive. Releases always return false because the flag was just cleared.
        return mIsTouching;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Save or Share
    ///////////////////////////////////////////////////////////////////////////
    private Bitmap createShotBitmap(final Bitmap bmpBg, final Path penPath) {
        // Crops to the lasso's bounds. The screenshot is first drawn into a full-size transparent
        // bitmap clipped to the path, then copied out offset by the bounds. The temporary bitmap
        // is full-screen size, so 1080x2400 ARGB_8888 costs 10,368,000 bytes.
        RectF rect = new RectF();
        penPath.computeBounds(rect, true);

        Bitmap shotBmp = null;
        // The casts truncate, so a lasso less than 1 px wide or tall gives 0 and returns null.
        final int width = (int) rect.width();
        final int height = (int) rect.height();
        if (width > 0 && height > 0) {
            shotBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            Canvas shotCanvas = new Canvas(shotBmp);
            Bitmap bitmapBg = Bitmap.createBitmap(bmpBg.getWidth(), bmpBg.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas bgCanvas = new Canvas(bitmapBg);

            bgCanvas.drawColor(Color.TRANSPARENT); //清空
            // Only pixels inside the closed lasso are drawn; everything outside stays transparent
            // in the crop.
            bgCanvas.clipPath(penPath);
            bgCanvas.drawBitmap(bmpBg, 0, 0, null);

            // Detaches the bitmaps from their canvases before the temporary one is recycled.
            bgCanvas.setBitmap(null);

            shotCanvas.drawBitmap(bitmapBg, -rect.left, -rect.top, null);
            bitmapBg.recycle();
            shotCanvas.setBitmap(null);
        }

        return shotBmp;
    }

    //通过媒体库保存图片
    public boolean SaveBitmapToFileEx(Bitmap bitmap) {
        // Inserts a MediaStore image row, writes the PNG into it and then updates its size.
        // Failures are caught and logged and return false; the row is deleted only when the image
        // itself was not written. A failure after the write keeps the row but still returns false.
        if (bitmap == null) return false;
        boolean bRet = false;

        long createTime = System.currentTimeMillis();
        // The name has one-second resolution, so two saves in the same second get the same name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String imageDate = sdf.format(new Date(createTime));
        String imageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getAbsolutePath();
        // Gives "Screenshot_<yyyy-MM-dd-HH-mm-ss>.png" under "<Pictures dir>/Screenshots/", with
        // the path stored in the DATA column.
        String fileName = String.format(SCREENSHOT_FILE_NAME_TEMPLATE, imageDate);
        String filePath = String.format(SCREENSHOT_FILE_PATH_TEMPLATE, imageDir,
                SCREENSHOTS_DIR_NAME, fileName);

        //Save
        ContentResolver resolver = super.getContext().getContentResolver();
        Uri insertUri = null;
        try {
            ContentValues values = new ContentValues();

            values.put(MediaStore.MediaColumns.DATA, filePath);
            values.put(MediaStore.MediaColumns.TITLE, fileName); //标题
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);   //文件名
            values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, createTime);
            values.put(MediaStore.MediaColumns.DATE_ADDED, createTime);
            values.put(MediaStore.MediaColumns.DATE_MODIFIED, createTime);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            values.put(MediaStore.MediaColumns.WIDTH, bitmap.getWidth());
            values.put(MediaStore.MediaColumns.HEIGHT, bitmap.getHeight());

            insertUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);//会更新到媒体库
            OutputStream os = resolver.openOutputStream(insertUri);

            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                os.flush();
            } finally {
                os.close();
            }

            bRet = true;
            values.clear();

            // Update size of the file in MediaStore
            InputStream input = resolver.openInputStream(insertUri);
            // The SIZE column is set from input.available() on the stored image.
            int size = input.available();
            input.close();
            values.put(MediaStore.MediaColumns.SIZE, size);

            Uri updateContentUri = insertUri.buildUpon().appendQueryParameter("notifyMtp", "1").build();
            resolver.update(updateContentUri, values, null, null);
        } catch (Exception e) {
            Log.w("QsLog", "QsFloatCaptureView::SaveBitmapToFileEx====", e);
            // A row whose image was not written is removed.
            if (!bRet && insertUri != null) {
                resolver.delete(insertUri, null, null);
            }
            bRet = false;
        }

        return bRet;
    }

    //保存图片到文件
    public boolean saveBitmapToFile(Bitmap bmpDest) {
        // Writes the PNG directly under Pictures/Screenshots, creating the folder if needed; it
        // returns false if the folder cannot be made.
        if (bmpDest == null) return false;

        long createTime = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String imageDate = sdf.format(new Date(createTime));
        File imageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String fileName = String.format(SCREENSHOT_FILE_NAME_TEMPLATE, imageDate);
        File imageFile;
        FileOutputStream fos = null;
        // Create screenshot directory if it doesn't exist
        imageDir = new File(imageDir, SCREENSHOTS_DIR_NAME);
        if (!imageDir.exists()) {
            if (!imageDir.mkdirs()) {
                Log.e("QsLog",
                        "QsFloatCaptureView::saveBitmapToFile()=create dir:"
                                + imageDir.getAbsolutePath() + "==fail==");
                return false;
            }
        }

        //Save
        imageFile = new File(imageDir, fileName);
        boolean bRet = false;
        // A file with the same one-second name is deleted first, so a capture in the same second
        // replaces it.
        if (imageFile.exists()) {
            imageFile.delete();
        }
        try {
            imageFile.createNewFile();
            try {
                fos = new FileOutputStream(imageFile);
                bRet = bmpDest.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            } catch (FileNotFoundException ex) {
                bRet = false;
                Log.w("QsLog", "QsFloatCaptureView::saveBitmapToFile====", ex);
            } finally {
                if (fos != null) {
                    fos.close();
                }
            }
        } catch (IOException ex) {
            bRet = false;
            Log.w("QsLog", "QsFloatCaptureView::saveBitmapToFile====", ex);
        }

        // Returns the compress result; an IOException while creating or writing the file makes it
        // false.
        return bRet;
    }

    ///////////////////////////////////////////////////////////////////////////
    // inner code
    ///////////////////////////////////////////////////////////////////////////
    private class SaveImageTask extends AsyncTask<Bitmap, Void, Boolean> {
        /**
         * Saves the crop through the media store off the main thread. Completion clears
         * mSaveImageTask and closes the result whether the save succeeded or not; a cancelled task
         * closes nothing.
         */
        @Override
        protected Boolean doInBackground(Bitmap... params) {
            //保存图片
            return QsFloatCaptureView.this.SaveBitmapToFileEx(params[0]);
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Boolean result) {
            mSaveImageTask = null;
            if (!isCancelled()) {
                mHandler.sendEmptyMessage(MSG_ON_STOPPED);
            }
        }
    }

    /**
     * Runs six seconds after a crop. It starts a save when a valid crop exists and otherwise just
     * closes the result.
     */
    private final Runnable mAutoSaveRunnable = new Runnable() {
        @Override
        public void run() {
            if (mShotBitmap != null && !mShotBitmap.isRecycled()) {
                mSaveImageTask = new SaveImageTask();
                mSaveImageTask.execute(mShotBitmap);
            } else {
                mHandler.sendEmptyMessage(MSG_ON_STOPPED);
            }
        }
    };

    /**
     * Renders a drawable into a new bitmap, using its intrinsic size for any non-positive
     * dimension. Opaque drawables use RGB_565, so 100x100 takes 20,000 bytes instead of 40,000.
     */
    private Bitmap drawable2Bitmap(Drawable drawable, int width, int height) {
        if (drawable == null) return null;
        if (width <= 0) width = drawable.getIntrinsicWidth();
        if (height <= 0) height = drawable.getIntrinsicHeight();

        Bitmap bitmap =
                Bitmap.createBitmap(
                        width,
                        height,
                        drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                                : Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 保存文件的文件夹名字及规则
     */
    private static final String SCREENSHOTS_DIR_NAME = "Screenshots";
    /**
     * Name and path patterns used by both save methods.
     */
    private static final String SCREENSHOT_FILE_NAME_TEMPLATE = "Screenshot_%s.png";
    private static final String SCREENSHOT_FILE_PATH_TEMPLATE = "%s/%s/%s";
}
