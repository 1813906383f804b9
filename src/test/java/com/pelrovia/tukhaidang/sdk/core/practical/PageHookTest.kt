/*
 * Tests that PageHookImpl delivers a broadcast action only to pages that listed it. Each test page
 * delegates PageHook to a PageHookImpl built with its own action list, registers itself through
 * withPage in onCreate and records each action it hears. toSendBroadcast delivers through the main
 * looper, so the tests idle that looper before checking.
 */
package com.pelrovia.tukhaidang.sdk.core.practical

import android.os.Bundle
import com.pelrovia.tukhaidang.sdk.core.theory.ui.activity.TheoryActivity
import com.pelrovia.tukhaidang.sdk.core.universal_model.TuhDangSaver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * A page that hooks "user_out_of_token" (as GivingActivity and ShopActivity do) hears it through
 * its own onPageHookAction; a page that did not list the action hears nothing. A page shown again
 * soon after it started stays open.
 */
@RunWith(RobolectricTestRunner::class)
class PageHookTest {

    /**
     * Open so that each subclass fixes the action list passed to its PageHookImpl.
     */
    open class Page(actions: List<String>) : TheoryActivity(), PageHook by PageHookImpl(actions) {
        val heard = mutableListOf<String>()

        override fun onCreate(savedInstanceState: Bundle?) {
            // The theme is set before super.onCreate, where the activity's own setup runs.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat)
            super.onCreate(savedInstanceState)
            // The page registers only after super.onCreate has finished.
            withPage(this)
        }

        /**
         * Records every action delivered, so the tests can check both what arrived and how many
         * times.
         */
        override fun onPageHookAction(action: String) {
            heard += action
            // Finishing on out-of-token lets the tests see the effect through isFinishing.
            if (action == TuhDangSaver.USER_OUT_OF_TOKEN) finish()
        }
    }

    class OutOfTokenPage : Page(listOf(TuhDangSaver.USER_OUT_OF_TOKEN))

    class PlainPage : Page(listOf())

    @Test
    fun outOfTokenReachesThePageThatListensForIt() {
        val hooked = Robolectric.buildActivity(OutOfTokenPage::class.java).setup().get()
        val plain = Robolectric.buildActivity(PlainPage::class.java).setup().get()

        PageHookImpl.toSendBroadcast(TuhDangSaver.USER_OUT_OF_TOKEN)
        /**
         * Delivery is posted to the main looper, so nothing is heard until it runs.
         */
        ShadowLooper.idleMainLooper()

        assertEquals(listOf(TuhDangSaver.USER_OUT_OF_TOKEN), hooked.heard)
        assertTrue(hooked.isFinishing)
        assertTrue(plain.heard.isEmpty())
        assertFalse(plain.isFinishing)
    }

    @Test
    fun aPageBackWithinASecondStaysOpen() {
        // Pausing and resuming without advancing the clock brings the page back at once; it must
        // not finish.
        val page = Robolectric.buildActivity(PlainPage::class.java).setup().pause().resume()
        ShadowLooper.idleMainLooper()
        assertFalse(page.get().isFinishing)
    }
}
