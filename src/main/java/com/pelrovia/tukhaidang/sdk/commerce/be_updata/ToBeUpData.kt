/*
 * Shows an update prompt over the topmost activity when the logged-in user's record carries a
 * version number above the one bundled as a digit-only string resource. The record also supplies
 * the download link, the edition text in the message and a force flag. When force is 1 the dialog
 * cannot be dismissed by back press or outside touch and has no cancel button. The confirm button
 * opens the link in a viewer.
 */
package com.pelrovia.tukhaidang.sdk.commerce.be_updata

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.blankj.utilcode.util.ActivityUtils
import com.lxj.xpopup.XPopup
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.core.practical.AppInfo
import com.pelrovia.tukhaidang.sdk.core.universal_model.TuhDangSaver

class ToBeUpData private constructor() {

    companion object {
        @JvmStatic
        fun getInstance(): ToBeUpData = mInstance ?: ToBeUpData()

        private var mInstance: ToBeUpData? = null
    }

    init {
        mInstance = this
    }

    fun showDialog() {
        val activity = ActivityUtils.getTopActivity() ?: return
        val user = TuhDangSaver.getLogInUser() ?: return
        val versionText = activity.getString(R.string.tuh_dang_july_sdk_update_num)
        // Returns early unless the resource text is all digits, which keeps toInt below from
        // failing on letters or dots.
        if (!TextUtils.isDigitsOnly(versionText)) return
        val version = versionText.toInt()
        // Example: a bundled value of 5 with a user version of 6 shows the dialog, while a user
        // version of 5 or lower returns here.
        if (user.version <= version) return
        val downloadUrl = user.download
        val versionName = AppInfo.getAppVersionName(activity)
        val edition = user.edition
        val view = XPopup.Builder(activity)
            .dismissOnBackPressed(user.force != 1)
            .dismissOnTouchOutside(user.force != 1)
            .asConfirm(
                activity.getString(R.string.tuh_dang_str_app_update),
                activity.getString(R.string.tuh_dang_str_app_update_message, versionName, edition)
            ) {
                // Hands the download link to whichever app handles ACTION_VIEW for that URI.
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                val contentUrl = Uri.parse(downloadUrl)
                intent.data = contentUrl
                activity.startActivity(intent)
            }
            .setConfirmText(activity.getString(R.string.tuh_dang_str_immediately_update))
            .setCancelText(activity.getString(R.string.tuh_dang_str_not_update))
        view.isHideCancel = user.force == 1
        view.show()
    }

}
