/*
 * Gson-mapped, Java-serializable login record; mEvent is the only mutable field and defaults to an
 * empty string.
 */
package com.pelrovia.tukhaidang.sdk.core.practical.otherlogin

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class AgentLoginData(
    @SerializedName("mType")
    val mType: String,
    @SerializedName("mOpenID")
    val mOpenID: String,
    @SerializedName("mEvent")
    var mEvent: String = "",
    @SerializedName("mNickName")
    val mNickName: String
) : Serializable
