/*
 * Declares an event getter, the isUserIdealAgree/onUserIdealAgree pair and isAuthLogin.
 */
package com.pelrovia.tukhaidang.sdk.commerce.logging;

public interface LoggingEventProxy {
    String getEvent();
    boolean isUserIdealAgree();
    void onUserIdealAgree(boolean agree);
    boolean isAuthLogin();
}
