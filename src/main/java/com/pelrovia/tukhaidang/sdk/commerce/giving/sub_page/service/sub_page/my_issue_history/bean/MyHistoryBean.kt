/*
 * Gson-mapped record of one history work order. The state codes are held as string constants, and
 * a helper turns the unread count into display text.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.my_issue_history.bean

import com.google.gson.annotations.SerializedName
import java.util.regex.Pattern

data class MyHistoryBean(
    @SerializedName("work_id")
    val work_id: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("ordernum")
    val orderNum: String,
    @SerializedName("state")
    val state: String,
    @SerializedName("stateName")
    val stateName: String,
    @SerializedName("avatarImages")
    val avatarImages: String,
    @SerializedName("date")
    val date: String,
    @SerializedName("noReadNum")
    var noReadNum: String? = null,
    @SerializedName("isLast")
    var isLast: Boolean = false,

) {
 
    /**
     * Strips every non-digit character and drops zero. For example, "5条" gives "5", "007" gives
     * "7", and "0", "abc" or null give "". A digit run beyond the Int range makes toInt throw.
     */
    fun onReadNum(): String {
        if (noReadNum.isNullOrEmpty()) {
            return ""
        }
        val onReadNum = Pattern.compile("[^0-9]").matcher(noReadNum ?: "")
            .replaceAll("").trim()
        if (onReadNum.isEmpty()) {
            return ""
        }
        val num = onReadNum.toInt()
        if (num == 0) {
            return ""
        }
        return num.toString()
    }

    /**
     * These constants are compared against the string field state.
     */
    companion object {
        /**
         * 未处理
         */
        const val state_unhanding: String = "0"

        /**
         * 处理中
         */
        const val state_handing: String = "1"

        /**
         * 处理完成
         */
        const val state_handed: String = "2"
    }

}
