// Stand-in for XPopup (com.lxj.xpopup): a popup along the bottom edge, full width unless sized.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;

public class BottomPopupView extends BasePopupView {
    public BottomPopupView(Context context) {
        super(context);
    }

    @Override
    int frameGravity() {
        return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    }

    @Override
    int defaultWidth() {
        return LayoutParams.MATCH_PARENT;
    }
}
