/*
 * Defines one no-argument callback, pageBack, that implementers must provide.
 */
package com.pelrovia.tukhaidang.sdk.extra.trade

interface PayWebViewActivityIdeal {
    fun pageBack()

}
