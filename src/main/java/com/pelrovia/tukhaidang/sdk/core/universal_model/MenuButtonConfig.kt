/*
 * Gson model for one menu button's visibility flag, keyed by id.
 */
package com.pelrovia.tukhaidang.sdk.core.universal_model

import com.google.gson.annotations.SerializedName

/**
 * 菜单按钮的配置
 */
data class MenuButtonConfig(
    @field:SerializedName("id")
    var id: Int,
    @field:SerializedName("isHide")
    var isHide: Int = -1,
) {

    /**
     * Only 1 hides the button; the default -1 and any other value leave it shown.
     */
    fun isOnHide(): Boolean {
        return isHide == 1
    }

    companion object {

        const val server = 2
        const val gif_bag = 1
        const val Charged = 3
        const val squarer = 100
        const val profile = 4
    }
}
