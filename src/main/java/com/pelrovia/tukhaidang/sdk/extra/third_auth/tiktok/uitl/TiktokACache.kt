/*
 * Wraps a disk cache for short-lived string values, named after the app's package. The companion's
 * instance property creates one shared object on first access. Reads return an empty string for
 * missing or expired keys, and writes expire after 60 seconds unless saveTime says otherwise.
 */
package com.pelrovia.tukhaidang.sdk.extra.third_auth.tiktok.uitl

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.CacheDiskUtils

class TiktokACache private constructor() {
    private val mCacheDiskUtils: CacheDiskUtils =
        CacheDiskUtils.getInstance(AppUtils.getAppPackageName() + "_TiktokACache")


    fun getAsString(key: String): String {
        return mCacheDiskUtils.getString(key, "")
    }


    /**
     * @param saveTime cache lifetime in seconds
     */
    fun put(key: String?, value: String, saveTime: Int = 60) {
        // A null key is stored under the empty-string key, so every null-keyed put shares one
        // entry.
        mCacheDiskUtils.put(key ?: "", value, saveTime)
    }

    companion object {
        private var mInstance: TiktokACache? = null
        val instance: TiktokACache
            get() {
                val cache = mInstance
                if (cache != null) {
                    return cache
                }
                val newCache = TiktokACache()
                mInstance = newCache
                return newCache
            }
    }
}
