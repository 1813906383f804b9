/*
 * Wraps the work order found under the reply's info key.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.bean

import com.google.gson.annotations.SerializedName

class OnLineBeanInfo(
    @SerializedName("info") val info: OnLineBean? = null,
)
