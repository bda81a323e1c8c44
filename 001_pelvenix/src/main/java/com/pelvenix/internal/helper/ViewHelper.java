/*
 * Computes the drawable state set for a wrapped View that also has a place in a group: first, last
 * or both. It also holds two values read from XML attributes: a flag for disabling parent padding
 * and the view's android:background resource id. The constructor reads the attributes and stores
 * the place through the inherited first/last state. onCreateDrawableState later combines that
 * place with the enabled, pressed/selected and focused bits, which the caller passes in, to pick
 * one of thirteen precomputed static state arrays.
 */
package com.pelvenix.internal.helper;

import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.pelvenix.common.IContextHelper;
import com.pelvenix.common.IViewHelper;
import com.pelvenix.internal.R;

public final class ViewHelper extends FirstLastState implements IViewHelper {
    
    /**
     * Tested against the caller's viewFlags. ENABLED is zero, so any set bit under this mask sends
     * the view to the disabled band at offset 0.
     */
    private static final int ENABLED_MASK = 0x00000020;
    /**
     * This and PFLAG_SELECTED are tested against the caller's privateFlags. Either bit alone puts
     * the view in the pressed band at offset 6.
     */
    private static final int PFLAG_PRESSED = 0x00004000;
    private static final int PFLAG_SELECTED = 0x00000004;
    private static final int ENABLED = 0x00000000;

    /**
     * Fixed for the helper's lifetime. Its focus is read in onCreateDrawableState, and
     * refreshDrawableState forwards to it.
     */
    private final View mView;
    /**
     * Stays false unless the DisableParentPadding attribute or setQsDisableParentPadding sets it.
     */
    private boolean mQsDisableParentPadding = false;
    /**
     * Stays 0 when attrs is null or when android:background is not a resource reference.
     */
    private int mQsBackgroundResourceId;
    
    /**
     * Same as the four-argument constructor with defStyle 0, so no default style attribute is
     * consulted.
     */
    public ViewHelper(IContextHelper context, View view, AttributeSet attrs) {
        this(context, view, attrs, 0);
    }

    public ViewHelper(IContextHelper context, View view, AttributeSet attrs, int defStyle) {
        mView = view;
        
        // Runs even when attrs is null. In that case setViewFirstLast is never called and both
        // attribute fields keep their defaults.
        setSupportFirstLastState(context);

        if (attrs != null) {
            TypedArray typedArray = context.getContext().obtainStyledAttributes(attrs,
                    R.styleable.View, defStyle, 0);

            mQsDisableParentPadding = typedArray.getBoolean(R.styleable.View_DisableParentPadding, false);
            // A missing ItemPlace attribute passes -1.
            setViewFirstLast(typedArray.getInteger(R.styleable.View_ItemPlace, -1));
            
            // Recycled as soon as both styled values are read. The background lookup below reads
            // attrs directly, so it does not need the TypedArray.
            typedArray.recycle();
            // Reads the raw android:background reference from the android namespace. A missing
            // attribute or a non-reference value yields 0.
            mQsBackgroundResourceId = attrs.getAttributeResourceValue(
                    "http://schemas.android.com/apk/res/android", "background", 0);
        }
    }

    /**
     * Returns null when getViewFirstLast() is not positive. Otherwise it adds a base offset to 1
     * for first and 2 for last, then indexes QS_VIEW_STATE_SETS_FIRST_LAST with the sum. Example:
     * an enabled, unpressed, unfocused view that is both first and last gets 3 + 1 + 2 = 6, the
     * enabled-first-last set. A pressed last view gets 6 + 2 = 8. The returned array is a shared
     * static, so callers must not modify it.
     */
    public int[] onCreateDrawableState(int extraSpace, int viewFlags, int privateFlags) {
        if (getViewFirstLast() > 0) {
            int index = 0;

            // Base offset: 0 disabled, 3 enabled, 6 pressed or selected, 9 focused.
            if (((viewFlags & ENABLED_MASK) != ENABLED)) {
                index += 0;
            } else if ((privateFlags & PFLAG_PRESSED) == PFLAG_PRESSED
                    || (privateFlags & PFLAG_SELECTED) == PFLAG_SELECTED) {
                // Pressed and selected share one band, so either bit leads to a set that lists
                // both state_pressed and state_selected.
                index += 6;
            } else if (mView.isFocused()) {
                // Focus is checked only for an enabled view that is neither pressed nor selected,
                // so pressing takes precedence over focus.
                index += 9;
            } else {
                index += 3;
            }

            if (isViewFirst()) {
                index += 1;
            }

            if (isViewLast()) {
                index += 2;
            }

            // The largest possible index is 9 + 1 + 2 = 12, the last of the thirteen entries, so
            // the lookup stays in range.
            return QS_VIEW_STATE_SETS_FIRST_LAST[index];
        }

        return null;
    }

    @Override
    public int getQsBackgroundResourceId() {
        return mQsBackgroundResourceId;
    }

    @Override
    public boolean getQsDisableParentPadding() {
        return mQsDisableParentPadding;
    }

    @Override
    public void setQsDisableParentPadding(boolean enable) {
        // Replaces the value read from XML at any time. Nothing here refreshes or re-lays out the
        // view after the change.
        mQsDisableParentPadding = enable;
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void refreshDrawableState() {
        // Asks the wrapped view to recompute its drawable state, for example after its first/last
        // placement has changed.
        mView.refreshDrawableState();
    }
    
    /**
     * The sets without state_enabled serve the disabled band, offsets 1 to 3.
     */
    private static final int[] QS_FIRST_STATE_SET                 = { android.R.attr.state_first };

    private static final int[] QS_LAST_STATE_SET                  = { android.R.attr.state_last };

    private static final int[] QS_FIRST_LAST_STATE_SET            = { android.R.attr.state_last,
                                                                          android.R.attr.state_first                                                  };

    private static final int[] QS_ENABLED_FIRST_STATE_SET         = { android.R.attr.state_enabled,
                                                                          android.R.attr.state_first                                                  };

    private static final int[] QS_ENABLED_LAST_STATE_SET          = { android.R.attr.state_enabled,
                                                                          android.R.attr.state_last                                                   };

    private static final int[] QS_ENABLED_FIRST_LAST_STATE_SET    = { android.R.attr.state_enabled,
                                                                          android.R.attr.state_first,
                                                                          android.R.attr.state_last                                                   };

    /**
     * The pressed sets carry both state_pressed and state_selected, whichever of the two bits
     * actually chose this band.
     */
    private static final int[] QS_PRESSED_ENABLED_FIRST_STATE_SET = { android.R.attr.state_pressed,
                                                                          android.R.attr.state_selected,
                                                                          android.R.attr.state_enabled,
                                                                          android.R.attr.state_first                                                  };

    private static final int[] QS_PRESSED_ENABLED_LAST_STATE_SET  = { android.R.attr.state_pressed,
                                                                          android.R.attr.state_selected,
                                                                          android.R.attr.state_enabled,
                                                                          android.R.attr.state_last                                                   };

    private static final int[] QS_PRESSED_ENABLED_FIRST_LAST_STATE_SET       = {
                                                                                    android.R.attr.state_pressed,
                                                                                    android.R.attr.state_selected,
                                                                                    android.R.attr.state_enabled,
                                                                                    android.R.attr.state_first,
                                                                                    android.R.attr.state_last    };

    /**
     * The focus sets add state_window_focused next to state_focused, although only
     * View.isFocused() was checked.
     */
    private static final int[] QS_FOCUS_ENABLED_FIRST_STATE_SET              = {
                                                                                    android.R.attr.state_focused,
                                                                                    android.R.attr.state_window_focused,
                                                                                    android.R.attr.state_enabled,
                                                                                    android.R.attr.state_first   };

    private static final int[] QS_FOCUS_ENABLED_LAST_STATE_SET               = {
                                                                                    android.R.attr.state_focused,
                                                                                    android.R.attr.state_window_focused,
                                                                                    android.R.attr.state_enabled,
                                                                                    android.R.attr.state_last    };

    private static final int[] QS_FOCUS_ENABLED_FIRST_LAST_STATE_SET         = {
                                                                                    android.R.attr.state_focused,
                                                                                    android.R.attr.state_window_focused,
                                                                                    android.R.attr.state_enabled,
                                                                                    android.R.attr.state_first,
                                                                                    android.R.attr.state_last    };

    
    // Indexed by the base state offset (0, 3, 6, 9) plus 1 for first and 2 for last.
    private static final int[][] QS_VIEW_STATE_SETS_FIRST_LAST               = {
                                                                                    { 0 },
                                                                                    QS_FIRST_STATE_SET,
                                                                                    QS_LAST_STATE_SET,
                                                                                    QS_FIRST_LAST_STATE_SET,
                                                                                    QS_ENABLED_FIRST_STATE_SET,
                                                                                    QS_ENABLED_LAST_STATE_SET,
                                                                                    QS_ENABLED_FIRST_LAST_STATE_SET,
                                                                                    QS_PRESSED_ENABLED_FIRST_STATE_SET,
                                                                                    QS_PRESSED_ENABLED_LAST_STATE_SET,
                                                                                    QS_PRESSED_ENABLED_FIRST_LAST_STATE_SET,
                                                                                    QS_FOCUS_ENABLED_FIRST_STATE_SET,
                                                                                    QS_FOCUS_ENABLED_LAST_STATE_SET,
                                                                                    QS_FOCUS_ENABLED_FIRST_LAST_STATE_SET       };
}
