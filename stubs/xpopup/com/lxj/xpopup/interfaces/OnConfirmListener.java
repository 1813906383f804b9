// Stand-in for XPopup (com.lxj.xpopup): the confirm button's action in a confirm popup.
package com.lxj.xpopup.interfaces;

public interface OnConfirmListener {
    void onConfirm();
}
