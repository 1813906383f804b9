package com.pelrovia.tukhaidang.sdk.extra.aid

import android.content.Context
import androidx.lifecycle.LifecycleCoroutineScope
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip
import com.google.gson.JsonParser
import com.pelrovia.tukhaidang.sdk.core.practical.http.HttpUtils
import kotlinx.coroutines.isActive

/**
 * Uploads files one after another (HttpUtils.upload to /kkupload) and answers one URL per file; a
 * failed upload ends the run, so the answer is shorter than the list. Nothing is answered once the
 * scope (the page) is gone.
 */
class UploadImgUtil private constructor() {

    fun onUploadImg(
        context: Context, paths: List<String>, scope: LifecycleCoroutineScope?, res: (List<String>) -> Unit
    ) {
        upload(context, paths, mutableListOf(), scope, res)
    }

    fun onUpLoadVideo(paths: List<String>, scope: LifecycleCoroutineScope?, res: (List<String>) -> Unit) {
        upload(TuhDangScrip.getContext(), paths, mutableListOf(), scope, res)
    }

    private fun upload(
        context: Context, paths: List<String>, urls: MutableList<String>,
        scope: LifecycleCoroutineScope?, res: (List<String>) -> Unit
    ) {
        if (scope != null && !scope.coroutineContext.isActive) return
        if (urls.size == paths.size) {
            res(urls)
            return
        }
        HttpUtils.newInstance().onUrl(UPLOAD_PATH).upload(context, paths[urls.size]) { result ->
            // data is {"url": "..."} (a bare string is taken too)
            val url = result.getOrNull()?.dataS?.let {
                val data = JsonParser.parseString(it)
                if (data.isJsonObject) data.asJsonObject.get("url")?.asString else data.asString
            }
            if (url.isNullOrEmpty()) {
                if (scope == null || scope.coroutineContext.isActive) res(urls)
            } else {
                urls.add(url)
                upload(context, paths, urls, scope, res)
            }
        }
    }

    companion object {
        const val UPLOAD_PATH = "/kkupload"

        @get:JvmName("instance")
        val instance = UploadImgUtil()

        @JvmStatic
        fun getInstance() = instance
    }
}
