/*
 * Lazily created shared instance holding one flag, toQueryGooglePayOrder, which starts true;
 * getInstance creates the instance on its first call.
 */
package com.pelrovia.tukhaidang.sdk.core.universal_model.deal_param

class GooglePayHolder private constructor(){

    var toQueryGooglePayOrder:Boolean = true

    companion object {
        private var mInstance: GooglePayHolder? = null

        @JvmStatic
        fun getInstance() =
            mInstance ?: GooglePayHolder().also {
                mInstance = it
            }
    }
}
