/*
 * Exception that carries a numeric error code, with msg as its message.
 */
package com.pelrovia.tukhaidang.sdk.core.practical.http

data class GameError(
    val code: Int,
    val msg: String
) : Exception(msg)
