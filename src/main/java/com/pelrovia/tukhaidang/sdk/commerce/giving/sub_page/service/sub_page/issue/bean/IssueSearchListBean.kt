/*
 * A page of search hits; list is null when the reply has none.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.issue.bean

import com.google.gson.annotations.SerializedName

class IssueSearchListBean(
    @SerializedName("list") val list: List<IssueSearchBean>? = null,
)
