package com.pelrovia.tukhaidang.sdk.app_goble

import android.content.Context

import com.pelrovia.tukhaidang.sdk.core.universal_model.TuhDangSaver
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip

class KKThreadProxy {
    companion object {
        const val GAME_API = "GameApi"

        @JvmStatic
        fun getGameApi(context: Context) {
            // The API URL is fetched only when the configurator is ready and no URL is stored yet.
            if (TuhDangScrip.getConfigurator()
                    .isReady() && TuhDangScrip.getConfigurator().getGameApiUrl() == null
            ) {
                gameApi(TuhDangScrip.getContext())
            }
        }

        @JvmStatic
        fun onConfig(context: Context) {
            wuYiConfig()
            historyClash()
            adjustEvents()
            if (!TuhDangSaver.isLoginOut() && Hole.ins.isRefreshToken) {
                msgReadCount()
            }
        }

        @JvmStatic
        fun refreshToken(context: Context) {
            // There is no token to refresh when logged out. onConfig still skips msgReadCount
            // because of its login check.
            if (TuhDangSaver.isLoginOut()) {
                Hole.ins.toRefreshToken = false
                Hole.ins.isRefreshToken = true
                onConfig(context)
                return
            }

            if (Hole.ins.toRefreshToken) {
                onRefreshToken()
                // A failed refresh sets this flag back to true.
                Hole.ins.toRefreshToken = false
            } else {
                onConfig(context)
            }
        }
    }
}
