/*
 * Models payment types for Gson. The base TenderModel exposes an empty payTypeName, while
 * NorTenderModelListItem maps JSON fields by their serialized names and reports payType as its
 * name.
 */
package com.pelrovia.tukhaidang.sdk.core.tender

import com.google.gson.annotations.SerializedName

   open class TenderModel {

    open val payTypeName: String
        get() = ""

    open class NorTenderModelListItem(
            @SerializedName("payImg")
            open val payImg: String = "",
            @SerializedName("payName")
            open val payName: String = "",
            @SerializedName("payType")
            open val payType: String = "",
            @SerializedName("payIsHalf")
            open val payIsHalf: String = "",
            //是否是无限点券支付方式 1是 0不是
            @SerializedName("isvouchers")
            open val isVouchers: String? = ""
    ) : TenderModel() {

        /**
         * True only for the exact string "1"; null, empty, "0" or any other value gives false.
         */
        val isOnVouchers: Boolean get() = "1" == isVouchers

        override val payTypeName: String
            get() {
                return payType
            }

    }


    companion object {
        const val googlePaying = "gopay"
    }

}
