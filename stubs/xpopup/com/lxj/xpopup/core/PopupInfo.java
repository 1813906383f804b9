// Stand-in for XPopup (com.lxj.xpopup): the options XPopup.Builder gathers for one popup.
package com.lxj.xpopup.core;

import android.graphics.PointF;
import android.view.View;

import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.interfaces.SimpleCallback;

public class PopupInfo {
    // keep clear of the status bar / navigation bar (false: the layer covers them too)
    public boolean hasStatusBar = true;
    public boolean hasNavigationBar = true;
    public boolean hasShadowBg = true;
    public boolean hasBlurBg = false;
    public boolean hasStatusBarShadow = false;
    public boolean isDestroyOnDismiss = false;
    public boolean moveUpToKeyboard = true;
    public boolean autoOpenSoftInput = false;
    public boolean dismissOnBackPressed = true;
    public boolean dismissOnTouchOutside = true;
    public int maxWidth;
    public int maxHeight;
    public int popupWidth;
    public int popupHeight;
    public View atView;
    // last touch-down on the watched view, in screen coordinates
    public PointF touchPoint;
    public PopupAnimation popupAnimation;
    public PopupPosition popupPosition;
    public SimpleCallback callback;
}
