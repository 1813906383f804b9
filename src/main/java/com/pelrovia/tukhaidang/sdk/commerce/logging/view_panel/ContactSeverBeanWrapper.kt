package com.pelrovia.tukhaidang.sdk.commerce.logging.view_panel

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so missing JSON keys leave empty content and a null list.
 */
data class ContactSeverBeanWrapper(
    @SerializedName("content")
    var content: String = "",
    @SerializedName("list")
    var list: List<ContactSeverBean>? = null
)
