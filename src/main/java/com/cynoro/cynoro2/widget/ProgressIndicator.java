package com.cynoro.cynoro2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The login screen's busy indicator; shown and hidden through its visibility.
 */
public class ProgressIndicator extends View {

    public ProgressIndicator(Context context) {
        super(context);
    }

    public ProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
