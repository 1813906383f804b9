/*
 * Shared request and result codes, where each request code equals its result code, plus pay web
 * view keys.
 */
package com.pelrovia.tukhaidang.sdk.practical.user_info.entity;

public interface Constants {

    int REQUEST_CODE_4 = 0X2C;
    int REQUEST_CODE_5 = 0X37;

    int RESULT_CODE_4 = 0X2C;
    int RESULT_CODE_5 = 0X37;

    String PAY_WEB_VIEW_RESULT = "PayWebViewResult";

    String PAY_WEB_VIEW_BACK = "PAY_WEB_VIEW_BACK";
}
