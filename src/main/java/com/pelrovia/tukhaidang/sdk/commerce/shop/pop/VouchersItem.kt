/*
 * Gson-mapped voucher whose money value is parsed from the vmoney string, falling back to 0.0.
 */
package com.pelrovia.tukhaidang.sdk.commerce.shop.pop

import com.google.gson.annotations.SerializedName

data class VouchersItem(
    @SerializedName("vname")
    val name: String? = "",
    @SerializedName("vouchersid")
    val id: String? = "",
    @SerializedName("vmoney")
    val vmoney: String? = "",
) {

    /*  -------------------------------------------------------------------
    -------------------------------------------------------------------
                                    VMoney
    -------------------------------------------------------------------
    ------------------------------------------------------------------- */

    fun getPayParamMoney(s: String): Double {
        var mRespondValue = 0.0

        if (isNumberOrDotOnly(s)) {
            try {
                mRespondValue = s.toDouble()
            } catch (e: Exception) {
                // 无法解析时按 0 处理
            }
        }

        return mRespondValue
    }

    private fun isNumberOrDotOnly(s: String): Boolean {
        return s.matches(Regex("^(?=.*\\d)[0-9.]+$"))
    }

    /**
     * A null vmoney is read as empty, giving 0.0.
     */
    val money: Double
        get() = getPayParamMoney(this@VouchersItem.vmoney ?: "")

}
