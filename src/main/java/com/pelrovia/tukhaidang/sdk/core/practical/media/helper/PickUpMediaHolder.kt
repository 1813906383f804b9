/*
 * Keeps one shared holder that starts an image or video pick and passes the copy result to a
 * caller. Each start makes a new PickUpHelper of the matching type and sets a one-shot wrapper
 * callback on CopyManager, which clears itself after its first onFinished. An AppCompatActivity
 * launches the helper directly; any other activity goes through PickUpActivity.
 */
package com.pelrovia.tukhaidang.sdk.core.practical.media.helper

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity

class PickUpMediaHolder private constructor() {
    private var mPickUpHelper: PickUpHelper? = null
    val pickUpHelper get() = mPickUpHelper

    /**
     * Only clears FileCopyHelper state; the stored helper and the CopyManager callback are kept.
     */
    fun clear() {
        FileCopyHelper.getInstance().clear()
    }


    companion object {
        private var sInstance: PickUpMediaHolder? = null

        @JvmStatic
        fun getInstance(): PickUpMediaHolder {
            var instance = sInstance
            if (instance == null) {
                instance = PickUpMediaHolder()
                sInstance = instance
            }
            return instance
        }

        @get:JvmName("instance")
        val instance get() = getInstance()
    }

    fun startPickUpImage(activity: Activity, callback: CopyManager.CopyCallback?) {
        mPickUpHelper = PickUpHelper().setType(PickUpMediaEntity.IMAGE)
        // Setting the callback to null after forwarding means a later copy result reaches no
        // caller until the next start sets one again.
        CopyManager.getInstance().setCallback(object : CopyManager.CopyCallback {
            override fun onFinished(success: Boolean, mEntity: PickUpMediaEntity?) {
                callback?.onFinished(success, mEntity)
                CopyManager.getInstance().setCallback(null)
            }
        })
        if (activity is AppCompatActivity) {
            pickUpHelper?.launch(activity)
        } else {
            PickUpActivity.imageEntry(activity)
        }
    }

    fun startPickUpVideo(activity: Activity, callback: CopyManager.CopyCallback?) {
        mPickUpHelper = PickUpHelper().setType(PickUpMediaEntity.VIDEO)
        CopyManager.getInstance().setCallback(object : CopyManager.CopyCallback {
            override fun onFinished(success: Boolean, mEntity: PickUpMediaEntity?) {
                callback?.onFinished(success, mEntity)
                CopyManager.getInstance().setCallback(null)
            }
        })
        if (activity is AppCompatActivity) {
            pickUpHelper?.launch(activity)
        } else {
            PickUpActivity.videoEntry(activity)
        }
    }
}
