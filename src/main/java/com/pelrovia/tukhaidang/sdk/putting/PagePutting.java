/*
 * Hooks every activity in the application through lifecycle callbacks to drive the SDK. Creation
 * initialises the SDK, fixes the orientation, prepares payments and requests the game API. Resume
 * starts a polling timer and shows the floating window, and pause cancels the timer. Pause, stop
 * and destroy each remove the floating window. initialize registers the callbacks once on the
 * single instance.
 */
package com.pelrovia.tukhaidang.sdk.putting;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.pelrovia.tukhaidang.sdk.app_goble.KKThreadProxy;
import com.pelrovia.tukhaidang.sdk.core.universal_model.TuhDangSaver;
import com.pelrovia.tukhaidang.sdk.extra.trade.PayAid;
import com.pelrovia.tukhaidang.sdk.extra.utils.rx_timer.RxTimer;
import com.pelrovia.tukhaidang.sdk.flyer.cracker.WindowBabysitters;
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip;
import com.pelrovia.tukhaidang.sdk.practical.HttpImpl;

import kotlin.Unit;

/**
 * 功能描述: 监听页面
 */
public class PagePutting {
    private static final String TAG = "PageListen";
    /**
     * Set by initialize so that the callbacks are registered at most once; a second registration
     * would run every hook twice.
     */
    private boolean isInit;
    /**
     * Bound to the main looper, so the delayed retries in requestGameApiUrl run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private PagePutting() {
    }

    private static final class SingleHolder {
        private static final PagePutting INSTANCE = new PagePutting();
    }

    public static PagePutting get() {
        return SingleHolder.INSTANCE;
    }


    private void onHideFloating(Activity activity) {
        WindowBabysitters.getInstance().onDestroy(activity);
    }

    private void onShowFloating(Activity activity) {
        Log.d(TAG, "onShowFloating: logInUser11= " + TuhDangScrip.userEvent().loginUserInfo());
        WindowBabysitters.getInstance().onCreate();
        WindowBabysitters.getInstance().hintUserInfo();
        TuhDangScrip.updateEvent().showDialog();
    }

    /**
     * Runs on each timer tick. It does nothing until configuration is ready, then refreshes the
     * token, then skips the order query when the user is logged out. The flag passed to
     * queryHistoryOrder is true only when the activity's simple class name is exactly
     * AuthActivity.
     */
    private void queryWuYiConfig(Activity activity) {
        String activityName = activity.getClass().getSimpleName();
        boolean hasConfigured = TuhDangScrip.getConfigurator().isReady();
        if (!hasConfigured) {
            return;
        }
        KKThreadProxy.refreshToken(activity);
        boolean loginOut = TuhDangSaver.isLoginOut();
        if (loginOut) {
            return;
        }
        PayAid.getInstance().queryHistoryOrder(activity,activityName.equals("AuthActivity"));

    }

    private void registerLifecycle() {
        TuhDangScrip.getContext().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Log.d(TAG, "onActivityCreated: " + activity.getClass().getSimpleName());
                // Runs again for each new activity, and the orientation below is forced on each of
                // them.
                TuhDangScrip.init();
                boolean isLandscape = TuhDangScrip.gameScreenIsLandscape();
                if (isLandscape) {
                    // The sensor variants let the screen turn between the two landscape (or two
                    // portrait) directions while staying in that orientation.
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
                PayAid.getInstance().init(activity);
                requestGameApiUrl(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Log.d(TAG, "onActivityStarted: " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.d(TAG, "onActivityResumed: " + activity.getClass().getSimpleName());
                HttpImpl.getInstance().isEmulator();
                // Starts a 15000 ms interval on every resume (a pause cancels it). Each tick checks
                // config and orders for the activity captured here.
                RxTimer.getInstance().interval(15000L, (java.lang.Long number) -> {
                    LogUtils.dTag(TAG, number + "---RxTimer");
                    queryWuYiConfig(activity);
                    return Unit.INSTANCE;
                });
                // The window is created again on each resume because onActivityPaused destroys it.
                onShowFloating(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.d(TAG, "onActivityPaused: " + activity.getClass().getSimpleName());
                RxTimer.getInstance().cancel();
                // The window is also hidden at stop and destroy, so WindowBabysitters.onDestroy
                // may run up to three times for one activity leaving.
                onHideFloating(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Log.d(TAG, "onActivityStopped: " + activity.getClass().getSimpleName());
                onHideFloating(activity);

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.d(TAG, "onActivityDestroyed: " + activity.getClass().getSimpleName());
                onHideFloating(activity);
            }
        });
    }

    /**
     * Calls the game API once configuration is ready. Otherwise it reposts itself every 555 ms
     * with no retry limit, and each retry targets whichever activity is on top at that moment
     * rather than the one first passed in.
     */
    private void requestGameApiUrl(Activity activity) {
        boolean hasConfigured = TuhDangScrip.getConfigurator().isReady();
        if (hasConfigured) {
            KKThreadProxy.getGameApi(activity);
            return;
        }
        // 配置未就绪时稍后重试
        mHandler.postDelayed(() -> requestGameApiUrl(ActivityUtils.getTopActivity()), 555);

    }

    public void initialize() {
        if (isInit) {
            return;
        }
        isInit = true;
        registerLifecycle();
    }


}
