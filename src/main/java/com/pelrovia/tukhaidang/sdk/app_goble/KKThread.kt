package com.pelrovia.tukhaidang.sdk.app_goble

import android.content.Context
import android.util.Log

import com.blankj.utilcode.util.ActivityUtils
import com.pelrovia.tukhaidang.sdk.core.practical.ToastView
import com.pelrovia.tukhaidang.sdk.core.practical.callback.CallbackManager
import com.pelrovia.tukhaidang.sdk.core.practical.http.DataModel
import com.pelrovia.tukhaidang.sdk.core.practical.http.GameError
import com.pelrovia.tukhaidang.sdk.core.practical.http.HttpUtils
import com.pelrovia.tukhaidang.sdk.core.practical.onCacheImg
import com.pelrovia.tukhaidang.sdk.core.universal_model.GameConfigBean
import com.pelrovia.tukhaidang.sdk.core.universal_model.LoggingModel
import com.pelrovia.tukhaidang.sdk.core.universal_model.MenuButtonReadSatuWrapper
import com.pelrovia.tukhaidang.sdk.core.universal_model.TuhDangGameApi
import com.pelrovia.tukhaidang.sdk.core.universal_model.TuhDangSaver
import com.pelrovia.tukhaidang.sdk.extra.analytics.AdjustTokenBean
import com.pelrovia.tukhaidang.sdk.extra.analytics.AnalyticsEventUtil
import com.pelrovia.tukhaidang.sdk.extra.trade.PayAid
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip
import com.pelrovia.tukhaidang.sdk.practical.HoleUtil

import ikidou.reflect.TypeBuilder

import java.lang.reflect.Type

/**
 * File-level flag, so openFirst is reported at most once per process.
 */
private var isFirstOpen = true

fun adjustEvents() {
    // Type of List<AdjustTokenBean> for the response parser
    val type: Type = TypeBuilder.newInstance(List::class.java)
        .beginSubType(AdjustTokenBean::class.java)
        .endSubType()
        .build()
    HttpUtils.newInstance()
        .onUrl("/adjustEvents")
        .post<List<AdjustTokenBean>>(
            TuhDangScrip.getContext(),
            DataModel(type)
        ) {
            it?.onSuccess { model ->
                AnalyticsEventUtil.getInstance()
                    .addAdjustGameAppEventList(model.dataS ?: emptyList())
                // Runs only on the first successful response; failed calls leave the flag set for
                // a later try.
                if (isFirstOpen) {
                    //app被唤活
                    AnalyticsEventUtil.getInstance().openFirst()
                    isFirstOpen = false
                }
            }
            it?.onFailure { e ->
                Log.d("adjustEvents", "adjustEvents: ${e.message}")
            }
        }
}

internal fun gameApi(context: Context) {
    HttpUtils.newInstance()
        .onUrl("/kkconfiguration")
        .post<TuhDangGameApi>(
            TuhDangScrip.getContext(),
            DataModel(TuhDangGameApi::class.java)
        ) { result ->
            result?.onSuccess { model ->
                TuhDangScrip.getConfigurator().withGameApiUrl(model.dataS)
                CallbackManager.getInstance().getCallback(KKThreadProxy.GAME_API)?.executeCallback(true)
                // The GAME_API callback runs before the follow-up requests in onConfig start.
                KKThreadProxy.onConfig(context)
            }
        }
}


/**
 * 上传崩溃日志
 */
fun historyClash() {
    // The !! throws if getClashInfo returns null; an empty string means there is nothing to
    // upload.
    val info = HoleUtil.getClashInfo()!!
    if (info.isEmpty()) return
    HttpUtils.newInstance()
        .onUrl("/kkerrors")
        .addParam("error", info)
        .posString(TuhDangScrip.getContext(), true) {
            it?.onSuccess {
                // The stored log is cleared only after a successful upload, so a failed upload is
                // sent again next call.
                HoleUtil.saveClash("")
            }
        }
}

/**
 * 请求用户未读消息
 */
fun msgReadCount() {
    // Unread counts are requested only for a logged-in user.
    if (TuhDangScrip.userEvent().isLogOut) return
    HttpUtils.newInstance()
        .onUrl("/kkmenuRe")
        .post<MenuButtonReadSatuWrapper>(
            TuhDangScrip.getContext(),
            DataModel(MenuButtonReadSatuWrapper::class.java),
        ) {
            it?.onSuccess { model ->
                onSaveReadSatu(
                    model.dataS
                )
            }
        }
}

/**
 * 刷新TOKEN
 */
internal fun onRefreshToken() {
    HttpUtils.newInstance()
        .onUrl("/kkidentifier")
        .post<LoggingModel>(
            TuhDangScrip.getContext(),
            DataModel(LoggingModel::class.java)
        ) {
            it?.onSuccess { model ->
                Log.d("GameParamDecrypt", "onEncrypt: token old")
                if (model.dataS?.isRegister == true) {
                    AnalyticsEventUtil.getInstance().userId(model.dataS?.userid ?: "")
                    //用户注册
                    AnalyticsEventUtil.getInstance().gameSigIn()
                } else {
                    //用户登录
                    AnalyticsEventUtil.getInstance().inLogin()
                }
                // Set before onConfig so its unread-message request is allowed to run.
                Hole.ins.isRefreshToken = true
                // The user is saved before onConfig and before loginUserInfo is read below.
                TuhDangSaver.saveLogInUser(model.dataS)
                KKThreadProxy.onConfig(TuhDangScrip.getContext())
                val info = TuhDangScrip.userEvent().loginUserInfo()
                if (!info?.tips.isNullOrEmpty()) {
                    ActivityUtils.getTopActivity()?.let {
                        ToastView.toastUserInfo(
                            it,
                            info?.tips
                        )
                    }
                }
                Log.d("GameParamDecrypt", "onEncrypt: AuthInfo token")
                Log.d("GameParamDecrypt", "onEncrypt: token")
            }
            // Any failure re-arms the refresh, so the next refreshToken call retries it.
            it?.onFailure { e ->
                Hole.ins.toRefreshToken = true
                // A 400 GameError stops further refresh attempts and clears the user instead.
                if (e is GameError && e.code == TuhDangSaver.REQUEST_HTTP_RESULT_CODE_400) {
                    Hole.ins.toRefreshToken = false
                    TuhDangScrip.userEvent().userClear(null, false)
                }
            }
        }
}

/**
 * 读配置
 */
fun wuYiConfig() {
    HttpUtils.newInstance()
        .onUrl("/kkdeploy")
        .post<GameConfigBean>(
            TuhDangScrip.getContext(),
            DataModel(GameConfigBean::class.java)
        ) {
            it?.onSuccess { model ->
                model.dataS?.let { config -> onSaveImg(config) }
            }
        }
}

/**
 * 部分参数取出
 */
private fun onSaveImg(gameBag: GameConfigBean) {
    // The pay version and config are stored even when the background is empty.
    PayAid.getInstance().onPayIngVersion(gameBag.googlePayNews)
    TuhDangScrip.getConfigurator().withGameBackground(gameBag)
    // An empty background stops here, so no images are cached and BgView is not notified.
    if (gameBag.gameBackground?.isEmpty() == true) {
        return
    }
    // A null background also skips caching and the notification.
    if (gameBag.gameBackground != null) {
        onCacheImg(gameBag.gameBackground ?: "")
        onCacheImg(gameBag.sdkBackGround ?: "")
        CallbackManager.getInstance().getCallback("BgView")?.executeCallback(true)
    }
}

/**
 * 通知未读消息
 */
private fun onSaveReadSatu(response: MenuButtonReadSatuWrapper?) {
    TuhDangScrip.getConfigurator().withGameMsgRead(response)
}
