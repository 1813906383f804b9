// Stand-in for me.jessyan.autosize.DefaultAutoAdaptStrategy (AndroidAutoSize): the configured design size, or the target's own (CustomAdapt).
package me.jessyan.autosize;

import android.app.Activity;

import me.jessyan.autosize.internal.CustomAdapt;

public class DefaultAutoAdaptStrategy implements AutoAdaptStrategy {
    @Override
    public void applyAdapt(Object target, Activity activity) {
        onAdaptListener listener = AutoSizeConfig.getInstance().listener;
        if (listener != null) {
            listener.onAdaptBefore(target, activity);
        }
        // Unlike AndroidAutoSize, there is no CancelAdapt check here, so every other target gets
        // the global size.
        if (target instanceof CustomAdapt) {
            CustomAdapt custom = (CustomAdapt) target;
            AutoSize.autoConvertDensity(activity, custom.getSizeInDp(), custom.isBaseOnWidth());
        } else {
            AutoSize.autoConvertDensityOfGlobal(activity);
        }
        if (listener != null) {
            listener.onAdaptAfter(target, activity);
        }
    }
}
