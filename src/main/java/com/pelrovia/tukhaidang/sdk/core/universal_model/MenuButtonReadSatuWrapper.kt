/*
 * Gson wrapper whose toMap flattens the list into pairs of id and isMessage as strings.
 */
package com.pelrovia.tukhaidang.sdk.core.universal_model

import com.google.gson.annotations.SerializedName

data class MenuButtonReadSatuWrapper(
    @field:SerializedName("list")
    var list: MutableList<MenuButtonReadSatu>? = null,
) {
    fun toMap(): MutableMap<String, String> {
        val map = linkedMapOf<String, String>()
        list?.let {
            for (satu in it) {
                // A repeated id keeps its first position but takes the last value: flags 1 then 0
                // for id 2 give "0".
                map[satu.id.toString()] = satu.isMessage.toString()
            }
        }
        return map
    }
}
