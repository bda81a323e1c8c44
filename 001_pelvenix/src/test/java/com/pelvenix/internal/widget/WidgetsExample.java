/*
 * Builds the three widgets in a simulated app and prints what they show instead of asserting it.
 * The title bar and the recent-app icon are inflated from the app's layouts; the capture button is
 * added through the window manager. The main looper is idled after that add so the pending layout
 * pass runs; without it the printed width and height would still be zero.
 */
package com.pelvenix.internal.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The widgets as an app uses them: a title bar with three children laid out, a recent-app icon in
 * edit mode, and the capture button added as a window. Run it with
 * {@code mvn -B test -Dtest=WidgetsExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsExample {
    @Test
    public void show() {
        Application context = RuntimeEnvironment.getApplication();
        LayoutInflater inflater = LayoutInflater.from(context);

        // getIdentifier resolves the layout by name at run time and returns 0 for an unknown name,
        // which makes the inflate throw.
        ViewGroup bar = (ViewGroup) inflater.inflate(
                context.getResources().getIdentifier("qs_title_bar", "layout", "com.pelvenix"), null);
        // Both specs are EXACTLY, so the bar is 320 by 48 whatever its children ask for. Layout
        // uses the same box from the origin, so the printed child edges fall in 0..320.
        bar.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 320, 48);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View child = bar.getChildAt(i);
            System.out.println("title bar child " + i + ": " + child.getLeft() + ".." + child.getRight());
        }

        JzsIphoneRecentAppIcon icon = (JzsIphoneRecentAppIcon) inflater.inflate(
                context.getResources().getIdentifier("qs_recent_app_icon", "layout", "com.pelvenix"), null);
        icon.editMode(true);
        System.out.println("recent app icon " + icon.getLabel().getText() + ", delete control "
                + (icon.getDeleteBtn().getVisibility() == View.VISIBLE ? "shown" : "hidden"));

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        QsFloatCaptureView button = new QsFloatCaptureView(context);
        windowManager.addView(button, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                0, PixelFormat.TRANSLUCENT));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("capture button window: " + button.getWidth() + "x" + button.getHeight());
    }
}
