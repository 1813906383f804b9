/*
 * Sends form POSTs and multipart uploads through Ion, or builds a query URL, and turns each reply
 * into a Result of CommentModel. Callers chain newInstance(), onUrl() and addParam()/addParams(),
 * then call post, posString, upload or webPath. Each of these passes mUrl and mParams through
 * Ridge.instance.decrypt.onEncrypt and uses only the map it returns. Every Ion callback goes
 * through handles(), which turns cancellation, network, parse and server failures into errors and
 * reacts to an expired login.
 */
package com.pelrovia.tukhaidang.sdk.core.practical.http

import android.app.Activity
import android.content.Context
import android.util.Log
import com.blankj.utilcode.util.LogUtils
import com.koushikdutta.ion.Ion
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import com.pelrovia.tukhaidang.sdk.R
import com.blankj.utilcode.util.FileUtils
import com.pelrovia.tukhaidang.sdk.core.practical.LocalHelper
import com.pelrovia.tukhaidang.sdk.core.ridge.Ridge
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip
import com.pelrovia.tukhaidang.sdk.core.universal_model.TuhDangSaver
import java.io.File
import java.util.concurrent.CancellationException

class HttpUtils private constructor() {
    /**
     * Parameters build up across calls and nothing here clears them, so a reused instance sends
     * earlier keys again; a repeated key keeps its latest value.
     */
    private val mParams = mutableMapOf<String, Any>()
    /**
     * Stays empty until onUrl() is called, and every request method reads it.
     */
    private var mUrl = ""

    /**
     * 将请求的异常或响应文本转换为 Result；响应失败且登录失效时退出登录并通知 OutOfToken。
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> handles(
        exception: Exception?,
        response: String?,
        model: DataModel<T>,
        ignoreOutOfToken: Boolean = false
    ): Result<CommentModel<T>> {
        // An exception takes priority over any response text; a cancelled Ion request gets its own
        // cancel error, so callers can tell it apart from a network failure.
        if (exception != null) {
            val e = if (exception is CancellationException) {
                GameHttpCancelException(CommentModel.CODE_REQUEST_HTTP_RESULT_CANCEL)
            } else {
                GameError(
                    code = CommentModel.CODE_NET_ERROR,
                    msg = exception.message ?: LocalHelper.languageContext(TuhDangScrip.getContext())
                        .getString(R.string.tuh_h_not_network)
                )
            }
            return Result.failure(e)
        }
        return if (response != null) {
            try {
                val comment = model.parseComment(response)
                if (!comment.isSuccess) {
                    // Only a failed reply flagged isOutOfToken logs the user out, and upload()
                    // skips this by passing ignoreOutOfToken; the isLoginOut() check prevents a
                    // second exitLogin or listener call once logout is recorded.
                    if (comment.isOutOfToken && !ignoreOutOfToken) {
                        if (!TuhDangSaver.isLoginOut()) {
                            TuhDangSaver.exitLogin()
                            val outOfToken = Ridge.instance.outOfToken
                            outOfToken?.onOutOfToken(comment)
                        }
                    }
                    Result.failure(GameError(code = comment.resultCode, msg = comment.msg))
                } else Result.success(comment as CommentModel<T>)
            } catch (e: Exception) {
                e.printStackTrace()
                Result.failure(
                    GameError(
                        code = CommentModel.CODE_DATA_ERROR,
                        msg = e.message ?: LocalHelper.languageContext(TuhDangScrip.getContext())
                            .getString(R.string.tuh_h_data_exception)
                    )
                )
            }
        } else {
            // A null response with no exception is reported as a network error.
            Result.failure(
                GameError(
                    CommentModel.CODE_NET_ERROR, "" + LocalHelper.languageContext(TuhDangScrip.getContext())
                        .getString(R.string.tuh_h_not_network)
                )
            )
        }
    }

    /**
     * 添加单个参数到参数集合 mParams 中。
     *
     * @param key   参数的键
     * @param value 参数的值
     * @return 当前 HttpUtils 实例
     */
    fun addParam(key: String, value: Any): HttpUtils {
        this.mParams[key] = value
        return this
    }

    /**
     * 将多个参数添加到参数集合 mParams 中。
     *
     * @param params 包含多个键值对的 Map 对象
     * @return 当前 HttpUtils 实例
     */
    fun addParams(params: Map<String, Any>): HttpUtils {
        this.mParams.putAll(params)
        return this
    }

    /**
     * 取消所有与指定上下文相关联的 Ion 请求。
     *
     * @param context 用于标识需要取消请求的上下文对象。
     */
    fun cancel(context: Context) {
        // This matches requests because post() and upload() start them with Ion.with(context);
        // requests started with the fallback context in post() are not cancelled by an Activity.
        Ion.getDefault(context).cancelAll(context)
    }

    fun onUrl(url: String): HttpUtils {
        mUrl = url
        return this
    }

    fun posString(
        context: Context,
        ignoreData: Boolean = false,
        onCanceled: (() -> Unit)? = null,
        call: (Result<CommentModel<String>>) -> Unit
    ) {
        post(context, StringModel(ignoreData), onCanceled, call)
    }

    /**
     * Failures reach only error; a success delivers dataS, or "" when it is null; no popup is
     * shown.
     */
    fun posStringJava(context: Context, ignoreData: Boolean = false, call: (result: Result<String>) -> Unit, error: (throwable: Throwable) -> Unit) {
        post(context, StringModel(ignoreData), null){
            val exception = it.exceptionOrNull()
            if (exception != null) {
                error(exception)
            }
            if (it.isSuccess){
                call(Result.success(it.getOrThrow().dataS ?: ""))
            }
        }
    }

    fun <T> post(
        context: Context?,
        model: DataModel<T>,
        onCanceled: (() -> Unit)? = null,
        call: (Result<CommentModel<T>>) -> Unit
    ) {
        // The popup appears only when onCanceled is given and context is an Activity; a tap
        // outside calls onCanceled but does not cancel the Ion request itself.
        val pop: LoadingPop? = if (onCanceled != null && context is Activity) {
            val loadingPop = LoadingPop(context)

            XPopup.Builder(context).setPopupCallback(object : SimpleCallback() {
                override fun onClickOutside(popupView: BasePopupView) {
                    super.onClickOutside(popupView)
                    onCanceled()
                }
            }).asCustom(loadingPop).show()
            loadingPop
        } else null
        // Exactly the first three keys, in the map's iteration order, become body fields; extra
        // keys are dropped, and fewer than three throw IndexOutOfBoundsException.
        val map = Ridge.instance.decrypt.onEncrypt(mUrl, mParams)
        val list = map.keys.toList()
        val url = Ridge.instance.urlWrapper2(mUrl)
        Log.d(TAG, "post: url $url")
        LogUtils.dTag(TAG, "post: params $map")
        Ion.with(context ?: TuhDangScrip.getContext())
            .load(url)
            .setLogging(TAG, Log.DEBUG)
            .setBodyParameter(list[0], map[list[0]].toString())
            .setBodyParameter(list[1], map[list[1]].toString())
            .setBodyParameter(list[2], map[list[2]].toString())
            .asString().setCallback { exception, response ->
                pop?.dismiss()
                Log.d(TAG, "post: exception $exception")
                Log.d(TAG, "post: response $response")
                // This runs after the popup is dismissed; the model decides how the text is
                // parsed.
                call(handles(exception, response, model))
            }
    }

    /**
     * Sends the same three fields as multipart parts plus the file under part "name", with no
     * popup; ignoreOutOfToken is true, so an expired login here does not log out.
     */
    fun upload(context: Context, filePath: String, call: (Result<CommentModel<String>>) -> Unit) {
        val map = Ridge.instance.decrypt.onEncrypt(mUrl, mParams)
        val list = map.keys.toList()
        val file = File(filePath)
        val model = StringModel(true)
        val url = Ridge.instance.urlWrapper2(mUrl)
        Log.d(TAG, "upload: url $url")
        val fileExtension = FileUtils.getFileExtension(file.absolutePath)
        // The server never sees the original name: photo.jpg sent at millisecond 1234 arrives as
        // 1234.jpg.
        val fileName = "${System.currentTimeMillis()}.${fileExtension}"
        Ion.with(context).load(url)
            .setMultipartParameter(list[0], map[list[0]].toString())
            .setMultipartParameter(list[1], map[list[1]].toString())
            .setMultipartParameter(list[2], map[list[2]].toString())
            .setMultipartContentType("multipart/form-data")
            .setMultipartFile("name", fileName, file)
            .asString().setCallback { exception, response ->
                Log.d(TAG, "upload: exception $exception")
                Log.d(TAG, "upload: response $response")
                call(handles(exception, response, model, true))
            }
    }

    /**
     * Each pair is written as key=value with & between pairs, so {a=1, b=2} gives url?a=1&b=2;
     * values go in through toString() without encoding.
     */
    fun webPath(): String {
        val builder = StringBuilder()
        val map = Ridge.instance.decrypt.onEncrypt(mUrl, mParams)
        var index = 0
        for (pair in map) {
            builder.append(pair.key + "=" + pair.value)
            if (index < map.size - 1) {
                index++
                builder.append("&")
            }
        }
        return Ridge.instance.urlWrapper2(mUrl) + "?" + builder
    }

    companion object {
        private const val TAG = "HttpUtils"

        @JvmStatic
        fun newInstance(): HttpUtils = HttpUtils()
    }
}
