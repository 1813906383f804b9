// Stand-in for me.jessyan.autosize.AutoAdaptStrategy (AndroidAutoSize): how a target (activity or fragment) is adapted.
package me.jessyan.autosize;

import android.app.Activity;

public interface AutoAdaptStrategy {
    void applyAdapt(Object target, Activity activity);
}
