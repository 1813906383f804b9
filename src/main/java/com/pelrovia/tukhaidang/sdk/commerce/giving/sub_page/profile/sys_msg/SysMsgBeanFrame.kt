package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.profile.sys_msg

import com.google.gson.annotations.SerializedName

/**
 * Gson wrapper for a response body whose list key holds the messages.
 */
data class SysMsgBeanFrame(
    @SerializedName("list")
    val list: MutableList<SysMsgBean>
) {
}
