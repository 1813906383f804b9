/*
 * Checks that a language stored under LANGUAGE_KEY wins over the system locale when LocalHelper
 * initialises. LocalHelper keeps isInit and currentLanguage in static fields, so the test reads
 * both by reflection when it is built and writes them back in tearDown, together with the app
 * locales and the stored key, so that other tests start from the same state.
 */
package com.pelrovia.tukhaidang.sdk.core.practical

import androidx.appcompat.app.AppCompatDelegate
import com.blankj.utilcode.util.SPUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The language the player chose is the one a new start applies, whatever the system's. */
@RunWith(RobolectricTestRunner::class)
class LocalHelperTest {
    private val state = listOf("isInit", "currentLanguage")
        .map { LocalHelper::class.java.getDeclaredField(it).apply { isAccessible = true } }
    /**
     * Taken when the instance is built, before the test body changes anything.
     */
    private val before = state.map { it.get(null) }
    private val locales = AppCompatDelegate.getApplicationLocales()

    @After
    fun tearDown() {
        state.zip(before).forEach { (field, value) -> field.set(null, value) }
        AppCompatDelegate.setApplicationLocales(locales)
        SPUtils.getInstance().remove(LocalHelper.LANGUAGE_KEY)
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    fun englishChosenEarlierStaysOnAChineseSystem() {
        // Only the language part of the English tag is stored.
        SPUtils.getInstance().put(LocalHelper.LANGUAGE_KEY, LocalHelper.englishTag().language)
        state[0].set(null, false) // a new start
        LocalHelper.init()
        assertEquals("en", LocalHelper.getCurrentLanguage().language)
    }
}
