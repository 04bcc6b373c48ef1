/*
 * An ImageView for issue covers that adds only the two-argument constructor layout inflation
 * calls.
 */
package com.obrovia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows an issue's cover.
 */
public class CoverView extends ImageView {
    public CoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
