// Stand-in for me.jessyan.autosize.onAdaptListener (AndroidAutoSize): told before and after each adaptation and on configuration changes.
package me.jessyan.autosize;

import android.app.Activity;
import android.content.res.Configuration;

public interface onAdaptListener {
    void onAdaptBefore(Object target, Activity activity);

    void onAdaptAfter(Object target, Activity activity);

    void onConfigurationChanged(Configuration newConfig);
}
