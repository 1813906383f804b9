package com.pelrovia.tukhaidang.sdk.commerce.logging.proxy;

// 处理游戏登录界面关闭
public interface LoggingExit {
    /**
     * 关闭游戏登录界面
     */
    void onLoginExit();
}
