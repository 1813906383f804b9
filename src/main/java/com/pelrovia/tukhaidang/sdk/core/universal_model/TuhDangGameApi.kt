/*
 * Holds the server's contact and endpoint settings as parsed by Gson, with helpers that reduce
 * each contact list to its first entry, or an empty string when the list is empty.
 */
package com.pelrovia.tukhaidang.sdk.core.universal_model

import com.google.gson.annotations.SerializedName

/**
 * 用于存储服务器返回的可用Api
 * */
data class TuhDangGameApi(
    @SerializedName("email") val email: List<String>,
    @SerializedName("line") val line: List<String>,
    @SerializedName("time") val time: Int,
    @SerializedName("url") val url: String,
    @SerializedName("WeChat") @get:JvmName("getWechatList") val wechat: List<String>,
    @SerializedName("protocol") val protocol: String = "",
    @SerializedName("fb_id") val fbId: String? = "",
    @SerializedName("fb_token") val fbToken: String? = "",
    @SerializedName("line_id") val lineId: String? = "",
    @SerializedName("googleClientId")val googleClientId:String?="",
){

    companion object {
        const val API_ENTITY_REQUESTED = "ApiEntityRequested"
    }

    /**
     * Checks for null as well as empty, since Gson can leave a missing field null despite the
     * non-null Kotlin type. The property getter is renamed so it does not clash on the JVM with
     * this method.
     */
    fun getWechat(): String {
        if (wechat.isNullOrEmpty()){
            return ""
        }
        return wechat[0]
    }

    /**
     * Builds a three-key map in which each value is the first element of its list, or "" when the
     * list is empty.
     */
    fun apiFactoryInfo(): Map<String, String> {
        return mapOf(
            "email" to if (email.isNotEmpty()) email[0] else "",
            "line" to if (line.isNotEmpty()) line[0] else "",
            "wechat" to if (wechat.isNotEmpty()) wechat[0] else ""
        )
    }

    /**
     * Leaves out protocol, the fb and line ids, the token and googleClientId.
     */
    override fun toString(): String {
        return "GameApiShape(email=$email, line=$line, time=$time, url='$url', wechat=$wechat)"
    }

}
