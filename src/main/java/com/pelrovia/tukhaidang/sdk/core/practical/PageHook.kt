package com.pelrovia.tukhaidang.sdk.core.practical

import com.pelrovia.tukhaidang.sdk.core.theory.ui.activity.TheoryActivity

/**
 * 界面生命周期管理
 */
interface PageHook {

    /**
     * 绑定页面并监听其生命周期
     */
    fun <T : TheoryActivity> withPage(page: T)

    /**
     * 取消监听
     * 注：该行为并不会取消后续广播;
     * 后续广播行为取决于[PageHookImpl.onIntentFilter]
     *
     * @see PageHookReceiver.mAction
     */
    fun cancelHook()

    /**
     * 注册广播监听后续动作
     */
    fun onPageHookAction(action: String)

}
