/*
 * Stand-in for the host's display capture (the renderer that composes the screen), which
 * Robolectric cannot do: a capture of the display renders the windows that this process has added
 * over a dark screen, at the display's real size. Shadows of DisplayControl (the display token),
 * ScreenCapture and its ScreenshotHardwareBuffer.
 */
package com.pelvenix.stubs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorSpace;
import android.os.Binder;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.window.ScreenCapture;

import com.android.server.display.DisplayControl;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public final class DisplayCaptureStandIn {
    private static final IBinder DISPLAY_TOKEN = new Binder();

    private DisplayCaptureStandIn() {
    }

    @Implements(value = DisplayControl.class, isInAndroidSdk = false)
    public static class ShadowDisplayControl {
        @Implementation
        protected static long[] getPhysicalDisplayIds() {
            return new long[] {0L};
        }

        @Implementation
        protected static IBinder getPhysicalDisplayToken(long physicalDisplayId) {
            return physicalDisplayId == 0L ? DISPLAY_TOKEN : null;
        }
    }

    @Implements(value = ScreenCapture.class, isInAndroidSdk = false)
    public static class ShadowScreenCapture {
        /**
         * The capture arguments are ignored in this stub, and only the views this process added to
         * its window manager are drawn, at their x and y; the platform's capture composes every
         * layer on the chosen display.
         */
        @Implementation
        protected static ScreenCapture.ScreenshotHardwareBuffer captureDisplay(
                ScreenCapture.DisplayCaptureArgs args) {
            WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
            Bitmap screen = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(screen);
            canvas.drawColor(Color.DKGRAY);
            ShadowWindowManagerImpl windows = Shadow.extract(windowManager);
            for (View window : windows.getViews()) {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
                canvas.save();
                canvas.translate(lp.x, lp.y);
                window.draw(canvas);
                canvas.restore();
            }
            // No hardware buffer is wrapped here; the platform's result holds the captured
            // HardwareBuffer.
            ScreenCapture.ScreenshotHardwareBuffer shot = new ScreenCapture.ScreenshotHardwareBuffer(
                    null, ColorSpace.get(ColorSpace.Named.SRGB), false, false);
            ShadowScreenshotHardwareBuffer shadow = Shadow.extract(shot);
            shadow.mScreen = screen;
            return shot;
        }
    }

    @Implements(value = ScreenCapture.ScreenshotHardwareBuffer.class, isInAndroidSdk = false)
    public static class ShadowScreenshotHardwareBuffer {
        Bitmap mScreen;

        /**
         * Gives a software ARGB_8888 bitmap in this stub, while the platform wraps its hardware
         * buffer in a bitmap of HARDWARE config.
         */
        @Implementation
        protected Bitmap asBitmap() {
            return mScreen;
        }
    }
}
