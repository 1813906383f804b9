/*
 * Gson fills the fields by their JSON keys. title and description are private and are read only
 * through the getters, which can return null.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.issue.bean

import com.google.gson.annotations.SerializedName

/**
 * One FAQ row of /kkservingQuList.
 */
class IssueBean(
    @SerializedName("question_id") val question_id: String? = null,
    @SerializedName("title") private val title: String? = null,
    @SerializedName("description") private val description: String? = null,
) {
    fun getTitle(): String? = title

    fun getDescription(): String? = description
}
