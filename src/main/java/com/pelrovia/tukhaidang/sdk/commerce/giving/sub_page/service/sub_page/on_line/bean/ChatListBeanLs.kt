package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.bean

import com.google.gson.annotations.SerializedName

/**
 * Reply of /kkservingWoOrChListPre and /kkservingWoOrChListNext; readList maps chatId to its read
 * mark, dataTime is in seconds.
 */
class ChatListBeanLs(
    @SerializedName("list") val list: List<ChatListBean>? = null,
    @SerializedName("readList") val readList: Map<String, String>? = null,
    @SerializedName("dataTime") val dataTime: Int? = null,
    @SerializedName("info") val info: OnLineBean? = null,
)
