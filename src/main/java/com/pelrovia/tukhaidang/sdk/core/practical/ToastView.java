/*
 * Shows short messages through Toasty in several styles. Every method does nothing when the
 * context is null or the message is null or empty. toastInfo also throttles through a shared
 * static timestamp, so repeat calls within two seconds of a shown toast are dropped.
 */
package com.pelrovia.tukhaidang.sdk.core.practical;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.pelrovia.tukhaidang.sdk.core.element.toasty.Toasty;

public class ToastView {

    /**
     * Time in milliseconds of the last toast toastInfo showed; it starts at zero, so the first
     * call shows.
     */
    private static long mTime;

    public static void toastHint(final Activity mContext, String msg) {
        if (mContext == null) {
            return;
        }
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Toasty.info(mContext, msg).show();
    }

    /**
     * Same checks as toastHint, but uses Toasty's normal style instead of info.
     */
    public static void toastHintVip(final Activity mContext, String msg) {
        if (mContext == null)
            return;
        if (TextUtils.isEmpty(msg))
            return;
        Toasty.normal(mContext, msg).show();
    }

    public static void toastInfo(Context mContext, String msg) {
        if (mContext == null) {
            return;
        }
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        // More than 2000 ms must pass: after a toast at time t, a call at t+1500 is dropped, while
        // one at t+2100 is shown and becomes the new reference.
        if (currentTime - mTime > 2000) {
            Toasty.info(mContext, msg).show();
            mTime = currentTime;
        }
    }

    public static void toastUserInfo(Activity mContext, String msg) {
        if (mContext == null) {
            return;
        }
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // Shown with short duration at the top, centered horizontally, with a y offset of 10.
        Toasty.info(mContext, msg, Toast.LENGTH_SHORT, true, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 10).show();
    }
}
