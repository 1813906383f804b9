package com.pelrovia.tukhaidang.sdk.core.element;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The spinner shown while a background picture loads.
 */
public class LoadingIcon extends ProgressBar {

    public LoadingIcon(Context context) {
        super(context);
    }

    public LoadingIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
