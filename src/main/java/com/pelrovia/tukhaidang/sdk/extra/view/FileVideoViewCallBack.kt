package com.pelrovia.tukhaidang.sdk.extra.view

/**
 * Receives FileVideoView upload events. onResult always gets exactly one entry.
 */
interface FileVideoViewCallBack {

    fun onResult(ls:List<String>)

    fun onShowLoading()

}
