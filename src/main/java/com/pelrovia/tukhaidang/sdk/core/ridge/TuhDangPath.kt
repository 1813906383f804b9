package com.pelrovia.tukhaidang.sdk.core.ridge

/**
 * Absolute URLs of the pages the login screens open: the privacy policy and the terms of service,
 * both served by the account server next to its API.
 */
object TuhDangPath {
    private const val POLICY = "/page/policy"
    private const val SERVICE = "/page/terms"

    fun policyIdeal(): String = Ridge.getInstance().urlWrapper2(POLICY)

    fun serviceIdeal(): String = Ridge.getInstance().urlWrapper2(SERVICE)
}
