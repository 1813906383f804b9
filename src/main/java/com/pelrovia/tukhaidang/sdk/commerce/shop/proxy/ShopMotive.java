/*
 * Payment result callback with success and error; the inherited onLoginResult defaults to doing
 * nothing.
 */
package com.pelrovia.tukhaidang.sdk.commerce.shop.proxy;

import com.pelrovia.tukhaidang.sdk.commerce.logging.proxy.LoggingListener;

/**
 * Class description:多种支付回调
 */
public interface ShopMotive extends LoggingListener {
    void success(String msg);
    void error();

    @Override
    default void onLoginResult(String msg) {}
}
