/*
 * Gson wrapper for the history items under the JSON key "list", plus a To_Refresh string constant.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.my_issue_history.bean

import com.google.gson.annotations.SerializedName

data class MyHistoryListBean(
    @SerializedName("list")
    val list: List<MyHistoryBean>,

) {
    companion object {
        const val To_Refresh: String = "To_Refresh"
    }

}
