/*
 * Keeps one process-wide current login record behind a singleton that getInstance creates on first
 * use. Setting a non-null user decrypts its token at once, so later token reads return the cached
 * value.
 */
package com.pelrovia.tukhaidang.sdk.core.universal_model

/**
 * 登入信息 Holder
 */
class LoggingModelHolder private constructor() {

    private var mLogInUser: LoggingModel? = null

    fun getLogInUser(): LoggingModel? {
        return mLogInUser
    }

    fun setLogInUser(logInUser: LoggingModel?) {
        this.mLogInUser = logInUser
        this.mLogInUser?.refreshToken()
    }

    companion object {

        private var mHolder: LoggingModelHolder? = null

        @JvmStatic
        fun getInstance(): LoggingModelHolder {
            return mHolder ?: LoggingModelHolder().also {
                mHolder = it
            }
        }
    }
}
