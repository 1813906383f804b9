/*
 * Keeps one icon overlay on top of the current game activity and keeps retrying until it appears.
 * A main-thread Handler reruns onCreate every 555 ms while isShowFloating is false. onCreate
 * builds the icon from the logged-in user's two numbers and hands it to FloatViewHelper, whose
 * result decides whether the retry loop stops. onDestroy removes the icon and restarts the loop.
 * hintUserInfo separately shows a one-shot user toast and, if setNotice supplied text, a notice
 * overlay.
 */
package com.pelrovia.tukhaidang.sdk.flyer.cracker;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.DebouncingUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.pelrovia.tukhaidang.sdk.commerce.giving.GivingActivity;
import com.pelrovia.tukhaidang.sdk.core.practical.ToastView;
import com.pelrovia.tukhaidang.sdk.core.theory.ui.activity.TheoryActivity;
import com.pelrovia.tukhaidang.sdk.core.universal_model.LoggingModel;
import com.pelrovia.tukhaidang.sdk.core.universal_model.TuhDangSaver;
import com.pelrovia.tukhaidang.sdk.extra.analytics.AnalyticsEventUtil;
import com.pelrovia.tukhaidang.sdk.flyer.drift.FloatViewHelper;
import com.pelrovia.tukhaidang.sdk.flyer.drift.KKIconFloatView;
import com.pelrovia.tukhaidang.sdk.flyer.drift.KKNoticeFloating;
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip;

import kotlin.Unit;

/**
 * A singleton created through the lazy holder class, so every caller shares the icon, the flags
 * and the pending retry.
 */
public class WindowBabysitters {
    private KKIconFloatView      mIconFloatView;
    private String               mNotice         = "";
    private boolean              isShowFloating  = false;
    /**
     * Bound to the main looper so the retry runs on the UI thread, where views may be created.
     */
    private final Handler  mHandler        = new Handler(Looper.getMainLooper());
    /**
     * Each tick tries onCreate once, then reposts itself 555 ms later unless the icon is now
     * shown. For example, if the config is not ready at t=0, it tries again at 555, 1110 and so on
     * until createFloatView returns true.
     */
    private final Runnable mFloatingRun    = new Runnable() {
        @Override
        public void run() {
            onCreate();
            if (!isShowFloating) {
                mHandler.postDelayed(mFloatingRun, 555L);
            } else {
                mHandler.removeCallbacks(mFloatingRun);
            }
        }
    };
    private KKNoticeFloating     mNoticeFloating = null;
    /**
     * Must be true for hintUserInfo to do anything, and hintUserInfo clears it, so each request
     * shows at most one toast.
     */
    public  boolean              mHintUserInfo   = false;

    private WindowBabysitters() {
    }

    private static final class ManagerHolder {
        private static final WindowBabysitters HOLDER = new WindowBabysitters();
    }

    public static WindowBabysitters getInstance() {
        return ManagerHolder.HOLDER;
    }

    private void close() {
        FloatViewHelper.getInstance().closeFloatView(mIconFloatView);
    }

    /**
     * When isInVia blocks, this forces the flag off and goes through onDestroy, which schedules
     * the next retry. Otherwise any earlier icon is closed before a new one is built.
     */
    public void onCreate() {
        if (isInVia()) {
            isShowFloating = false;
            onDestroy(null);
            return;
        }
        if (!isShowFloating) {
            close();
            // The user object is captured once here and reused by the click handler, while
            // setFloat pushes newer values onto the icon.
            LoggingModel logInUser = TuhDangSaver.getLogInUser();
            Activity activity = ActivityUtils.getTopActivity();
            mIconFloatView = new KKIconFloatView(activity);
            mIconFloatView.setIcon(logInUser.getVipIndex(), logInUser.getMYz(), false, true);

            onRead();

            mIconFloatView.setClickFloat(() -> {
                mIconFloatView.readIcon().setVisibility(View.GONE);
                // If the user has logged out, the icon is dropped, which restarts a retry loop
                // that isInVia keeps blocked while logged out.
                if (TuhDangScrip.userEvent().isLogOut()) {
                    onDestroy(null);
                    return;
                }
                AnalyticsEventUtil.getInstance().clickFloating();
                mIconFloatView.setIcon(logInUser.getVipIndex(), logInUser.getMYz(), false, true);
                // Debounced per view, so rapid repeat taps open the screen only once.
                if (DebouncingUtils.isValid(mIconFloatView)) {
                    GivingActivity.entry(ActivityUtils.getTopActivity());
                }
            });

            // A 42 dp square centered in the container.
            final int size = SizeUtils.dp2px(42);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
            mIconFloatView.setLayoutParams(params);
            params.gravity = Gravity.CENTER;
            // On failure isShowFloating stays false and the pending retry tries again.
            isShowFloating = FloatViewHelper.getInstance().createFloatView(mIconFloatView, params);
            if (isShowFloating) {
                mHandler.removeCallbacks(mFloatingRun);
            }
        }
    }

    private void onRead() {
    }

    /**
     * Calls passing a TheoryActivity are ignored. Otherwise the icon is removed if present and a
     * retry is scheduled 555 ms out, and removing callbacks first keeps this call from adding a
     * second pending tick.
     */
    public void onDestroy(Activity activity) {
        if (activity instanceof TheoryActivity) {
            return;
        }
        if (!isShowFloating && mIconFloatView == null) {
            mHandler.removeCallbacks(mFloatingRun);
            mHandler.postDelayed(mFloatingRun, 555L);
            return;
        }
        close();
        mIconFloatView = null;
        isShowFloating = false;
        mHandler.removeCallbacks(mFloatingRun);
        mHandler.postDelayed(mFloatingRun, 555L);
    }

    public void setFloat(int vip, int yz) {
        if (mIconFloatView != null)
            mIconFloatView.setIcon(vip, yz, false, true);
    }

    /**
     * Sends a logged-out user to login and anyone else to the user center.
     */
    public void FloatClick(Activity activity, String tag) {
        if (TuhDangSaver.isLoginOut()) {
            TuhDangScrip.userEvent().onLogin(activity, null);
            return;
        }
        TuhDangScrip.userEvent().enterUserCenter(activity);
    }

    /**
     * True means skip the hint: there is no top activity, TheoryActivity is on top, no hint was
     * requested, or the user is logged out.
     */
    private boolean isHintUserInfoInVia() {
        Activity topActivity = ActivityUtils.getTopActivity();
        if (topActivity == null) {
            return true;
        }
        if (topActivity instanceof TheoryActivity) {
            return true;
        }
        if (!mHintUserInfo) {
            return true;
        }
        if (TuhDangScrip.userEvent().isLogOut()) {
            return true;
        }
        return false;
    }

    /**
     * True means the icon must not be built now: the SDK config is not ready, there is no game
     * background, there is no top activity, TheoryActivity is on top, the icon is already showing,
     * or the user is logged out.
     */
    private boolean isInVia() {
        if (!TuhDangScrip.getConfigurator().isReady()) {
            return true;
        }
        if (TuhDangScrip.getConfigurator().getGameBackground() == null) {
            return true;
        }
        Activity topActivity = ActivityUtils.getTopActivity();
        if (topActivity == null) {
            return true;
        }
        if (topActivity instanceof TheoryActivity) {
            return true;
        }
        if (isShowFloating) {
            return true;
        }
        if (TuhDangScrip.userEvent().isLogOut()) {
            return true;
        }
        return false;
    }

    public void hintUserInfo() {
        if (isHintUserInfoInVia()) {
            return;
        }
        Activity  activity = ActivityUtils.getTopActivity();
        LoggingModel loggingModel = TuhDangScrip.userEvent().loginUserInfo();
        if (TuhDangScrip.userEvent().isLogOut() || loggingModel == null) {
            return;
        }

        String tip    = loggingModel.getTips();
        int    member = loggingModel.getVipIndex();
        int    point  = loggingModel.getMYz();
        if (member == 0 && point == 0) {
            ToastView.toastUserInfo(activity, tip);
        } else {
            ToastView.toastUserInfo(activity, tip);
        }
        // The next hint needs mHintUserInfo set true again.
        mHintUserInfo = false;


        // The close callback clears both mNotice and this field, so overlays are never stacked and
        // the same text is not shown again.
        if (mNoticeFloating == null && !"".equals(mNotice) && mNotice != null) {
            mNoticeFloating = new KKNoticeFloating(activity);
            mNoticeFloating.setContent(mNotice);
            mNoticeFloating.onCloseView(() -> {
                FloatViewHelper.getInstance().closeFloatView(mNoticeFloating);
                mNotice         = "";
                mNoticeFloating = null;
                return Unit.INSTANCE;
            });
            FloatViewHelper.getInstance().createFloatView(mNoticeFloating, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Null is ignored so mNotice stays non-null, while an empty string clears any pending notice.
     */
    public void setNotice(String notice) {
        if (notice == null) {
            return;
        }
        mNotice = notice;
    }

}
