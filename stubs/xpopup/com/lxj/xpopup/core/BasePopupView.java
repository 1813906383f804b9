// Stand-in for XPopup (com.lxj.xpopup): the base popup, a full-screen layer shown over the activity's decor view.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.interfaces.SimpleCallback;

/**
 * show() inflates getImplLayoutId() into a content frame (once), adds this layer to the
 * activity's decor view and runs onCreate() (first show only) and onShow(). The frame is sized
 * by getPopupWidth/Height (0: by its content) and capped by getMaxWidth/Height (0: no cap); each
 * subclass places it. dismiss() removes the layer, then runs onDismiss() and the callback's
 * onDismiss. A tap on the layer outside the frame, or the back key, dismisses when the options
 * allow it.
 */
public abstract class BasePopupView extends FrameLayout {
    private static final String TAG = "BasePopupView";
    private static final int SHADOW = 0x7F000000;

    public PopupInfo popupInfo = new PopupInfo();

    private final ContentFrame frame;
    private final Paint shadowPaint = new Paint();
    private boolean created;
    private boolean showing;
    private boolean downOutside;
    private int keyboardHeight;
    private ViewGroup host;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardWatcher;
    private OnBackPressedCallback backCallback;

    public BasePopupView(Context context) {
        super(context);
        frame = new ContentFrame(context);
        addView(frame, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setFocusableInTouchMode(true);
        setWillNotDraw(false);
        shadowPaint.setColor(SHADOW);
    }

    // ---- overridden by the popups

    protected int getImplLayoutId() {
        return 0;
    }

    protected void onCreate() {
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }

    /** Returning true consumes the back key before dismissOnBackPressed. */
    protected boolean onBackPressed() {
        return false;
    }

    /** The soft keyboard's height over the window, 0 when it closes. */
    protected void onKeyboardHeightChange(int height) {
    }

    protected int getPopupWidth() {
        return popupInfo.popupWidth;
    }

    protected int getPopupHeight() {
        return popupInfo.popupHeight;
    }

    protected int getMaxWidth() {
        return popupInfo.maxWidth;
    }

    protected int getMaxHeight() {
        return popupInfo.maxHeight;
    }

    // ---- placement, given by each kind of popup

    int frameGravity() {
        return Gravity.CENTER;
    }

    int defaultWidth() {
        return LayoutParams.WRAP_CONTENT;
    }

    int defaultHeight() {
        return LayoutParams.WRAP_CONTENT;
    }

    void place(LayoutParams lp, ViewGroup host) {
    }

    View contentFrame() {
        return frame;
    }

    // ---- host

    public Activity getActivity() {
        Context c = getContext();
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    public Window getHostWindow() {
        Activity activity = getActivity();
        return activity == null ? null : activity.getWindow();
    }

    /**
     * In this stub, show runs synchronously and calls onCreate() and onShow() before returning,
     * whereas XPopup shows the popup after layout and runs onShow() once its show animation ends.
     */
    public BasePopupView show() {
        if (showing) return this;
        Activity activity = getActivity();
        if (activity == null) {
            Log.w(TAG, "show: the popup's context is no activity, nothing to show over");
            return this;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (!created && getImplLayoutId() != 0) {
            LayoutInflater.from(getContext()).inflate(getImplLayoutId(), frame, true);
        }
        setBackground(background(decor));
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(decor);
        int top = popupInfo.hasStatusBar && insets != null
                ? insets.getInsets(WindowInsetsCompat.Type.statusBars()).top : 0;
        int bottom = popupInfo.hasNavigationBar && insets != null
                ? insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom : 0;
        setPadding(0, top, 0, bottom);
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        host = decor;
        showing = true;
        layoutFrame();
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (!created) {
            created = true;
            onCreate();
        }
        requestFocus();
        watch(activity, decor);
        // Only ScaleAlphaFromCenter animates here, and only when it is set explicitly, whereas
        // XPopup gives each kind of popup a default show animation.
        if (popupInfo.popupAnimation == PopupAnimation.ScaleAlphaFromCenter) {
            frame.setScaleX(0.8f);
            frame.setScaleY(0.8f);
            frame.setAlpha(0f);
            frame.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(200).start();
        }
        onShow();
        SimpleCallback callback = popupInfo.callback;
        if (callback != null) callback.onShow(this);
        if (popupInfo.autoOpenSoftInput) openSoftInput();
        return this;
    }

    /**
     * In this stub, dismiss removes the layer at once and calls onDismiss() and the callback
     * before returning, whereas XPopup plays a dismiss animation first.
     */
    public void dismiss() {
        if (!showing) return;
        showing = false;
        InputMethodManager imm =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && getWindowToken() != null) imm.hideSoftInputFromWindow(getWindowToken(), 0);
        if (keyboardWatcher != null) host.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardWatcher);
        keyboardWatcher = null;
        if (backCallback != null) backCallback.remove();
        backCallback = null;
        frame.animate().cancel();
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        host = null;
        onDismiss();
        SimpleCallback callback = popupInfo.callback;
        if (callback != null) callback.onDismiss(this);
        if (popupInfo.isDestroyOnDismiss) {
            // the next show() inflates and creates the content afresh
            frame.removeAllViews();
            created = false;
        }
    }

    private void layoutFrame() {
        int w = getPopupWidth();
        int h = getPopupHeight();
        LayoutParams lp = new LayoutParams(w > 0 ? w : defaultWidth(), h > 0 ? h : defaultHeight(),
                frameGravity());
        frame.maxWidth = getMaxWidth();
        frame.maxHeight = getMaxHeight();
        frame.setMinimumHeight(getMinimumHeight());
        frame.setTranslationY(0);
        place(lp, host);
        frame.setLayoutParams(lp);
    }

    private Drawable background(ViewGroup decor) {
        if (popupInfo.hasBlurBg && decor.getWidth() > 0 && decor.getHeight() > 0) {
            // the screen drawn at 1/8 size and stretched back: a blurred copy under the popup
            Bitmap small = Bitmap.createBitmap(Math.max(1, decor.getWidth() / 8),
                    Math.max(1, decor.getHeight() / 8), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(small);
            canvas.scale(small.getWidth() / (float) decor.getWidth(),
                    small.getHeight() / (float) decor.getHeight());
            decor.draw(canvas);
            BitmapDrawable blur = new BitmapDrawable(getResources(), small);
            blur.setFilterBitmap(true);
            return new LayerDrawable(new Drawable[]{blur, new ColorDrawable(0x33000000)});
        }
        return popupInfo.hasShadowBg ? new ColorDrawable(SHADOW) : null;
    }

    private void watch(Activity activity, ViewGroup decor) {
        keyboardWatcher = () -> {
            WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(decor);
            int height = insets == null ? 0 : insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
            if (height == keyboardHeight) return;
            keyboardHeight = height;
            if (popupInfo.moveUpToKeyboard) {
                int overlap = height <= 0 ? 0 : frame.getBottom() - (getHeight() - height);
                frame.setTranslationY(-Math.max(0, overlap));
            }
            onKeyboardHeightChange(height);
        };
        decor.getViewTreeObserver().addOnGlobalLayoutListener(keyboardWatcher);
        if (activity instanceof ComponentActivity) {
            // back calls that bypass the key event (onBackPressed()) reach the newest popup first
            backCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    back();
                }
            };
            ((ComponentActivity) activity).getOnBackPressedDispatcher().addCallback(backCallback);
        }
    }

    private void back() {
        if (onBackPressed()) return;
        if (popupInfo.dismissOnBackPressed) dismiss();
    }

    private void openSoftInput() {
        EditText editText = firstEditText(frame);
        if (editText == null) return;
        editText.post(() -> {
            editText.requestFocus();
            InputMethodManager imm =
                    (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        });
    }

    private static EditText firstEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = firstEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (showing && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) back();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // only touches no view of the popup took reach the layer
        float x = event.getX(), y = event.getY();
        boolean inside = x >= frame.getLeft() && x < frame.getRight()
                && y >= frame.getTop() + frame.getTranslationY()
                && y < frame.getBottom() + frame.getTranslationY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downOutside = !inside;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (downOutside && !inside && showing) {
                SimpleCallback callback = popupInfo.callback;
                if (callback != null) callback.onClickOutside(this);
                if (popupInfo.dismissOnTouchOutside) dismiss();
            }
            downOutside = false;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (popupInfo.hasStatusBarShadow && getPaddingTop() > 0 && !popupInfo.hasShadowBg) {
            canvas.drawRect(0, 0, getWidth(), getPaddingTop(), shadowPaint);
        }
    }

    /** Holds the popup's own layout; caps its measure at the max width and height. */
    private static class ContentFrame extends FrameLayout {
        int maxWidth;
        int maxHeight;

        ContentFrame(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(cap(widthMeasureSpec, maxWidth), cap(heightMeasureSpec, maxHeight));
        }

        private static int cap(int spec, int max) {
            if (max <= 0) return spec;
            int mode = MeasureSpec.getMode(spec);
            int size = MeasureSpec.getSize(spec);
            if (mode == MeasureSpec.UNSPECIFIED) return MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
            return MeasureSpec.makeMeasureSpec(Math.min(size, max), mode);
        }
    }
}
