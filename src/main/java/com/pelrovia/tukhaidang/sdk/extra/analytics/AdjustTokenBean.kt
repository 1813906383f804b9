/*
 * Holds one name-to-token pair, read by Gson from the "name" and "token" keys, for event lookup.
 */
package com.pelrovia.tukhaidang.sdk.extra.analytics

import com.google.gson.annotations.SerializedName

data class AdjustTokenBean(
    @SerializedName("name")
    val name: String,
    @SerializedName("token")
    val token: String
) {
    override fun toString(): String {
        return "AdjustTokenBean(name='$name', token='$token')"
    }
}
