/*
 * Gson-mapped question item with id, title and description, each read as a String from the
 * matching JSON key.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.profile.account_band.bean

import com.google.gson.annotations.SerializedName

data class AccountBandSettingQuestion  (

    @SerializedName("id")
    val id : String,
    @SerializedName("title")
    val title : String,
    @SerializedName("description")
    val description : String


)
