// Stand-in for XPopup (com.lxj.xpopup): a drawer along the left edge, or the right with PopupPosition.Right.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;

import com.lxj.xpopup.enums.PopupPosition;

public class DrawerPopupView extends BasePopupView {
    public DrawerPopupView(Context context) {
        super(context);
    }

    @Override
    int frameGravity() {
        return Gravity.TOP | (popupInfo.popupPosition == PopupPosition.Right ? Gravity.END : Gravity.START);
    }

    @Override
    int defaultHeight() {
        return LayoutParams.MATCH_PARENT;
    }
}
