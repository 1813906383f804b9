package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.bean

import com.google.gson.annotations.SerializedName

/**
 * One chat message. contenttype: "0" text, "1" image, "2" video, "3" emoji image, "4" a question
 * with details; content holds the text or the image / thumbnail URL, video the video URL.
 */
open class ChatListBean(
    @SerializedName("chatId") val chatId: String = "",
    @SerializedName("contenttype") val contenttype: String? = null,
    /** sent by this user rather than by the service */
    @SerializedName("isOnUserId") val isOnUserId: Boolean = false,
    @SerializedName("content") val content: String = "",
    @SerializedName("title") val title: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("serviceNick") val serviceNick: String? = null,
    @SerializedName("dateStr") val dateStr: String? = null,
    @SerializedName("avatarImages") val avatarImages: String? = null,
    @SerializedName("questionId") val questionId: String? = null,
    @SerializedName("video") val video: String? = null,
    /** "1" once the service has read it */
    @SerializedName("read") var read: String = "0",
    @SerializedName("readContent") var readContent: String = "",
) {
    /** adapter position of the row showing this message */
    var uiPos: Int = 0

    val isUnRead: Boolean
        get() = read != "1"

    /** the read mark shown under the user's own messages */
    val isReadContent: String?
        get() = readContent

    fun chatIdNum(): Long = chatId.toLongOrNull() ?: 0L
}
