/*
 * Gson-mapped service entry whose isMessage string works as a flag: isOnMessage reads it and
 * resetMessage clears it.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service

import com.google.gson.annotations.SerializedName

data class GiftFloatServiceItemList(
    @SerializedName("id") val id:String,
    @SerializedName("images") val images:String,
    @SerializedName("name") val name:String,
    @SerializedName("description") val description:String,
    @SerializedName("isMessage") var isMessage:String,
) {
    companion object {
        const val ON_LINE_ID = "1"
        const val ISSUE_ID = "2"
        const val Line_ID = "3"
        const val Email_ID = "4"
        const val WE_CHAT_ID = "5"
    }

    fun isOnMessage(): Boolean {
        // Anything other than exactly "0" counts as on, so "1", "2" and an empty string all return
        // true.
        return isMessage != "0"
    }

    fun resetMessage(){
        isMessage = "0"
    }
}
