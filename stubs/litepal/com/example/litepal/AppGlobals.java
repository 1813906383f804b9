// Stand-in for com.example.litepal.AppGlobals (LitePal as the code names it): the process's Application.
package com.example.litepal;

import android.app.Application;

public final class AppGlobals {
    private AppGlobals() {
    }

    /** The Application the framework created, through ActivityThread.currentApplication(). */
    public static Application getApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no Application in this process", e);
        }
    }
}
