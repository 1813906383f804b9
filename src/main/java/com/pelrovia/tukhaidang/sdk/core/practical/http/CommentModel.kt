/*
 * Holds a response envelope with a numeric code, a message and a payload. JSON "code" maps to
 * code, and either "message" or "msg" maps to message. Null-safe accessors and status checks sit
 * on top.
 */
package com.pelrovia.tukhaidang.sdk.core.practical.http

import com.google.gson.annotations.SerializedName
import com.pelrovia.tukhaidang.sdk.core.universal_model.TuhDangSaver

data class CommentModel<T>(
    @SerializedName("code") private val code: Int? = 0,
    @SerializedName(alternate = ["msg"], value = "message") private val message: String? = "",
    val dataS: T
) {
    companion object {
        const val CODE_SUCCESS: Int = 200
        const val CODE_NET_ERROR: Int = 401
        const val CODE_DATA_ERROR: Int = 600
        const val CODE_REQUEST_HTTP_RESULT_CANCEL: Int = 700
    }

    /**
     * Gson can leave code null when the key is missing, so resultCode falls back to -1, and msg
     * likewise falls back to an empty string.
     */
    val resultCode: Int
        get() = code ?: -1
    val msg: String
        get() = message ?: ""
    val dataKey: String
        get() = "data"
    val isOutOfToken: Boolean
        get() = code == TuhDangSaver.REQUEST_HTTP_RESULT_CODE_400
    val isSuccess: Boolean
        get() = code == CODE_SUCCESS

    /**
     * Keeps this instance's code and message but swaps in a payload parsed from json by the given
     * DataModel.
     */
    fun create(mDataModel: DataModel<T>, json: String): CommentModel<T> {
        return CommentModel(
            this@CommentModel.code, this@CommentModel.message,
            mDataModel.parse(json)
        )

    }
}
