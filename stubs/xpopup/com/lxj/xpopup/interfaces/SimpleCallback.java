// Stand-in for XPopup (com.lxj.xpopup): popup life-cycle callbacks, each a no-op until overridden.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

/** onShow runs after the popup's own onShow(); onDismiss after the popup's own onDismiss(). */
public class SimpleCallback {
    public void onShow(BasePopupView popupView) {
    }

    public void onDismiss(BasePopupView popupView) {
    }

    /** A tap on the layer outside the popup's content. */
    public void onClickOutside(BasePopupView popupView) {
    }
}
