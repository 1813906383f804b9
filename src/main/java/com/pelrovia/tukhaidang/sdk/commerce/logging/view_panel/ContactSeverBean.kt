package com.pelrovia.tukhaidang.sdk.commerce.logging.view_panel

import com.google.gson.annotations.SerializedName

/**
 * A Gson model for one entry, read from the JSON keys images, name and description.
 */
data class ContactSeverBean(
    @SerializedName("images")
    val images: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("description")
    val description: String
)
