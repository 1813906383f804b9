package com.pelrovia.tukhaidang.sdk.extra.view

/**
 * Receives FileImageView upload events. onResult always gets exactly one entry.
 */
interface FileImageViewCallback {

    fun onResult(ls:List<String>)

    fun onShowLoading()

}
