package com.pelrovia.tukhaidang.sdk.putting;

import com.pelrovia.tukhaidang.sdk.core.practical.PageHookImpl;
import com.pelrovia.tukhaidang.sdk.core.practical.ToastView;
import com.pelrovia.tukhaidang.sdk.core.practical.http.CommentModel;
import com.pelrovia.tukhaidang.sdk.core.practical.http.OutOfToken;
import com.pelrovia.tukhaidang.sdk.core.universal_model.TuhDangSaver;
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip;

/**
 * 功能描述: 登录失效
 * Runs after HttpUtils logged the user out on code 400: open pages hear "user_out_of_token"
 * (GivingActivity and ShopActivity close), the float closes, the game hears the logout and the
 * server's message shows.
 */
public class HttpsPutting implements OutOfToken {

    @Override
    public void onOutOfToken(CommentModel<?> mCommonBean) {
        PageHookImpl.Companion.toSendBroadcast(TuhDangSaver.USER_OUT_OF_TOKEN);
        TuhDangScrip.userEvent().userClear(null, true);
        ToastView.toastInfo(TuhDangScrip.getContext(), mCommonBean.getMsg());
    }
}
