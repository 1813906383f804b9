/*
 * Gson model of the game config reply, built through the all-defaults constructor. Any key missing
 * from the reply stays at its default: null, or 0 for googlePayNews.
 */
package com.pelrovia.tukhaidang.sdk.core.universal_model

import com.google.gson.annotations.SerializedName

/**
 * 游戏配置 (/kkdeploy)
 */
data class GameConfigBean(
    @field:SerializedName("gameBackground")
    val gameBackground: String? = null,
    @field:SerializedName("sdkBackGround")
    val sdkBackGround: String? = null,
    @field:SerializedName("googlePayNews")
    val googlePayNews: Int = 0,
    @field:SerializedName("buttonConfigLs")
    val buttonConfigLs: List<MenuButtonConfig>? = null,
    @field:SerializedName("gamePackageDes")
    val gamePackageDes: String? = null,
    @field:SerializedName("isTourist_2")
    val isTourist_2: Boolean? = null,
    @field:SerializedName("companyInformation")
    private val companyInformation: String? = null
) {
    /**
     * companyInformation is private, so callers read it only through this getter.
     */
    fun getCompanyInformation(): String? = companyInformation
}
