/*
 * Application base class that wraps the base context in the fixed app locale and installs
 * MultiDex. On create it runs SDK setup and then stores the orientation taken from isLandscape.
 */
package com.pelrovia.tukhaidang.sdk.pool

import android.app.Application
import android.content.Context

import androidx.multidex.MultiDex

open class TuhDangEntry : Application(), TuhDangScreen {

    override fun onCreate() {
        super.onCreate()
        onSDKInit()
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase?.run { TuhDangScrip.createAppLocaleContext(newBase) })
        MultiDex.install(this)
    }

    override fun isLandscape() = true

    private fun onSDKInit() {
        TuhDangScrip.initvs(this)
        TuhDangScrip.setGameScreenLandscape(isLandscape())
    }
}
