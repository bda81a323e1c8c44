/*
 * Exposes a view's Qs background resource id, its first/last status int, a parent-padding switch,
 * the view itself and a drawable-state refresh.
 */
package com.pelvenix.common;

import android.view.View;

public interface IViewHelper extends IJzsHelper {
    int getQsBackgroundResourceId();

    int getViewFirstLast();

    void setViewFirstLast(int status);

    View getView();

    boolean getQsDisableParentPadding();

    void setQsDisableParentPadding(boolean enable);

    void refreshDrawableState();
}
