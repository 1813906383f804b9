// Stand-in for XPopup (com.lxj.xpopup): popup life-cycle callbacks, each a no-op until overridden.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

/**
 * Order on show: onCreated (first show only), beforeShow, onShow. On dismiss: beforeDismiss, the
 * popup's own onDismiss(), then onDismiss here.
 */
public class SimpleCallback {
    public void onCreated(BasePopupView popupView) {
    }

    public void beforeShow(BasePopupView popupView) {
    }

    public void onShow(BasePopupView popupView) {
    }

    public void beforeDismiss(BasePopupView popupView) {
    }

    public void onDismiss(BasePopupView popupView) {
    }

    /** Returning true consumes the back key, so the popup stays open. */
    public boolean onBackPressed(BasePopupView popupView) {
        return false;
    }

    /** A tap on the layer outside the popup's content. */
    public void onClickOutside(BasePopupView popupView) {
    }
}
