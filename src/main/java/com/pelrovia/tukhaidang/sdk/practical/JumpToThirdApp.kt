package com.pelrovia.tukhaidang.sdk.practical

import android.content.Intent
import android.net.Uri
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip

/**
 * Opens LINE or WeChat to add the service's id. Throws when no app can take the intent.
 */
object JumpToThirdApp {

    private const val WECHAT_PACKAGE = "com.tencent.mm"

    /**
     * LINE's add-friend link for the id (LINE opens it, or the browser).
     */
    fun onJumpToLineAdd(id: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://line.me/R/ti/p/~" + Uri.encode(id.trim())))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        TuhDangScrip.getContext().startActivity(intent)
    }

    /**
     * WeChat has no add-by-id link: it is opened and the id (already copied) is pasted there.
     */
    fun onJumpToWechatAdd(id: String) {
        val context = TuhDangScrip.getContext()
        val intent = context.packageManager.getLaunchIntentForPackage(WECHAT_PACKAGE)
            ?: throw IllegalStateException("WeChat is not installed, id ")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
