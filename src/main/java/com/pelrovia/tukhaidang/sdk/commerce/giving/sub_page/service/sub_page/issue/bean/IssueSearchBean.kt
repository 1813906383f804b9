package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.issue.bean

import com.google.gson.annotations.SerializedName

/**
 * One hit of /kkservingQuSearch, also kept in the search history.
 */
class IssueSearchBean(
    @SerializedName("question_id") val question_id: String = "",
    @SerializedName("title") val title: String? = null,
) {
    /**
     * The list adapter shows this text and the history de-duplicates by it.
     */
    override fun toString(): String = title ?: ""
}
