/*
 * Callback that receives the login result string from the login flow.
 */
package com.pelrovia.tukhaidang.sdk.commerce.logging.proxy

import androidx.annotation.Keep

interface LoggingListener {
    @Keep
    fun onLoginResult(res: String?)
}
