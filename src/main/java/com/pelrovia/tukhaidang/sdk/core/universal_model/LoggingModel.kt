/*
 * Holds one login account record read by Gson, with identity reduced to userid: toString returns
 * it, and equals, hashCode and the companion's filter all build on that string. The companion
 * removes duplicates from a list of records and sorts it by newest login. The decrypted token is
 * cached in mTokenPri. refreshToken fills that cache from the encrypted tk, using keys derived
 * from Ridge's game settings and the device id, and the token getter calls it when the cache is
 * empty.
 */
package com.pelrovia.tukhaidang.sdk.core.universal_model

import com.blankj.utilcode.util.DeviceUtils
import com.google.gson.annotations.SerializedName
import com.pelrovia.tukhaidang.sdk.core.practical.ApiCrypter
import com.pelrovia.tukhaidang.sdk.core.practical.MD5Util
import com.pelrovia.tukhaidang.sdk.core.ridge.Ridge

data class LoggingModel(
    @field:SerializedName("token")
    val tk: String? = null,
    @field:SerializedName("uid")
    val userid: String? = null,
    @field:SerializedName("nick")
    var user: String? = null,
    @field:SerializedName("notice")
    val notice: String? = null,
    @field:SerializedName("tips")
    val tips: String? = null,
    @field:SerializedName("vip")
    val vipIndex: Int = 0,
    @field:SerializedName("yz")
    val mYz: Int = 0,
    @field:SerializedName("yztime")
    val yzTime: String? = null,
    @field:SerializedName("edition")
    val edition: String? = null,
    @field:SerializedName("version")
    val version: Int = 0,
    @field:SerializedName("force")
    val force: Int = 0,
    @field:SerializedName("download")
    val download: String? = null,
    @field:SerializedName("auth")
    val auth: Int = 0,
    @field:SerializedName("openpay")
    val openPay: Int = 0,
    @field:SerializedName("info")
    var infoConfig: InfoConfig? = null,
    @field:SerializedName("lastLogInTime")
    var lastLogInTime: Long = 0L,
    @field:SerializedName("mLogInType")
    var mLogInType: String = "",
    @field:SerializedName("mTokenPri")
    private var mTokenPri: String = "",
    @field:SerializedName("isreg")
    var isReg: Int? = 0
) {

    companion object {
        @JvmStatic
        fun filter(ls: List<LoggingModel>): List<LoggingModel> {
            // Keys are toString values, that is userid; a null userid becomes the string "null",
            // so all such records collapse into one.
            val set = hashSetOf<String>()
            val list: MutableList<LoggingModel> = mutableListOf()
            for (o in ls) {
                // add returns false for a key already seen, so the first record per userid wins
                // and input order is kept; ids a, b, a give a, b.
                if (set.add(o.toString()))
                    list.add(o)
            }
            return list
        }

        /**
         * 排序
         *
         * @param ls 需要排序的列表
         * @return 排序之后的列表
         */
        @JvmStatic
        fun order(ls: List<LoggingModel>): List<LoggingModel> {
            val list = filter(ls)
            // The sort is stable, so records with equal lastLogInTime keep their order; times 5,
            // 9, 5 come out as 9, 5, 5.
            return list.sortedByDescending {
                it.lastLogInTime
            }
        }
    }

    /**
     * 解密后的 Token，为空时先刷新
     */
    val token: String
        get() {
            if (mTokenPri.isNotEmpty()) {
                return mTokenPri
            } else {
                refreshToken()
                return mTokenPri
            }
        }

    /**
     * Equality and the hash take userid only, through toString().
     */
    override fun equals(other: Any?): Boolean {
        if (other is LoggingModel) {
            return toString() == other.toString()
        }
        return false
    }

    override fun hashCode(): Int {
        return toString().hashCode()
    }

    /**
     * Renames the property's JVM getter, which would otherwise be isRegister() and clash with the
     * function below.
     */
    @get:JvmName("isRegisterValue")
    val isRegister: Boolean get() = isRegister()

    fun isRegister(): Boolean {
        // Null, or any value other than 1, means not registered.
        return isReg != null && isReg == 1
    }

    fun refreshToken() {
        val vKey = StringBuilder(MD5Util.toMd5(Ridge.instance.gameId + DeviceUtils.getUniqueDeviceId()))
        val sKey = StringBuilder(MD5Util.toMd5(Ridge.instance.gameKey))
        // Takes 16 characters from index 10 of the reversed digest, and throws if toMd5 returns
        // fewer than 26 characters.
        val sKeyS = sKey.reverse().toString().substring(10, 10 + 16)
        val decrypt = ApiCrypter.decrypt(tk, vKey.reverse().toString(), sKeyS)
        this.mTokenPri = decrypt
    }

    override fun toString(): String {
        // filter and equals rely on this returning userid.
        return userid.toString()
    }
}
