/*
 * A ProgressBar whose inflation constructor makes the platform's horizontal bar style its default,
 * which layout attributes can still override.
 */
package com.obrovia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Shows a cover's download progress.
 */
public class NewProgressBar extends ProgressBar {
    public NewProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
