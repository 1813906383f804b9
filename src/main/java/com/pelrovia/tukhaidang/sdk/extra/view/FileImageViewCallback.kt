package com.pelrovia.tukhaidang.sdk.extra.view

/**
 * Receives FileImageView upload events. onResult gets the one uploaded entry, or none when the
 * upload failed.
 */
interface FileImageViewCallback {

    fun onResult(ls:List<String>)

    fun onShowLoading()

}
