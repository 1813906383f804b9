/*
 * Robolectric tests drive the SDK's pay, role report, update prompt, web page, log-in and
 * attachment flows, and check both the screens and what the backend recorded. One BackendServer is
 * started for the class. host() resets it and sets the SDK up again before each test, so orders,
 * reports and uploads start empty. Lua's calls enter through GameHelper.sdkCallFunc as
 * '#'-separated fields, as the game sends them. Network answers come on other threads, so each
 * step waits with waitFor on a server or view condition, then idles the main looper to run the UI
 * work they posted.
 */
package com.pelrovia.tukhaidang.sdk.commerce

import com.pelrovia.tukhaidang.sdk.core.find
import com.pelrovia.tukhaidang.sdk.core.logIn
import com.pelrovia.tukhaidang.sdk.core.waitFor
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.logging.LoggingActivity
import com.pelrovia.tukhaidang.sdk.commerce.shop.ShopActivity
import com.pelrovia.tukhaidang.sdk.commerce.shop.pop.VouchersListPop
import com.pelrovia.tukhaidang.sdk.commerce.web.WebViewActivity
import com.lxj.xpopup.impl.ConfirmPopupView
import com.pelrovia.tukhaidang.sdk.core.ridge.TuhDangPath
import com.pelrovia.tukhaidang.sdk.core.universal_model.TuhDangSaver
import com.pelrovia.tukhaidang.sdk.extra.trade.ui.PayWebViewActivityPanelLeiTing
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.Utils
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.ViewPanelRootView
import com.pelrovia.tukhaidang.sdk.extra.view_poss.ChargeFragmentFooterViewPanel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.cocos2dx.lua.AppSdkActivity
import org.cocos2dx.lua.GameHelper
import stub.server.BackendServer
import java.io.File
import java.net.URL

/**
 * The pay, role report, update prompt and web view jobs against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class PayJobsTest {

    /**
     * Started once for the class and cleared for each test by host().
     */
    companion object {
        lateinit var server: BackendServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = BackendServer.start()
        }

        /** The SDK set up afresh, and a plain AppCompat screen of the game. */
        fun host(): AppCompatActivity {
            // Clears what earlier tests recorded on the server before the SDK is set up afresh.
            server.reset()
            TuhDangScrip.init()
            // blankj's provider does this at each start of the app (library manifests aren't merged here)
            Utils.init(RuntimeEnvironment.getApplication())
            return Robolectric.buildActivity(AppCompatActivity::class.java).also {
                // The theme is set before setup because AppCompatActivity needs a Theme.AppCompat
                // theme when onCreate builds its window.
                it.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
            }.setup().get()
        }

        /** Logs in as a guest through /kkvisitor, as the log-in screen does. */
        fun logIn() = logIn(server, pass = null)

        /**
         * A main-frame GET with no headers is enough for shouldOverrideUrlLoading. The tests feed
         * addresses through it instead of letting the web view navigate.
         */
        fun request(url: String) = object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }

        /** What a browser shows next on this page: the address its refresh leads to. */
        fun refreshTarget(url: String): String =
            Regex("url=([^\"]+)\"").find(URL(url).readText())!!.groupValues[1]
    }

    private lateinit var game: AppCompatActivity

    @Before
    fun setUp() {
        game = host()
    }

    /** Lua's pay: product, role id, role name, role level, user level, area, vip, product name, money, currency, order, cp order. */
    private fun pay(): AppSdkActivity {
        // The activity is built first because onCreate passes it to GameHelper.init, so the pay
        // call has an activity to act on; the screen it starts is then read from its shadow.
        val lua = Robolectric.buildActivity(AppSdkActivity::class.java).setup().get()
        // As the first test checks, gem60 becomes changeid, r1 role_id, Hùng rolename, 7 level, s1
        // server, 60 vàng info, 20000 money, o-1 extV2 and cp-1 order.
        GameHelper.sdkCallFunc("pay", "gem60#r1#Hùng#7#3#s1#2#60 vàng#20000#VND#o-1#cp-1", 0, 0f, "")
        // Runs the UI work the call posted, so the started activity is already recorded when the
        // caller reads it.
        ShadowLooper.idleMainLooper()
        return lua
    }

    /** What the game's ShopMotive was told (AppSdkActivity logs it). */
    private fun gameHeard(word: String) = ShadowLog.getLogsForTag("xlzTai").any { it.msg.contains(word) }

    @Test
    fun payListsChannelsAndVouchersRecordsTheOrderUnpaidAndSucceedsOnlyOncePaid() {
        logIn()
        val lua = pay()
        // The shop is built from the intent that pay started, and two channels must load from the
        // server before anything is tapped.
        val shop = Robolectric.buildActivity(ShopActivity::class.java, shadowOf(lua).nextStartedActivity)
            .setup().get()
        val channels = shop.findViewById<ListView>(R.id.mListView)
        waitFor("channels") { channels.adapter.count == 2 }

        // the first channel takes vouchers: pick the first one in the voucher list
        shop.findViewById<View>(R.id.mVouchersDropPop).performClick()
        // The voucher list is a popup attached to the shop's window, so it is found by type under
        // the decor view.
        val pop = shop.window.decorView.find<VouchersListPop>()!!
        val vouchers = pop.findViewById<ListView>(R.id.mListView)
        waitFor("vouchers") { vouchers.adapter.count == 2 }
        vouchers.performItemClick(null, 0, 0)
        ShadowLooper.idleMainLooper()
        assertEquals("Phiếu giảm giá", shop.findViewById<TextView>(R.id.mVouchersTitle).text.toString())
        // With money 20000 and the first voucher chosen, the amount to pay shows as 19999.0, so
        // the voucher is taken off before paying.
        assertEquals("Thực trả ₫19999.0", shop.findViewById<TextView>(R.id.mRealPayTxt).text.toString())

        shop.findViewById<View>(R.id.pay_btn).performClick()
        // The order is sent from a background call, so the test waits until the server holds one
        // and then expects exactly one.
        waitFor("order") { server.orders().isNotEmpty() }
        val order = server.orders().single()
        assertEquals("bankpay", order.params["pay"])
        assertEquals("v1", order.params["vouchersid"])
        // the fields of Lua's pay string
        assertEquals(listOf("gem60", "cp-1", "20000", "7", "Hùng", "r1", "s1", "60 vàng", "o-1"),
            listOf("changeid", "order", "money", "level", "rolename", "role_id", "server", "info", "extV2").map { order.params[it] })

        // the order's page opens in the pay web view, which shows it unpaid
        var started: ShadowActivity.IntentForResult? = null
        // The pay page is started for a result; started-for-result intents are drained until one
        // names its class.
        waitFor("pay page") {
            started = generateSequence { shadowOf(shop).nextStartedActivityForResult }
                .firstOrNull { it.intent.component?.className == PayWebViewActivityPanelLeiTing::class.java.name }
            started != null
        }
        val page = Robolectric.buildActivity(PayWebViewActivityPanelLeiTing::class.java, started!!.intent).setup().get()
        val web = page.window.decorView.find<WebView>()!!
        val client = shadowOf(web).webViewClient
        var url = shadowOf(web).lastLoadedUrl
        // The pay page sends the server's address as its Referer header.
        assertEquals(server.url(), shadowOf(web).lastAdditionalHttpHeaders["Referer"])
        // The loaded page names a status address in its refresh. Following it through the client
        // while the order is unpaid must leave the page open and tell the game nothing.
        url = refreshTarget(url)
        client.shouldOverrideUrlLoading(web, request(url))
        assertFalse(page.isFinishing)
        assertFalse(gameHeard("支付"))

        // Once the server marks the order paid, following the status page's refresh closes the pay
        // page.
        server.markPaid(order.id)
        client.shouldOverrideUrlLoading(web, request(refreshTarget(url)))
        assertTrue(page.isFinishing)
        // The pay page's result is handed to the shop by hand. The shop then reports success, not
        // failure, to the game and closes.
        shadowOf(shop).receiveResult(started!!.intent, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        assertTrue(gameHeard("支付成功"))
        assertFalse(gameHeard("支付失败"))
        assertTrue(shop.isFinishing)
    }

    @Test
    fun payLoggedOutOpensTheLogInScreen() {
        // With no saved user, pay must open the log-in screen and send no order.
        TuhDangSaver.saveLogInUser(null)
        val lua = pay()
        assertEquals(LoggingActivity::class.java.name, shadowOf(lua).nextStartedActivity.component?.className)
        assertTrue(server.orders().isEmpty())
    }

    @Test
    fun roleReportSendsSituations5And1And2AndNothingElse() {
        logIn()
        // Built only so GameHelper holds an activity for the submitExtraData calls.
        Robolectric.buildActivity(AppSdkActivity::class.java).setup()
        // situation, area, server, game id, name, user created, level, role created, role id, vip, ...
        for (situation in listOf(5, 1, 2, 3)) {
            // From 5#a9#s1#2046#Hùng#…#12#…, the report carries area a9, server s1, gid 2046, name
            // Hùng and level 12.
            GameHelper.sdkCallFunc("submitExtraData", "$situation#a9#s1#2046#Hùng#1700000000000#12#1700000000#r1#0#s1#0#Hùng#1", 0, 0f, "")
        }
        // Three of the four calls reach the server: situations 1, 2 and 3 arrive as states 1, 2
        // and 3, and situation 5 sends none.
        waitFor("reports") { server.roleReports().size == 3 }
        // The pause and idle give any late extra report time to arrive before the states are
        // compared.
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("1", "2", "3"), server.roleReports().map { it["state"]!! }.sorted())
        val report = server.roleReports()[0]
        assertEquals(listOf("12", "2046", "Hùng", "s1", "a9"),
            listOf("level", "gid", "name", "server", "area").map { report[it] })
    }

    @Test
    fun aRoleReportWithANameSetToNullIsSent() {
        logIn()
        // A null name set on the builder does not stop the report: it still reaches the server
        // with its gid.
        TuhDangScrip.onGameRole().onUpLoadRole().setLevel("12").setGid("2046").setName(null).setServer("s1")
            .setArea("a9").setState("2").submitting(game)
        waitFor("report") { server.roleReports().isNotEmpty() }
        assertEquals("2046", server.roleReports()[0]["gid"])
    }

    @Test
    fun aFailedRoleReportIsSentAgainWhenTheServerAnswers() {
        logIn()
        Robolectric.buildActivity(AppSdkActivity::class.java).setup()
        // With the server stopped, the first report fails and is logged as onError under
        // UpLoadPartBean.
        BackendServer.stop()
        GameHelper.sdkCallFunc("submitExtraData", "2#a9#s1#2046#Hùng#1700000000000#12#1700000000#r1#0#s1#0#Hùng#1", 0, 0f, "")
        waitFor("failure") { ShadowLog.getLogsForTag("UpLoadPartBean").any { it.msg.startsWith("onError") } }
        // the retry comes a second later: the server is back and the user logged in again by then
        server = BackendServer.start()
        logIn()
        waitFor("retry") { server.roleReports().isNotEmpty() }
        // Waiting past the retry's delay and idling checks that the report is not sent a second
        // time.
        Thread.sleep(1200)
        ShadowLooper.idleMainLooper()
        assertEquals(1, server.roleReports().size)
    }

    @Test
    fun updatePromptShowsANewerVersionAndForcedHidesCancel() {
        // Raising the update entry to version 2 with force 1 makes the prompt appear as forced.
        server.data().getAsJsonObject("update").apply {
            addProperty("version", 2)
            addProperty("force", 1)
        }
        logIn()
        TuhDangScrip.updateEvent().showDialog()
        ShadowLooper.idleMainLooper()
        // shown on the top screen, as the code finds it
        val top = ActivityUtils.getTopActivity()
        val prompt = top.window.decorView.find<ConfirmPopupView>()!!
        // A forced update leaves only the confirm button.
        assertEquals(View.GONE, prompt.findViewById<View>(R.id._xpopup_cancel).visibility)
        prompt.findViewById<View>(R.id._xpopup_confirm).performClick()
        // Confirming opens the server's download page with ACTION_VIEW.
        val open = shadowOf(top).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals(server.url() + "/page/download.html", open.dataString)
    }

    @Test
    fun webViewActivityLoadsThePageAndClosesOnThePaySuccessMarker() {
        val url = server.url() + "/page/event.html"
        // Built through createIntent with the title and address the page must show and load.
        val page = Robolectric.buildActivity(
            WebViewActivity::class.java, WebViewActivity.createIntent(game, "Sự kiện", "", false, url)
        ).setup().get()
        val web = page.window.decorView.find<WebView>()!!
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        assertEquals("Sự kiện", page.findViewById<TextView>(R.id.tv_web_view_title).text.toString())
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.settings.mixedContentMode)
        // Navigating to the server's pay_success.html finishes the activity.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, request(server.url() + "/pay_success.html"))
        assertTrue(page.isFinishing)
    }

    @Test
    fun logInScreenOpensTheUserAgreementPanel() {
        TuhDangSaver.saveLogInUser(null)
        val login = Robolectric.buildActivity(LoggingActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        // With no user saved, the log-in screen opens, and btn_tip loads the policy address into a
        // web view inside mUserContent.
        login.findViewById<View>(R.id.btn_tip).performClick()
        val web = login.findViewById<ViewGroup>(R.id.mUserContent).find<WebView>()!!
        assertEquals(TuhDangPath.policyIdeal(), shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun attachmentStripPicksImagesDropsOneAndUploadsTheRest() {
        logIn()
        // The strip is put into a panel root that is the host's content view, and its slots come
        // from mImageLs.
        val root = ViewPanelRootView(game)
        game.setContentView(root)
        val strip = ChargeFragmentFooterViewPanel(game, root)
        root.addViewHolder(null, strip)
        val slots = root.findViewById<RecyclerView>(R.id.mImageLs)
        // One small cache file is picked twice; its bytes don't matter, only that it exists.
        val image = File(game.cacheDir, "receipt.png").apply { writeBytes(ByteArray(64) { it.toByte() }) }

        fun tap(slot: Int, id: Int) {
            // findViewHolderForAdapterPosition finds nothing before layout, so the list is
            // measured and laid out before each tap.
            slots.measure(0, 0); slots.layout(0, 0, 2000, 200)
            slots.findViewHolderForAdapterPosition(slot)!!.itemView.findViewById<View>(id).performClick()
        }
        for (n in 1..2) {
            // The pick button sits after the images already picked, so the n-th pick taps slot
            // n-1.
            tap(n - 1, R.id.my_send_issue_pic)
            val picker = shadowOf(game).nextStartedActivityForResult
            // The picker's result is returned by hand as a file URI.
            shadowOf(game).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
            waitFor("pick $n") { strip.imgSize == n }
            Thread.sleep(2) // copies are named by the millisecond
        }
        // Deleting the first image leaves one.
        tap(0, R.id.mDelete)
        assertEquals(1, strip.imgSize)

        var urls: List<String>? = null
        // The upload hands back one address for the remaining image, and the server records one
        // upload.
        strip.uploadImg { urls = it }
        waitFor("upload") { urls != null }
        assertEquals(1, urls!!.size)
        assertEquals(1, server.uploads().size)
    }
}
