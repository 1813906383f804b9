/*
 * Keeps the app language in currentLanguage, in practice either Traditional Chinese or US English.
 * It persists the language code under LANGUAGE_KEY and applies it through AppCompatDelegate
 * per-app locales. init must run once to restore the saved choice. toToggle then switches between
 * the two languages and either runs a callback or restarts the given activity in the new language.
 */
package com.pelrovia.tukhaidang.sdk.core.practical

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.core.os.LocaleListCompat
import com.blankj.utilcode.util.LanguageUtils
import com.blankj.utilcode.util.SPUtils
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip
import java.util.Locale

/**
 * 描述：语言切换工具
 *
 */
object LocalHelper {
    private var currentLanguage: Locale? = null

    const val LANGUAGE_KEY = "language"

    @JvmStatic
    fun chinaTag(): Locale {
        return Locale.TRADITIONAL_CHINESE
    }

    /**
     * vi-VN is not in the two-language lists, so if init receives it, the next toToggle switches
     * to English.
     */
    @JvmStatic
    fun viTag(): Locale {
        return Locale("vi", "VN")
    }


    @JvmStatic
    fun englishTag(): Locale {
        return Locale.US
    }


    /**
     * Does nothing when the language code is already zh; otherwise it caches, persists and applies
     * it. Only the language code is stored, not the region.
     */
    private fun toChina() {
        val language = chinaTag()

        if (currentLanguage?.language == language.language) {
            return
        }

        currentLanguage = language
        SPUtils.getInstance().put(LANGUAGE_KEY, language.language)
        Log.d(TAG, "toChina: language ${language.language}")

        Log.d(TAG, "toChina: currentLanguage ${currentLanguage?.language}")
        applyLocale(language)
    }

    private fun toEnglish() {
        val language = englishTag()

        if (currentLanguage?.language == language.language) {
            return
        }

        currentLanguage = language
        SPUtils.getInstance().put(LANGUAGE_KEY, language.language)
        Log.d(TAG, "toEnglish: language ${language.language}")

        Log.d(TAG, "toEnglish: currentLanguage ${currentLanguage?.language}")
        applyLocale(language)

    }

    /**
     * Falls back to the system language, or to US English if there is none, without persisting or
     * applying it. The result can therefore be a language that init would replace with English.
     */
    fun getCurrentLanguage(): Locale {
        if (currentLanguage == null) {
            currentLanguage =
                LanguageUtils.getSystemLanguage() ?: englishTag()
        }
        return currentLanguage!!
    }

    /**
     * 初始化语言
     */
    private var isInit = false

    /**
     * Runs only on the first call; later calls are ignored, even with a different lang. An
     * explicit lang is applied as given, without being persisted or checked against zh and en.
     */
    fun init(lang: Locale? = null) {
        if (isInit) {
            return
        }
        isInit = true

        lang?.let {
            currentLanguage = lang
            applyLocale(lang)
            return
        }
        val spUtils = SPUtils.getInstance()
        val language = spUtils.getString(LANGUAGE_KEY)
        // A stored zh or en picks Chinese or English. Anything else, including a missing value on
        // first start, falls back to the system language.
        currentLanguage =
            if (language == chinaTag().language) {
                chinaTag()
            } else if (language == englishTag().language) {
                englishTag()
            } else {
                (LanguageUtils.getSystemLanguage() ?: englishTag())
            }
        Log.d(TAG, "init: language ${currentLanguage?.language}")

        val languages = listOf(
            chinaTag().language, // zh 繁体
            englishTag().language
        )
        val position = languages.indexOf(
            currentLanguage?.language ?: ""
        )

        // Any language other than zh or en becomes English, e.g. a Vietnamese system language with
        // nothing saved.
        if (position == -1) {
            currentLanguage = englishTag()
        }
        currentLanguage?.let { applyLocale(it) }

    }

    fun languageContext(context: Context): Context {
        return ContextCompat.getContextForLanguage(context)
    }

    fun toToggle(activity: AppCompatActivity, call: (() -> Unit)? = null) {
        Log.d(TAG, "toToggle: language ${currentLanguage?.language}")

        val languages = listOf(
            chinaTag().language,
            englishTag().language
        )
        val position = languages.indexOf(
            currentLanguage?.language ?: ""
        )

        // Chinese or any unsupported language switches to English; English switches to Chinese.
        if (currentLanguage?.language == chinaTag().language || position == -1) {
            toEnglish()
        } else {
            toChina()
        }
        val config: Configuration? = TuhDangScrip.getContext().resources.configuration
        val oldLocale = config?.locale
        val newLocale = currentLanguage
        if (oldLocale != newLocale) {
            config?.setLocale(newLocale)
            val newConfiguration = Configuration(config)
            TuhDangScrip.getContext().createConfigurationContext(newConfiguration)
        }
        // Without a callback, the activity is restarted with its own intent and with transition
        // animations turned off, so it is rebuilt under the new locale.
        if (call != null) {
            call.invoke()
        } else {
            val intent = activity.intent
            activity.finish()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                activity.overrideActivityTransition(
                    android.app.Activity.OVERRIDE_TRANSITION_CLOSE, 0, 0
                )
            } else {
                activity.overridePendingTransition(0, 0)
            }
            activity.startActivity(intent)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                activity.overrideActivityTransition(
                    android.app.Activity.OVERRIDE_TRANSITION_OPEN, 0, 0
                )
            } else {
                activity.overridePendingTransition(0, 0)
            }
        }

    }

    /**
     * Passes only the language code, so the region is dropped: zh-TW is applied as "zh" and en-US
     * as "en".
     */
    private fun applyLocale(locale: Locale) {
        // 设置 App 的 Locale
        val formatted = LocaleListCompat.forLanguageTags(locale.language)
        AppCompatDelegate.setApplicationLocales(
            formatted
        )
    }

    private const val TAG = "LocalHelper"
}
