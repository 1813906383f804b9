package com.pelrovia.tukhaidang.sdk.core

import com.blankj.utilcode.util.DeviceUtils
import com.pelrovia.tukhaidang.sdk.core.practical.ApiCrypter
import com.pelrovia.tukhaidang.sdk.core.practical.MD5Util
import com.pelrovia.tukhaidang.sdk.core.ridge.Ridge
import com.pelrovia.tukhaidang.sdk.core.universal_model.LoggingModel

/**
 * A log-in reply's user as the server sends it: the token encrypted for this game and device.
 */
fun serverUser(uid: String, token: String): LoggingModel {
    val ridge = Ridge.getInstance()
    val key = MD5Util.toMd5(ridge.gameId + DeviceUtils.getUniqueDeviceId()).reversed()
    val iv = MD5Util.toMd5(ridge.gameKey).reversed().substring(10, 26)
    return LoggingModel(tk = ApiCrypter.encrypt(token, key, iv), userid = uid, user = "Người chơi $uid")
}
