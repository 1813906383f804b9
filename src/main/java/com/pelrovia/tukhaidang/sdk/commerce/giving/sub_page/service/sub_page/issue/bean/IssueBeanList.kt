package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.issue.bean

import com.google.gson.annotations.SerializedName

/**
 * A page of /kkservingQuList; null or empty ends the list.
 */
class IssueBeanList(
    @SerializedName("list") val list: List<IssueBean>? = null,
)
