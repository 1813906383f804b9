/*
 * Holds one process-wide game config: setConfig replaces it, config reads it back, and it is null
 * until first set.
 */
package com.pelrovia.tukhaidang.sdk.core.universal_model

/**
 * Holds the last /kkdeploy config (Ridge.withGameBackground sets it).
 */
class GameConfigHolder private constructor() {

    private var mConfig: GameConfigBean? = null

    val config: GameConfigBean? get() = mConfig

    fun setConfig(config: GameConfigBean?) {
        mConfig = config
    }

    companion object {
        @get:JvmName("instance")
        val instance = GameConfigHolder()

        @JvmStatic
        fun getInstance() = instance
    }
}
