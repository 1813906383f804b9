package com.pelrovia.tukhaidang.sdk.core.practical.http

/**
 * HttpUtils calls this when a failed reply reports an expired login.
 */
interface OutOfToken {
    fun onOutOfToken(mCommonBean: CommentModel<*>)
}
