/*
 * Inflates the shortcut layout, wires every descendant whose tag is a string starting with "tag:"
 * to this container's click handler, and adds the result to the window manager as an overlay. A
 * click passes three things to the callback: the container itself, the item's full tag including
 * the prefix, and a runnable that makes the container visible. The attached flag follows the
 * window attach and detach callbacks, so isAttached reports whether the overlay window still holds
 * the view.
 */
package com.pelvenix.internal.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.pelvenix.internal.R;

/**
 * The floating circle shortcut container: a window of shortcut items, each tagged like
 * "tag:screenshot". Choosing an item hands its tag to the callback.
 */
public class JzsCircleShortCutContainer extends FrameLayout implements View.OnClickListener {
    public interface ShortCutActionCallback {
        /** @return true if the action was handled. */
        boolean doShortCutAction(View view, String tag, Runnable changeModeToSmall);
    }

    private ShortCutActionCallback mCallback;
    private boolean mAttached;

    /**
     * This runnable is handed to the callback with every click, and running it sets this container
     * VISIBLE again.
     */
    private final Runnable mChangeModeToSmall = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.VISIBLE);
        }
    };

    public JzsCircleShortCutContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adding a TYPE_APPLICATION_OVERLAY window needs the overlay permission, and addView throws
     * without it. The returned view is already in the window manager, so removing it is left to
     * the caller.
     */
    public static JzsCircleShortCutContainer showShortCutContainer(Context context,
            ShortCutActionCallback callback) {
        JzsCircleShortCutContainer view = (JzsCircleShortCutContainer) LayoutInflater.from(context)
                .inflate(R.layout.circle_shortcut_container, null);
        view.mCallback = callback;
        view.bindItems(view);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // END combined with CENTER_VERTICAL docks the window at the middle of the trailing screen
        // edge.
        lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(view, lp);
        return view;
    }

    private void bindItems(View view) {
        // The tag check runs on every node, the root included, and recurses into groups, so items
        // nested at any depth are bound. A view with another tag, or with none, gets no listener.
        if (view.getTag() instanceof String && ((String) view.getTag()).startsWith("tag:")) {
            view.setOnClickListener(this);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bindItems(group.getChildAt(i));
            }
        }
    }

    @Override
    public void onClick(View item) {
        // With no callback set, clicks are dropped.
        if (mCallback != null) {
            mCallback.doShortCutAction(this, (String) item.getTag(), mChangeModeToSmall);
        }
    }

    public boolean isAttached() {
        return mAttached;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttached = false;
    }
}
