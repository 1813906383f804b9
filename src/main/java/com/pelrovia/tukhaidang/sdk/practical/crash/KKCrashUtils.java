/*
 * Installs a process-wide uncaught-exception handler that saves a timestamped crash record on a
 * background thread, waits, then kills the process. init must run first: it keeps the previous
 * default handler and installs the single shared instance in its place.
 */
package com.pelrovia.tukhaidang.sdk.practical.crash;

import android.app.Application;
import android.content.Context;

import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip;
import com.pelrovia.tukhaidang.sdk.practical.HoleUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class KKCrashUtils implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static KKCrashUtils getInstance() {
        return WuYiCrashHolder.mHolder;
    }

    private static class WuYiCrashHolder {
        private static final KKCrashUtils mHolder = new KKCrashUtils();
    }

    /**
     * Returns true for every non-null throwable without waiting for the save, so the
     * default-handler branch in uncaughtException is reached only when e is null.
     */
    private boolean handleException(Throwable e) {
        if (e == null) {
            return false;
        }
        final String time = new SimpleDateFormat("yyyy_MM_dd-HH_mm_ss").format(new Date());
        final KKCrashInfo crashInfo = new KKCrashInfo(time, e);
        // Saving runs on a new thread so the crashing thread can go straight on to its timed wait.
        new Thread() {
            @Override
            public void run() {
                try {
                    onSave(TuhDangScrip.getContext(), crashInfo.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
        return true;
    }


    private void onSave(Application application, String crashText) {
        HoleUtil.saveClash(crashText);

    }

    public void init(Context context) {
        // Kept before being replaced so that a null throwable can still be handed to the previous
        // handler.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        if (!handleException(e) && mDefaultHandler != null) {
            //如果用户没有处理则让系统默认的异常处理器来处理
            mDefaultHandler.uncaughtException(t, e);
        } else {
            //Sleep一会后结束程序
            try {
                // These 3000 ms are the window the save thread has before killProcess ends the
                // process.
                Thread.sleep(3000);
            } catch (InterruptedException interruptedException) {
                interruptedException.printStackTrace();
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(2);
        }
    }


}
