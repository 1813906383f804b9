/*
 * Produces the request parameters for an API call. onEncrypt gathers device, account and game
 * fields plus the caller's params, signs their concatenated values, encrypts the rest as JSON, and
 * returns the game id, the sign and the data. The three returned keys come from generateKey, which
 * hides a one-letter tag among random characters, so the key names change on every call.
 */
package com.pelrovia.tukhaidang.sdk.core.practical

import android.annotation.SuppressLint
import android.os.Build
import android.text.TextUtils
import android.util.Base64
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.PhoneUtils
import com.google.gson.Gson
import com.pelrovia.tukhaidang.sdk.core.ridge.Ridge
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip
import com.pelrovia.tukhaidang.sdk.core.universal_model.TuhDangSaver
import java.util.TreeMap

open class JueParamDecrypt {
    protected open val source: String get() = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

    /**
     * Returns gameId, then 2 to 8 distinct random characters from source with one replaced by tag,
     * then that position as one digit. The position counts from the segment's right end: picked
     * "abc" with tagIndex 0 becomes reversed [c,b,a], then [g,b,a], then "abg", giving gameId +
     * "abg0".
     */
    protected open fun generateKey(tag: String): String {
        val stringBuilder = StringBuilder(Ridge.getInstance().gameId)
        val randomNum = (2..8).random()
        val picked = source.map { it.toString() }
            .shuffled()
            .subList(0, randomNum)
            .joinToString("")
        // 随机位置替换为标记，位置追加在末尾
        val tagIndex = (0..<randomNum).random()
        val obMust = (picked
            .reversed()
            .map { it.toString() }
            .toMutableList()
        )
        obMust[tagIndex] = (tag)
        stringBuilder.append(obMust.joinToString("").reversed())
            .append(tagIndex)
        return stringBuilder.toString()
    }

    @SuppressLint("HardwareIds")
    fun onEncrypt(url: String, param: Map<String, Any?>): Map<String, Any?> {
        val gson = Gson()
        val maps = mutableMapOf<String, Any?>().also {
            it.putAll(param)
        }
        val rand = (Math.random() * 10).toInt().toString()
        val randomBit = rand.toInt()
        val stringBuilder = StringBuilder()
        // An even rand sorts keys ascending and an odd one sorts them descending. So the value
        // order that feeds the sign depends on the rand digit, which is sent in the same map.
        val map = TreeMap<String, String?>(Comparator { o1, o2 ->
            val obKey1 = o1 ?: ""
            val obKey2 = o2 ?: ""
            if (randomBit % 2 == 0) {
                obKey1.compareTo(obKey2)
            } else {
                obKey2.compareTo(obKey1)
            }
        })
        map["rand"] = rand
        map["aps"] = Ridge.getInstance().gameId
        map["device"] = DeviceUtil.getUUID(TuhDangScrip.getContext())
        map["idfa"] = DeviceUtils.getUniqueDeviceId()
        if (url == "/kkapprove" || url == "/kkauthenticate") {
            maps["onlyident"] = DeviceUtils.getUniqueDeviceId()
        }
        map["game"] = Ridge.getInstance().gameId ?: ""
        map["isPhone"] = if (PhoneUtils.isPhone()) "1" else "0"
        map["imei"] = DeviceUtil.getUUID(TuhDangScrip.getContext())
        map["phoneModel"] = if (TextUtils.isEmpty(Build.BRAND)) "" else Build.BRAND
        map["model"] = if (TextUtils.isEmpty(Build.MODEL)) "" else Build.MODEL
        map["androidVersion"] = Build.VERSION.SDK_INT.toString()
        map["sdkVersion"] = AppInfo.gameVersion()
        map["key"] = Ridge.getInstance().gameKey
        map["action"] = url
        map["encrypt"] = "1"
        map["uid"] = TuhDangSaver.getUserid()
        map["token"] = TuhDangSaver.getToken()

        // Caller entries override built-in ones with the same key and are stringified, so a null
        // becomes "null". time is set afterwards, so a caller cannot override it.
        maps.entries.forEach {
            map[it.key] = "${it.value}"
        }
        map["time"] = (System.currentTimeMillis() / 1000).toString()
        // The sign input is all values concatenated in comparator order, Base64-encoded without
        // line breaks, and then MD5-hashed below.
        map.values.onEach {
            stringBuilder.append(it)
        }
        var result = stringBuilder.toString()
        val encodeResult =
            Base64.encodeToString(result.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
        result = encodeResult.replace("\n", "")
        // action, key and game are removed only after the sign is built, so the sign covers them
        // but the JSON does not carry them.
        map.remove("action")
        map.remove("key")
        map.remove("game")

        val json = gson.toJson(map)

        var jsonSec = ""
        // The JSON is encrypted with MD5(gameKey) as the key and characters 5 to 20 of
        // MD5(gameId). A hash of 24 characters or fewer, or an exception, leaves the data entry as
        // an empty string.
        try {
            val firstSec = MD5Util.toMd5(Ridge.getInstance().gameId)
            if (firstSec.length > 24) {
                val secondSec = MD5Util.toMd5(Ridge.getInstance().gameKey)
                jsonSec = ApiCrypter.encrypt(
                    json,
                    secondSec,
                    firstSec.substring(5, 21)
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return HashMap<String, String?>().apply {
            putAll(
                listOf(
                    generateKey("g") to Ridge.getInstance().gameId, // g: game
                    generateKey("s") to MD5Util.toMd5(result), // s: sign
                    generateKey("d") to jsonSec  // d: data
                )
            )
        }
    }
}
