/*
 * Gson-mapped response holding two optional lists, setting entries and questions; either is null
 * when its key is absent.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.profile.account_band.bean

import com.google.gson.annotations.SerializedName

data class AccountBandSettingData  (

    @SerializedName("list")
    val list : List<AccountBandSettingList>? = null,
    @SerializedName("questionList")
    val questionList : List<AccountBandSettingQuestion>? = null


)
