/*
 * Parses JSON into a type given as a Type or a Class, defaulting to String. It also builds a
 * CommentModel from a full response whose payload sits under "data".
 */
package com.pelrovia.tukhaidang.sdk.core.practical.http

import com.blankj.utilcode.util.GsonUtils
import com.google.gson.JsonParser
import java.lang.reflect.Type

open class DataModel<T>(
    private val mType: Type = String::class.java,
    open val ignoreData: Boolean = false
) {
    /** From a class, so that DataModel(X::class.java) is a DataModel<X>. */
    constructor(mClass: Class<T>) : this(mClass as Type)

    open fun parse(json: String): T = GsonUtils.fromJson(json, mType)
    /**
     * Reads code and msg from the whole JSON, then re-serializes the data subtree and hands it to
     * the overridable parse. For example, {"code":200,"msg":"ok","data":{"id":1}} parses {"id":1}.
     * A missing data key leaves the payload null, and JSON that is not an object throws at
     * asJsonObject.
     */
    fun parseComment(json: String): CommentModel<T?> {
        val commentModel: CommentModel<*> =
            GsonUtils.fromJson(json, CommentModel::class.java)
        val jsonObject = JsonParser().parse(json).asJsonObject
        var mData: T? = null
        if (jsonObject.has(commentModel.dataKey)) {
            val jsonString = GsonUtils.toJson(jsonObject[commentModel.dataKey])
            mData = parse(jsonString)
        }
        return CommentModel(
            commentModel.resultCode, commentModel.msg, mData
        )
    }
}
