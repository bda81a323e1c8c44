/*
 * Tests the capture button, the title bar and the recent-app icon in a simulated window system.
 * The capture tests put a full-screen red view underneath, so anything captured should read red.
 * They drive the button with synthetic touches: a tap turns it into a full-screen capture, and a
 * closed lasso path cuts a region out. The main looper is advanced so posted and delayed work
 * runs. The bar and icon tests measure at fixed specs and compare child bounds.
 */
package com.pelvenix.internal.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.pelvenix.stubs.MediaStoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

/** The capture button, the title bar and the recent-app icon. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private Application mContext;
    private WindowManager mWindowManager;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Width and height take the same value: MATCH_PARENT for the red backdrop covering the screen,
     * WRAP_CONTENT for the button.
     */
    private static WindowManager.LayoutParams overlay(int size) {
        return new WindowManager.LayoutParams(size, size,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, 0, PixelFormat.TRANSLUCENT);
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Calls onTouchEvent directly, skipping dispatch and touch listeners. The event is recycled
     * right after, so the view must not keep a reference to it.
     */
    private static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    /**
     * Down and up at one point with no looper time between them; the zero idle then runs only work
     * already due, such as a posted click.
     */
    private static void tap(View view, int x, int y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        idleFor(0);
    }

    /**
     * Traces the square (100,100), (200,100), (200,200), (100,200) and lifts at (102,102), beside
     * the start, so the path forms a closed loop 100 pixels wide.
     */
    private static void lasso(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 200, 100);
        touch(view, MotionEvent.ACTION_MOVE, 200, 200);
        touch(view, MotionEvent.ACTION_MOVE, 100, 200);
        touch(view, MotionEvent.ACTION_MOVE, 100, 150);
        touch(view, MotionEvent.ACTION_UP, 102, 102);
    }

    /**
     * The backdrop is added first so it lies under the button; the idle lets both windows attach
     * and lay out before the first touch.
     */
    private QsFloatCaptureView addCaptureButton() {
        View screen = new View(mContext);
        screen.setBackgroundColor(Color.RED);
        mWindowManager.addView(screen, overlay(WindowManager.LayoutParams.MATCH_PARENT));
        QsFloatCaptureView button = new QsFloatCaptureView(mContext);
        mWindowManager.addView(button, overlay(WindowManager.LayoutParams.WRAP_CONTENT));
        idleFor(0);
        return button;
    }

    @Test
    public void tapCapturesDisplayAndLassoCutOutIsSaved() throws Exception {
        MediaStoreStandIn media = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        QsFloatCaptureView button = addCaptureButton();

        tap(button, 10, 10);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) button.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, lp.width);
        assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // After the tap the button draws the captured screen, so pixel (50,50) must be the
        // backdrop's red.
        Bitmap drawn = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
        button.draw(new Canvas(drawn));
        assertEquals(Color.RED, drawn.getPixel(50, 50));

        lasso(button);
        idleFor(6000);
        // The save runs in the background, then the result view closes back to the button.
        for (int i = 0; i < 250 && button.getLayoutParams().width != WindowManager.LayoutParams.WRAP_CONTENT; i++) {
            // The save runs on another thread, which looper time does not advance. The loop
            // therefore waits up to 250 × 20 ms = 5 s of real time, idling each round so the
            // result posted back can close the view.
            Thread.sleep(20);
            idleFor(0);
        }
        File png = media.lastFile();
        Bitmap saved = BitmapFactory.decodeFile(png.getPath());
        assertTrue(png.getName().endsWith(".png"));
        // Width 100 matches the lasso square, whose side runs from x 100 to 200.
        assertEquals(100, saved.getWidth());
        assertEquals(Color.RED, saved.getPixel(50, 50));
    }

    @Test
    public void tapOnCancelReturnsToTheButton() throws Exception {
        QsFloatCaptureView button = addCaptureButton();
        tap(button, 10, 10);
        lasso(button);
        button.draw(new Canvas(Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888)));
        // The cancel control is drawn rather than a child view, so its rectangle is read from this
        // private field by reflection after a draw; renaming the field breaks the test.
        Field field = QsFloatCaptureView.class.getDeclaredField("mDrawableBtnCancelRect");
        field.setAccessible(true);
        Rect cancel = (Rect) field.get(button);
        tap(button, cancel.centerX(), cancel.centerY());
        assertEquals(WindowManager.LayoutParams.WRAP_CONTENT, button.getLayoutParams().width);
    }

    private View inflate(String layout) {
        return LayoutInflater.from(mContext).inflate(
                mContext.getResources().getIdentifier(layout, "layout", "com.pelvenix"), null);
    }

    @Test
    public void titleBarLaysOutThreeChildrenAndRefusesAnotherCount() {
        ViewGroup bar = (ViewGroup) inflate("qs_title_bar");
        bar.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY));
        // Under another view: children stay in the bar's own coordinates.
        bar.layout(10, 100, 330, 148);
        View left = bar.getChildAt(0);
        View title = bar.getChildAt(1);
        View right = bar.getChildAt(2);
        assertEquals(0, left.getLeft());
        assertEquals(320, right.getRight());
        for (View child : new View[] {left, title, right}) {
            // Each child is centred vertically: a 20-pixel child in the 48-pixel bar gets top (48
            // − 20) / 2 = 14, with odd gaps rounded down.
            assertEquals((48 - child.getHeight()) / 2, child.getTop());
        }
        // The title keeps the wider side's width clear on both edges: side buttons of 60 and 40
        // give side 60 and a title spanning 60..260.
        int side = Math.max(left.getWidth(), right.getWidth());
        assertEquals(side, title.getLeft());
        assertEquals(320 - side, title.getRight());

        // A button that grows is placed again at the next layout, within the same bounds.
        left.getLayoutParams().width = side + 20;
        // Without this the next measure may reuse cached sizes. Here the widened left button
        // pushes both its right edge and the title's left edge to side + 20.
        left.requestLayout();
        bar.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY));
        bar.layout(10, 100, 330, 148);
        assertEquals(side + 20, left.getRight());
        assertEquals(side + 20, title.getLeft());

        bar.addView(new View(mContext));
        try {
            // The measure must throw IllegalStateException once a fourth child is present;
            // returning normally fails the test.
            bar.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY));
            fail("a fourth child is refused");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void editModeShowsTheDeleteControl() {
        JzsIphoneRecentAppIcon icon = (JzsIphoneRecentAppIcon) inflate("qs_recent_app_icon");
        assertEquals(View.GONE, icon.getDeleteBtn().getVisibility());
        icon.editMode(true);
        assertEquals(View.VISIBLE, icon.getDeleteBtn().getVisibility());
        assertEquals("App", icon.getLabel().getText().toString());
        // Passing UNSPECIFIED as a whole spec means size 0 with no limit, so the icon takes its
        // natural size. Its label and delete hit rectangles must then be non-empty, must not
        // overlap and must fit within its height.
        icon.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        icon.layout(0, 0, icon.getMeasuredWidth(), icon.getMeasuredHeight());
        Rect label = new Rect();
        Rect delete = new Rect();
        icon.getLabel().getHitRect(label);
        icon.getDeleteBtn().getHitRect(delete);
        assertTrue(!label.isEmpty() && !delete.isEmpty() && !Rect.intersects(label, delete));
        assertTrue(icon.getHeight() >= label.bottom && icon.getHeight() >= delete.bottom);
        icon.editMode(false);
        assertEquals(View.GONE, icon.getDeleteBtn().getVisibility());
    }
}
