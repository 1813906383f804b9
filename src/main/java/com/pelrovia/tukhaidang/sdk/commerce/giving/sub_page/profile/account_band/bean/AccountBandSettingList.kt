/*
 * One Gson-mapped entry whose fields are all Strings; logIn is read from the JSON key "logined",
 * and the companion holds String code constants.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.profile.account_band.bean

import com.google.gson.annotations.SerializedName

data class AccountBandSettingList  (

    @SerializedName("id")
    val id : String,
    @SerializedName("noLogin")
    val noLogin : String,
    @SerializedName("logined")
    val logIn : String,
    @SerializedName("islogin")
    val isLogin : String,
    @SerializedName("name")
    val name : String

) {
    /**
     * The codes are Strings, so compare them with == against the String fields, not as numbers.
     */
    companion object {
        const val FaceBook = "1"
        const val Line = "2"
        const val Google = "3"
        const val Mobile = "4"
        const val Twitter = "5"

        const val onBandOver = "1"
    }
}
