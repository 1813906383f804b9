/*
 * Exception that marks a cancelled HTTP request and holds only a code.
 */
package com.pelrovia.tukhaidang.sdk.core.practical.http

data class GameHttpCancelException(
    val code: Int
) : Exception()
