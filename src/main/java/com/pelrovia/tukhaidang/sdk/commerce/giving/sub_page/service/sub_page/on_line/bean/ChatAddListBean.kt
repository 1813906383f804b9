/*
 * Holds the messages just stored; the list is mutable and may be null.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.bean

import com.google.gson.annotations.SerializedName

class ChatAddListBean(
    @SerializedName("list") val list: MutableList<ChatAddBean>? = null,
)
