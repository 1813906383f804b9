/*
 * Robolectric tests for three payment rules. Each test runs against a fresh BackendServer and a
 * host activity taken from PayJobsTest. The first checks which vouchers the voucher pop lists and
 * lets be picked, and that picking the same voucher again drops it. The second checks that no
 * update dialog appears when the server's version equals the one in resources. The third checks
 * how the native pay activity ends for an unknown mode and for an empty request. The voucher test
 * opens its pop twice on shared channel and order objects, so the second pop sees the first pop's
 * pick.
 */
package com.pelrovia.tukhaidang.sdk.commerce

import com.pelrovia.tukhaidang.sdk.core.find
import com.pelrovia.tukhaidang.sdk.core.waitFor
import android.app.Activity
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.ActivityUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.ConfirmPopupView
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.PayJobsTest.Companion.logIn
import com.pelrovia.tukhaidang.sdk.commerce.PayJobsTest.Companion.server
import com.pelrovia.tukhaidang.sdk.commerce.shop.pop.VouchersListPop
import com.pelrovia.tukhaidang.sdk.core.universal_model.deal_param.PlayingModel
import com.pelrovia.tukhaidang.sdk.extra.extra.ByAndroidPayingActivityLeiTing
import com.pelrovia.tukhaidang.sdk.extra.trade.model.AndroidTenderModelListItem
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stub.server.BackendServer

/**
 * The rules the pay and update jobs rest on: voucher choice, the version compare, the native
 * pay request.
 */
@RunWith(RobolectricTestRunner::class)
class PayRulesTest {

    /**
     * Host activity that the voucher pops and the pay intents are built on.
     */
    private lateinit var game: AppCompatActivity

    @Before
    fun setUp() {
        // Written into PayJobsTest's companion field, because the imported logIn and server read
        // that field; this way they act on the server started here.
        PayJobsTest.server = BackendServer.start()
        game = PayJobsTest.host()
    }

    /**
     * Builds one entry for the server's "vouchers" array. Its payType is always "bankpay", the
     * same as the channel built in the voucher test.
     */
    private fun voucher(name: String, id: String, money: String) = JsonObject().apply {
        addProperty("vname", name); addProperty("vouchersid", id); addProperty("vmoney", money)
        addProperty("payType", "bankpay")
    }

    @Test
    fun vouchersBelowTheAmountAreOfferedZeroOnesCannotBePickedAndAPickTappedAgainIsDropped() {
        logIn()
        // The assertion below shows the array already holds v1 and v2. v0 is worth zero, and v9's
        // "20000" equals the "20000" given to the order.
        server.data().getAsJsonArray("vouchers").apply {
            add(voucher("Giảm 0", "v0", "0"))
            add(voucher("Giảm hết", "v9", "20000"))
        }
        // isvouchers "1" on the channel; the pop writes the picked voucher back into this object's
        // mVouchers.
        val channel = Gson().fromJson("""{"payType":"bankpay","isvouchers":"1"}""", AndroidTenderModelListItem::class.java)
        val order = PlayingModel("gem60", "cp-1", "", "20000", "7", "Hùng", "r1", "60 vàng", "₫", "o-1", "s1", "", "", false)

        // Each call makes a new pop on the same channel and order, so a pick survives into the
        // next pop. It waits because the list fills only after the server answers.
        fun open(): ListView {
            val pop = VouchersListPop(game).apply { mItem = channel; mPlayingModel = order }
            XPopup.Builder(game).asCustom(pop).show()
            val list = pop.findViewById<ListView>(R.id.mListView)
            waitFor("vouchers") { list.adapter.count > 0 }
            return list
        }

        var list = open()
        // v9 is missing and v0 comes last. So the voucher whose value matches the order's 20000 is
        // not offered, and the zero one is listed after the others.
        assertEquals(listOf("v1", "v2", "v0"), (0 until list.adapter.count).map { (list.adapter.getItem(it) as com.pelrovia.tukhaidang.sdk.commerce.shop.pop.VouchersItem).id })
        // Position 2 is v0: the tap must leave mVouchers null.
        list.performItemClick(null, 2, 0)
        assertNull(channel.mVouchers)
        list.performItemClick(null, 1, 0)
        assertEquals("v2", channel.mVouchers?.id)

        // Second pop: v2, already picked, sits at position 1 again, and tapping it clears the
        // pick.
        list = open()
        list.performItemClick(null, 1, 0)
        assertNull(channel.mVouchers)
    }

    @Test
    fun updatePromptOnlyForAVersionAboveTheBuiltInOne() {
        // The server's update version is set equal to the built-in number, so no ConfirmPopupView
        // may show.
        val builtIn = game.getString(R.string.tuh_dang_july_sdk_update_num).toInt()
        server.data().getAsJsonObject("update").addProperty("version", builtIn)
        logIn()
        TuhDangScrip.updateEvent().showDialog()
        // Runs the posted main-thread work, so a dialog that was going to show would already be on
        // screen.
        ShadowLooper.idleMainLooper()
        assertNull(ActivityUtils.getTopActivity().window.decorView.find<ConfirmPopupView>())
    }

    @Test
    fun nativePayReadsTheOrderSentAsAStringAndAnUnknownModeEndsWithoutAResult() {
        // dataJson is a JSON string inside the request, not a nested object; mode "other" must
        // finish the activity with RESULT_CANCELED.
        val request = Gson().toJson(mapOf("payType" to "bankpay", "dataJson" to """{"mode":"other"}"""))
        val pay = Robolectric.buildActivity(
            ByAndroidPayingActivityLeiTing::class.java, ByAndroidPayingActivityLeiTing.createIntent(game, request)
        ).setup().get()
        assertTrue(pay.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).resultCode)

        // For a request of "{}", the result is OK. Its PayWebViewResult extra must be false; the
        // default of true makes the check fail if the extra is absent.
        val broken = Robolectric.buildActivity(
            ByAndroidPayingActivityLeiTing::class.java, ByAndroidPayingActivityLeiTing.createIntent(game, "{}")
        ).setup().get()
        assertEquals(Activity.RESULT_OK, shadowOf(broken).resultCode)
        assertFalse(shadowOf(broken).resultIntent.getBooleanExtra("PayWebViewResult", true))
    }
}
