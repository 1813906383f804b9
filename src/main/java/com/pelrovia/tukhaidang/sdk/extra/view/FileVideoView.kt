/*
 * Lets the user choose a video and uploads it, telling a callback when loading begins and what was
 * uploaded. A debounced tap opens the video picker through PickUpMediaHolder on the hosting
 * Activity. A returned entity's path is handed to UploadImgUtil.onUpLoadVideo, and its result goes
 * to callBack. Set callBack and attachFragment before the user taps.
 */
package com.pelrovia.tukhaidang.sdk.extra.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.DebouncingUtils
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.core.practical.inflate
import com.pelrovia.tukhaidang.sdk.core.practical.media.helper.CopyManager
import com.pelrovia.tukhaidang.sdk.core.practical.media.helper.PickUpMediaEntity
import com.pelrovia.tukhaidang.sdk.core.practical.media.helper.PickUpMediaHolder
import com.pelrovia.tukhaidang.sdk.core.theory.ui.fragment.TheoryFragment
import com.pelrovia.tukhaidang.sdk.extra.aid.UploadImgUtil

class FileVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {


    init {
        inflate(R.layout.tuh_dang_chanel_file_video_view, true)

        val v1 = findViewById<View>(R.id.july_up_load_video_v1)
        v1?.setOnClickListener {
            // Taps within the debounce window are dropped, so one burst of clicks opens a single
            // picker.
            if (DebouncingUtils.isValid(it)) {
                selectVideo()
            }
        }

    }


    private fun selectVideo() {
        // The cast requires an Activity context, so any other context throws here on tap.
        PickUpMediaHolder.getInstance().startPickUpVideo((context as Activity), object :
            CopyManager.CopyCallback {
            override fun onFinished(success: Boolean, mEntity: PickUpMediaEntity?) {
                // Without an entity nothing is uploaded and the callback hears nothing, not even
                // onShowLoading.
                mEntity?.let {
                    sendVideoMsg(it.path)
                }

            }
        })

    }

    /**
     * Supplies the coroutine scope for the upload. When it is left null, a null scope is passed.
     */
    var attachFragment :TheoryFragment? = null

    private var mCallBack :FileVideoViewCallBack? = null

    var callBack: FileVideoViewCallBack?
        get() = mCallBack
        set(mCallBack) {
        this.mCallBack = mCallBack
    }

    private fun sendVideoMsg(path: String) {
        // Loading is signalled before upload starts; onResult follows it, with an empty list when
        // the upload failed.
        mCallBack?.onShowLoading()

        UploadImgUtil.getInstance().onUpLoadVideo(listOf(path),attachFragment?.lifecycleScope){
            // Only the first uploaded entry is forwarded, as a one-element list; none when it failed.
            mCallBack?.onResult(it.take(1))
        }
    }




    companion object {

        private const val TAG = "FileVideoView"



    }

}
