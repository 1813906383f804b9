package com.pelrovia.tukhaidang.sdk.core.practical.media.helper

import android.net.Uri
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia
import androidx.appcompat.app.AppCompatActivity

class PickUpHelper {



    private var mType: String = ""

    /**
     * One key for the helper, so a screen made again (rotation) registers for the pick it already
     * opened.
     */
    private val mKey = createKey()



    /**
     * Builds a registry key from five random letters 'a' to 'y' (random * 25 truncates to 0..24),
     * so each helper registers under its own key.
     */
    private fun createKey(): String {
        val key = StringBuilder()
        for (i in 0..4) {
            val randomLowercase =
                ('a').code + (Math.random() * 25F).toInt()
            key.append(randomLowercase.toChar())
        }
        return "PickUpHelper_$key"

    }

    /**
     * The copy is told mType, so setType must run before launch.
     */
    private fun handleUri(uri: Uri) {
        FileCopyHelper.getInstance().onHandleWork(uri, mType)
    }

    private fun shouldUsePhotoPicker(): Boolean {
        //图片选择器
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

    }

    /**
     * Android 13 and later use the system photo picker, older versions use GetContent. Any type
     * other than VIDEO picks images. A null uri (cancelled) skips the copy, but isAutoFinish still
     * finishes the activity. With isNewPick false the activity only registers again for the pick
     * that is open.
     */
    fun launch(activity: AppCompatActivity, isAutoFinish: Boolean = false, isNewPick: Boolean = true) {
        if (shouldUsePhotoPicker()) {
            val mediaType = when (mType) {
                PickUpMediaEntity.IMAGE -> PickVisualMedia.ImageOnly
                PickUpMediaEntity.VIDEO -> PickVisualMedia.VideoOnly
                else -> PickVisualMedia.ImageOnly
            }
            onPickVisualMedia(activity) { uri ->
                uri?.let { handleUri(it) }
                if (isAutoFinish) {
                    activity.finish()
                }
            }.takeIf { isNewPick }?.launch(
                PickVisualMediaRequest(mediaType)
            )
        } else {
            this.onGetContent(activity) { uri ->
                uri?.let { handleUri(it) }
                if (isAutoFinish) {
                    activity.finish()
                }
            }.takeIf { isNewPick }?.launch(
                when (mType) {
                    PickUpMediaEntity.IMAGE -> "image/*"
                    PickUpMediaEntity.VIDEO -> "video/*"
                    else -> "image/*"
                }
            )

        }

    }



    /**
     * Registered without a lifecycle owner, so this can run at launch time, after the activity has
     * started; the launcher unregisters itself once its result is in.
     */
    fun onGetContent(
        activity: AppCompatActivity,
        callback: (uri: Uri?) -> Unit,
    ) = registerOnce(activity, ActivityResultContracts.GetContent(), callback)

    fun onPickVisualMedia(
        activity: AppCompatActivity,
        callback: (uri: Uri?) -> Unit,
    ) = registerOnce(activity, PickVisualMedia(), callback)

    private fun <I> registerOnce(
        activity: AppCompatActivity,
        contract: ActivityResultContract<I, Uri?>,
        callback: (uri: Uri?) -> Unit,
    ): ActivityResultLauncher<I> {
        lateinit var launcher: ActivityResultLauncher<I>
        launcher = activity.activityResultRegistry.register(mKey, contract) { uri ->
            launcher.unregister()
            callback(uri)
        }
        return launcher
    }

    fun setType(type: String): PickUpHelper {
        this.mType = type
        return this
    }



    companion object {
        private const val TAG = "PickUpHelper"
    }
}
