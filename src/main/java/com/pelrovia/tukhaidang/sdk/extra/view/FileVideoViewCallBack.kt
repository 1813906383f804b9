package com.pelrovia.tukhaidang.sdk.extra.view

/**
 * Receives FileVideoView upload events. onResult gets the one uploaded entry, or none when the
 * upload failed.
 */
interface FileVideoViewCallBack {

    fun onResult(ls:List<String>)

    fun onShowLoading()

}
