// Stand-in for XPopup (com.lxj.xpopup): the confirm popup asConfirm builds (title, content, cancel and confirm buttons).
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.pelrovia.tukhaidang.sdk.R;

public class ConfirmPopupView extends CenterPopupView {
    /** Hides the cancel button; read when the popup is shown. */
    public boolean isHideCancel;

    private final CharSequence title;
    private final CharSequence content;
    private final OnConfirmListener confirmListener;
    private CharSequence confirmText;
    private CharSequence cancelText;

    public ConfirmPopupView(Context context, CharSequence title, CharSequence content,
                            OnConfirmListener confirmListener) {
        super(context);
        this.title = title;
        this.content = content;
        this.confirmListener = confirmListener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout._xpopup_confirm;
    }

    public ConfirmPopupView setConfirmText(CharSequence confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    public ConfirmPopupView setCancelText(CharSequence cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    @Override
    protected void onShow() {
        // An empty title or content is still set as text here, whereas XPopup's ConfirmPopupView
        // hides the empty view.
        super.onShow();
        ((TextView) findViewById(R.id._xpopup_title)).setText(title);
        ((TextView) findViewById(R.id._xpopup_content)).setText(content);
        TextView confirm = findViewById(R.id._xpopup_confirm);
        TextView cancel = findViewById(R.id._xpopup_cancel);
        if (confirmText != null) confirm.setText(confirmText);
        if (cancelText != null) cancel.setText(cancelText);
        cancel.setVisibility(isHideCancel ? View.GONE : View.VISIBLE);
        // Cancel only dismisses, since this stub takes no cancel listener.
        cancel.setOnClickListener(v -> dismiss());
        confirm.setOnClickListener(v -> {
            if (confirmListener != null) confirmListener.onConfirm();
            dismiss();
        });
    }
}
