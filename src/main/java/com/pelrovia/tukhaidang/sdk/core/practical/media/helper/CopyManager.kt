/*
 * Holds a single shared instance that passes each media copy result to one registered callback:
 * FileCopyHelper reports through notifyResult, and whatever was last passed to setCallback
 * receives it. With no callback set, results are dropped.
 */
package com.pelrovia.tukhaidang.sdk.core.practical.media.helper

class CopyManager private constructor() {
    companion object {
        /**
         * Created on first read. The getter assigns field before returning it, so the !! in
         * instance cannot fail.
         */
        private var sInstance: CopyManager? = null
            get() {
                if (field == null) {
                    field = CopyManager()
                }
                return field
            }

        @get:JvmName("instance")
        val instance
            get() = sInstance!!

        fun getInstance() = instance
    }

    private var sCallback: CopyCallback? = null

    interface CopyCallback {
        fun onFinished(success: Boolean, mEntity: PickUpMediaEntity?)
    }

    fun setCallback(callback: CopyCallback?) {
        this.sCallback = callback
    }

    fun notifyResult(success: Boolean, mEntity: PickUpMediaEntity?) {
        sCallback?.onFinished(success, mEntity)
    }

}
