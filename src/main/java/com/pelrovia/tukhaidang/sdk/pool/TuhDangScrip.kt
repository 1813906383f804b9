/*
 * Singleton entry point of the SDK: it hands out the application context and other singletons,
 * runs one-time setup in init, and configures AutoSize screen adaptation in initvs. A landscape
 * flag drives all four size helpers, which take the larger of two values as width in landscape and
 * the smaller in portrait. The adapt listener re-reads the sizes and the flag before each
 * adaptation and on configuration change, so a flag set after initvs still reaches later
 * adaptations.
 */
package com.pelrovia.tukhaidang.sdk.pool

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Configuration

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.Utils
import com.example.litepal.AppGlobals
import com.example.litepal.withKotlin.LitePal
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.be_updata.ToBeUpData
import com.pelrovia.tukhaidang.sdk.commerce.logging.proxy.LoggingScope
import com.pelrovia.tukhaidang.sdk.commerce.npc.NPCProxy
import com.pelrovia.tukhaidang.sdk.commerce.shop.proxy.ShopProxy
import com.pelrovia.tukhaidang.sdk.core.element.toasty.Toasty
import com.pelrovia.tukhaidang.sdk.core.practical.LocalHelper
import com.pelrovia.tukhaidang.sdk.core.practical.PreferenceUtil
import com.pelrovia.tukhaidang.sdk.core.ridge.Ridge
import com.pelrovia.tukhaidang.sdk.extra.analytics.KKLibUtil
import com.pelrovia.tukhaidang.sdk.extra.third_auth.SevenPlayTwitterManager
import com.pelrovia.tukhaidang.sdk.flyer.cracker.WindowBabysitters
import com.pelrovia.tukhaidang.sdk.practical.GameParamDecrypt
import com.pelrovia.tukhaidang.sdk.practical.crash.KKCrashUtils
import com.pelrovia.tukhaidang.sdk.putting.HttpsPutting
import com.pelrovia.tukhaidang.sdk.putting.PagePutting
import com.vanniktech.emoji.EmojiManager
import com.vanniktech.emoji.google.GoogleEmojiProvider

import java.util.Locale

import kotlin.jvm.JvmStatic
import kotlin.math.max
import kotlin.math.min

import me.jessyan.autosize.AutoSize
import me.jessyan.autosize.AutoSizeConfig
import me.jessyan.autosize.DefaultAutoAdaptStrategy
import me.jessyan.autosize.onAdaptListener

import okhttp3.logging.HttpLoggingInterceptor

@Suppress("unused") // non-internal methods invoked from app.
object TuhDangScrip {

    /**
     * Guards init so later calls return at once; it is set before the setup steps, so a step that
     * throws is not retried by a later call.
     */
    private var isInit = false
    /**
     * Read by every size helper; it holds landscape until setGameScreenLandscape changes it.
     */
    private var isGameScreenLandscape: Boolean = true

    @JvmStatic
    fun getContext(): Application = AppGlobals.getApplication()

    /**
     * The getter is renamed because getContext() already takes the JVM signature that a default
     * getter would use.
     */
    @get:JvmName("context")
    val context: Application get() = getContext()


    @JvmStatic
    fun init() {
        if (isInit) return
        isInit = true
        Toasty.Config
            .getInstance()
            .tintIcon(false)
            .allowQueue(true)
            .setRTL(true)
            .setInfoTextColor(R.color.tuh_dang_white)
            .setInfoBgColor(R.color.tuh_dang_cs_line)
            .apply()
        LocalHelper.init(LocalHelper.viTag())
        SevenPlayTwitterManager.getInstance().twitterInit()
        KKLibUtil.getInstance().onInit()
        EmojiManager.install(GoogleEmojiProvider())
        HttpLoggingInterceptor().level = HttpLoggingInterceptor.Level.BODY
        Ridge
            .getInstance()
            .setOutOfToken(HttpsPutting())
            .withLoadingLayoutId(R.layout.tuh_dang_july_loader_layout)
            .withRequestWaitingMsgId(R.string.tuh_dang_july_state_layout_no_data)
            .setGameParamDecrypt(GameParamDecrypt())
            .configure()
        KKCrashUtils.getInstance().init(getContext())
    }

    @JvmStatic
    fun getConfigurator() = Ridge.getInstance()

    /**
     * Renamed to avoid the same JVM signature clash as context.
     */
    @get:JvmName("configurator")
    val configurator: Ridge get() = getConfigurator()

    @JvmStatic
    fun addProductConfig(vararg productIds: String) {
    }

    /**
     * Each of these accessors returns a singleton, and JvmStatic lets Java callers reach it as a
     * static method.
     */
    @JvmStatic
    fun updateEvent() = ToBeUpData.getInstance()

    @JvmStatic
    fun userEvent() = LoggingScope.getInstance()

    @JvmStatic
    fun onGameRole() = NPCProxy.getInstance()

    @JvmStatic
    fun onPaying() = ShopProxy.getInstance()

    @JvmStatic
    fun setGameScreenLandscape(isLandscape: Boolean) {
        isGameScreenLandscape = isLandscape
    }

    @JvmStatic
    fun gameScreenIsLandscape() = isGameScreenLandscape

    /**
     * Builds a fresh vi-VN Locale on each call; it is the one locale the app context is forced to.
     */
    @JvmStatic
    fun locale(): Locale = Locale("vi", "VN")

    /**
     * Sets both the JVM default locale and the configuration's locale to locale(), then returns a
     * context built from that configuration; a null context comes back as null.
     */
    fun createAppLocaleContext(newBase: Context?): Context? {
        return newBase?.resources?.configuration?.run {
            val locale = locale()
            Locale.setDefault(locale)
            setLocale(locale)
            newBase.createConfigurationContext(this)
        } ?: newBase
    }

    /**
     * Forwards to the WindowBabysitters singleton's FloatClick with the same activity and
     * argument.
     */
    fun floatClick(mActivity: Activity, arg: String) {
        WindowBabysitters.getInstance().FloatClick(mActivity, arg)
    }

    /**
     * Needs the application to exist, since every step uses getContext(). TuhDangEntry calls it
     * from onCreate before storing the orientation flag, so the first configuration reads whatever
     * value the flag holds at that point.
     */
    fun initvs(mContext: Context) {
        //本地存储
        PreferenceUtil.init(getContext())
        PagePutting.get().initialize()
        AutoSize.initCompatMultiProcess(getContext())
        AutoSize.checkAndInit(getContext())
        //是否让框架支持自定义 Fragment 的适配参数, 由于这个需求是比较少见的, 所以须要使用者手动开启
        //如果没有这个需求建议不开启
        AutoSizeConfig.getInstance()
            .setCustomFragment(true)
            .setAutoAdaptStrategy(DefaultAutoAdaptStrategy())
            .setExcludeFontScale(true)
            .setBaseOnWidth(gameScreenIsLandscape())
            .setScreenHeight(onScreenHeight())
            .setScreenWidth(onScreenWidth())
            .setDesignWidthInDp(onDesignWidth())
            .setDesignHeightInDp(onDesignHeight())
            .setOnAdaptListener(object : onAdaptListener {
                // Recomputes the sizes before every adaptation, since the flag or the screen may
                // have changed since initvs; restart() applies the new values.
                override fun onAdaptBefore(target: Any?, activity: Activity?) {
                    val screenHeight = onScreenHeight()
                    val screenWidth = onScreenWidth()
                    val designHeight = onDesignHeight()
                    val designWidth = onDesignWidth()
                    AutoSizeConfig.getInstance()
                        .setScreenWidth(screenWidth)
                        .setScreenHeight(screenHeight)
                        .setDesignWidthInDp(designWidth)
                        .setDesignHeightInDp(designHeight)
                        .setBaseOnWidth(gameScreenIsLandscape())
                        .restart()
                }

                override fun onAdaptAfter(target: Any?, activity: Activity?) {
                }

                // Repeats the same recomputation after a configuration change, first clearing the
                // vertical flag.
                override fun onConfigurationChanged(newConfig: Configuration?) {
                    AutoSizeConfig.getInstance().vertical = false
                    val screenHeight = onScreenHeight()
                    val screenWidth = onScreenWidth()
                    val designHeight = onDesignHeight()
                    val designWidth = onDesignWidth()
                    AutoSizeConfig.getInstance()
                        .setScreenWidth(screenWidth)
                        .setScreenHeight(screenHeight)
                        .setDesignWidthInDp(designWidth)
                        .setDesignHeightInDp(designHeight)
                        .setBaseOnWidth(gameScreenIsLandscape())
                        .restart()
                }
            })
            .unitsManager //是否支持 DP 单位, 默认为 true
            .setSupportDP(true) //是否支持 SP 单位, 默认为 true
            .setSupportSP(true)
        LitePal.initialize()
        Utils.getApp()
    }

    /**
     * Returns the longer screen side in landscape and the shorter in portrait. For a 1080 by 2340
     * screen, landscape gives 2340 and portrait gives 1080. The order of the two ScreenUtils
     * readings does not matter, because only their min and max are taken.
     */
    @JvmStatic
    fun onScreenWidth(): Int {
        val realWidth = ScreenUtils.getScreenHeight()
        val realHeight = ScreenUtils.getScreenWidth()
        return if (!gameScreenIsLandscape()) {
            (min(realWidth, realHeight))
        } else {
            (max(realWidth, realHeight))
        }
    }

    /**
     * Mirror of onScreenWidth: on the same 1080 by 2340 screen, landscape gives 1080 and portrait
     * gives 2340, so width and height always come from opposite sides.
     */
    @JvmStatic
    fun onScreenHeight(): Int {
        val realWidth = ScreenUtils.getScreenHeight()
        val realHeight = ScreenUtils.getScreenWidth()
        return if (!gameScreenIsLandscape()) {
            (max(realWidth, realHeight))
        } else {
            (min(realWidth, realHeight))
        }
    }

    /**
     * Design width in dp from two integer resources, chosen the same way as in onScreenWidth; if
     * they were 720 and 1280, landscape gives 1280 and portrait gives 720.
     */
    fun onDesignWidth(): Int {
        val displayWidth = getContext().resources.getInteger(R.integer.tuh_dang_screen_height)
        val displayHeight = getContext().resources.getInteger(R.integer.tuh_dang_screen_width)
        return if (!gameScreenIsLandscape()) {
            (min(displayWidth, displayHeight))
        } else {
            (max(displayWidth, displayHeight))
        }
    }

    /**
     * Counterpart of onDesignWidth that takes the other side, so with 720 and 1280, landscape
     * gives 720 and portrait gives 1280.
     */
    fun onDesignHeight(): Int {
        val displayWidth = getContext().resources.getInteger(R.integer.tuh_dang_screen_height)
        val displayHeight = getContext().resources.getInteger(R.integer.tuh_dang_screen_width)
        return if (!gameScreenIsLandscape()) {
            (max(displayWidth, displayHeight))
        } else {
            (min(displayHeight, displayWidth))
        }
    }
}
