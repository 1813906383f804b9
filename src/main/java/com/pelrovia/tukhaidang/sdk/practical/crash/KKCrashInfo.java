/*
 * Builds one crash report's text from a time string and a throwable: the time, a line with brand,
 * model and SDK level, then the printed stack trace.
 */
package com.pelrovia.tukhaidang.sdk.practical.crash;

import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * One crash as stored for /kkerrors: time, device and stack trace.
 */
public class KKCrashInfo {

    private final String time;
    private final Throwable e;

    public KKCrashInfo(String time, Throwable e) {
        this.time = time;
        this.e = e;
    }

    @Override
    public String toString() {
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        // The device fields are read each time toString runs, not when the object is made.
        return time + "\n" + Build.BRAND + " " + Build.MODEL + " Android " + Build.VERSION.SDK_INT + "\n" + trace;
    }
}
