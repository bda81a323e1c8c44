/*
 * A preference row that is disabled at construction and shows only an empty view with no
 * background, so it adds a non-interactive blank entry to a preference list.
 */
package com.pelvenix.internal.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class QsPrefenceSeperater extends Preference {
    public QsPrefenceSeperater(Context context) {
        this(context, null);
    }

    public QsPrefenceSeperater(Context context,
                               AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QsPrefenceSeperater(Context context,
                               AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Disabled so the row can't be selected or clicked.
        setEnabled(false);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // A bare View replaces the default preference layout, so no title, summary or widget is
        // drawn.
        View layout = new View(getContext());
        layout.setBackground(null);
        return layout;
    }
}
