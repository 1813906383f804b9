package com.pelrovia.tukhaidang.sdk.core.tender

/**
 * Pay flow events for the page that started it.
 */
interface OnTenderResultListener {
    fun onResult(notifyStatus: Boolean, msg: String?)

    fun onShowDialog(isShowDialog: Boolean)

    fun onVanish()
}
