/*
 * Its parse returns the raw response text unchanged, and HttpUtils passes ignoreData here.
 */
package com.pelrovia.tukhaidang.sdk.core.practical.http

import java.lang.reflect.Type

data class StringModel(
    override val ignoreData: Boolean = false,
    val mType: Type = String::class.java
) :
    DataModel<String>() {
    override fun parse(json: String): String {
        return json
    }
}
