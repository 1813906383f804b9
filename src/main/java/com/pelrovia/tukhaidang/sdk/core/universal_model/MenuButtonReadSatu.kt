/*
 * Gson model pairing a menu button id with its isMessage flag.
 */
package com.pelrovia.tukhaidang.sdk.core.universal_model

import com.google.gson.annotations.SerializedName

data class MenuButtonReadSatu(
    @field:SerializedName("id")
    var id: Int,
    @field:SerializedName("isMessage")
    var isMessage: Int,
)
