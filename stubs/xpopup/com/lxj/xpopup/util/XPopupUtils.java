// Stand-in for XPopup (com.lxj.xpopup): window measurements the popups use.
package com.lxj.xpopup.util;

import android.content.res.Resources;
import android.view.Window;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class XPopupUtils {

    /**
     * The status bar's height as the window's insets report it (0 when it is hidden), or the
     * system's status_bar_height before the window has insets.
     */
    public static int getStatusBarHeight(Window window) {
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(window.getDecorView());
        if (insets != null) {
            return insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
        }
        Resources res = window.getContext().getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
