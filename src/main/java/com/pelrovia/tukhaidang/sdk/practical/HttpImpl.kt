package com.pelrovia.tukhaidang.sdk.practical

import com.blankj.utilcode.util.DeviceUtils
import com.pelrovia.tukhaidang.sdk.core.practical.AppInfo

/**
 * Device and channel checks.
 */
class HttpImpl private constructor() {

    val isEmulator: Boolean get() = DeviceUtils.isEmulator()

    /**
     * The Google Play build: meta-data july_CHANNEL is "google".
     */
    val isGoogleChannel: Boolean get() = "google".equals(AppInfo.gameChannel(), true)

    companion object {
        private val mInstance = HttpImpl()

        @JvmStatic
        fun getInstance() = mInstance
    }
}
