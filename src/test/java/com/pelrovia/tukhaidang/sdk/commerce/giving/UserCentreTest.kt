/*
 * Robolectric tests that drive the user centre (GivingActivity) through its screens against one
 * BackendServer shared by the class. The server is reset before each test, and the SDK is set up
 * fresh and logged out. Each test logs in as it needs, fetches the menu config, and enters the
 * centre from the game activity. started() then builds the GivingActivity from the intent the game
 * started. Helpers find tabs, list rows and pops, and they wait on asynchronous loads through
 * waitFor and settle. Assertions check both the screens and the requests and account data the
 * server recorded.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving

import com.pelrovia.tukhaidang.sdk.core.click
import com.pelrovia.tukhaidang.sdk.core.find
import com.pelrovia.tukhaidang.sdk.core.freshToasts
import com.pelrovia.tukhaidang.sdk.core.logIn
import com.pelrovia.tukhaidang.sdk.core.menuConfig
import com.pelrovia.tukhaidang.sdk.core.page
import com.pelrovia.tukhaidang.sdk.core.settle
import com.pelrovia.tukhaidang.sdk.core.waitFor
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ClipboardUtils
import com.google.gson.JsonParser
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.web.WebViewActivity
import com.linecorp.linesdk.auth.LineAuthenticationActivity
import com.bin.david.form.core.SmartTable
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.profile.sys_msg.SysMsgFragmentTheoretic
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.profile.password_setting.PasswordSettingFragmentLeiTing
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.profile.account_setting.AccountSettingPop
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.profile.account_setting.AccountSettingFragmentLeiTing
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.profile.account_band.AccountBandWithMobileDialog
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.profile.account_band.AccountBandSettingFragment
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.charge.StoreExChangeV2Fragment
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.bag.GivingBagFragment
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.bag.GivingPop
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.charge.ChargeFragmentDesPop
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.charge.ChargeFragmentTheoretic
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.charge.NumberInputPop
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.charge.MoneyInputFilter
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.GivingFragment
import com.scwang.smart.refresh.layout.constant.RefreshState
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.pow
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.profile.ProfileFragmentLeiTing
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.ServiceV2FragmentTheoretic
import com.pelrovia.tukhaidang.sdk.core.element.bottom_bar.BottomBar
import com.pelrovia.tukhaidang.sdk.core.practical.PreferenceUtil
import com.pelrovia.tukhaidang.sdk.core.practical.http.HttpUtils
import com.pelrovia.tukhaidang.sdk.core.universal_model.TuhDangSaver
import com.pelrovia.tukhaidang.sdk.extra.utils.rx_timer.RxTimer
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.cocos2dx.lua.AppSdkActivity
import org.cocos2dx.lua.LuaStandIn
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stub.server.BackendServer

/**
 * The user centre's jobs against the backend stand-in, driven through its screens.
 */
@RunWith(RobolectricTestRunner::class)
class UserCentreTest {

    /**
     * One server per class, started before any test; setUp resets its data, so changes a test
     * makes (deploy config, pageSize, messages) do not carry over.
     */
    companion object {
        lateinit var server: BackendServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = BackendServer.start()
        }
    }

    /**
     * The game activity the SDK entries start from; the centre's intent is read from its shadow.
     */
    private lateinit var game: AppSdkActivity

    @Before
    fun setUp() {
        // Call records are cleared before the activity exists, so the switch-account test can
        // count its single logout call to Lua from zero.
        server.reset()
        LuaStandIn.clear()
        // Preferences are initialised before the activity and TuhDangScrip.init. exitLogin leaves
        // each test logged out, which the logged-out test relies on.
        PreferenceUtil.init(RuntimeEnvironment.getApplication())
        game = Robolectric.buildActivity(AppSdkActivity::class.java).setup().get()
        TuhDangScrip.init()
        TuhDangSaver.exitLogin()
        // toasts less than 2 s apart are dropped: start each test afresh
        freshToasts()
    }

    /** The SDK's 15 s poll outlives the test: stop it, so it does not tick into the next one. */
    @After
    fun tearDown() = RxTimer.getInstance().cancel()

    /**
     * A 1x1 bitmap is enough: drawing only advances animations, and no pixel is ever read.
     */
    private val canvas = Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))

    /** Draws the screen once: view animations (the drawer's slide) move on draws. */
    private fun frame(activity: Activity) = activity.window.decorView.draw(canvas)

    /**
     * The last account the server holds; tests read its name, pass, phone and third bindings after
     * the centre changes them.
     */
    private fun account() = server.accounts().last()

    /**
     * The intent is declared non-null, so this throws if the game started nothing. settle lets the
     * first page load before the test goes on.
     */
    private fun started(): GivingActivity {
        val intent: Intent = shadowOf(game).nextStartedActivity
        return Robolectric.buildActivity(GivingActivity::class.java, intent).setup().get().also { settle() }
    }

    private fun AppCompatActivity.decor(): View = window.decorView

    private fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    /**
     * In each tab, child 0 holds the icon group, whose child 1 is the unread dot, and child 1 is
     * the title.
     */
    private fun tabs(bar: BottomBar) = (0 until bar.childCount).map { bar.getChildAt(it) as ViewGroup }

    /**
     * Unlike row, this asserts that the holder exists now and does not wait.
     */
    private fun bound(list: RecyclerView, position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * Waits for the holder to be bound; it does not scroll, so the position must already be on
     * screen.
     */
    private fun RecyclerView.row(position: Int): View {
        waitFor("row $position") { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun drawerShowsTheConfiguredTabsInOrderWithUnreadDotsAndClosesTheCentre() {
        logIn(server)
        // Four button ids with id 2 hidden, so three tabs are expected, in the listed order 4, 1,
        // 3.
        server.data().getAsJsonObject("deploy").add("buttonConfigLs", JsonParser.parseString(
            """[{"id":4,"isHide":0},{"id":2,"isHide":1},{"id":1,"isHide":0},{"id":3,"isHide":0}]"""))
        // Fetched after the data change, so the centre is built from this list.
        menuConfig()
        // the float icon's user-centre entry opens the profile page
        TuhDangScrip.floatClick(game, "")
        val giving = started()
        val bar = giving.findViewById<BottomBar>(R.id.mBottomBar)
        val titles = tabs(bar).map { (it.getChildAt(1) as TextView).text.toString() }
        assertEquals(listOf("Cá nhân", "Quà tặng", "Nạp tiền"), titles)
        // The profile page opened by the float icon is on the first tab.
        assertEquals(0, bar.currentItemPosition)
        // /kkmenuRe: two system messages unread (page 4), nothing for the others
        val dots = tabs(bar).map { (it.getChildAt(0) as ViewGroup).getChildAt(1).visibility == View.VISIBLE }
        assertEquals(listOf(true, false, false), dots)

        // The third tab, reached by tapping it, becomes the current item.
        tabs(bar)[2].performClick()
        settle()
        assertEquals(2, bar.currentItemPosition)

        // the drawer slides in on resume; its close icon slides it out, which ends the centre
        val drawer = giving.findViewById<DrawerLayout>(R.id.mRootContainer)
        // The drawer's open state moves only as frames are drawn, so every poll draws once.
        waitFor("open") { frame(giving); drawer.isDrawerOpen(GravityCompat.START) }
        giving.findViewById<View>(R.id.mCloseBackIcon).performClick()
        waitFor("closed") { frame(giving); giving.isFinishing }
    }

    @Test
    fun loggedOutTheCentreOffersOnlyTheServicePage() {
        menuConfig()
        GivingActivity.entryService(game)
        val giving = started()
        // Logged out, only one tab is built, and the bar's frame is hidden.
        assertEquals(1, giving.findViewById<BottomBar>(R.id.mBottomBar).childCount)
        assertEquals(View.GONE, giving.findViewById<View>(R.id.mBottomBarFrame).visibility)
        assertTrue(giving.page<ServiceV2FragmentTheoretic>() != null)
    }

    @Test
    fun giftBagsListClaimACodeAndCopyIt() {
        logIn(server)
        menuConfig()
        GivingActivity.entry(game)
        val giving = started()
        val bag = giving.page<GivingBagFragment>()!!
        val list = bag.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        // Two gifts are loaded, but row 0 of the list is the header, so the first gift is row 1.
        waitFor("gifts") { bag.mData.size == 2 }
        // row 0 is the banner header
        val row = list.row(1)
        assertEquals("Quà tân thủ", row.findViewById<TextView>(R.id.cs_gb_item_title).text.toString())

        row.findViewById<View>(R.id.cs_gb_item_get).performClick()
        val pop = giving.decor().find<GivingPop>()!!
        // The pop shows first; its methods text is filled only after the /kkpack reply, so the
        // wait covers both.
        waitFor("code") { server.lastRequest("/kkpack") != null && pop.findViewById<TextView>(R.id.cs_gb_dia_methods).text.isNotEmpty() }
        assertEquals("g1", server.lastRequest("/kkpack")!!["id"])
        // The same button id inside the pop copies the claimed code. Its text changes to the copy
        // label with the code, and a copy toast shows.
        pop.findViewById<View>(R.id.cs_gb_item_get).performClick()
        val code = ClipboardUtils.getText().toString()
        assertTrue(code.length == 10)
        assertEquals("Sao chép mã: $code", pop.findViewById<TextView>(R.id.cs_gb_item_get).text.toString())
        assertEquals(game.getString(R.string.tuh_dang_july_copy), lastToast())

        // the banner's first page is a "webview" link: it opens in the SDK's web view
        pop.dismiss()
        // The header must first show its banner, then frames are drawn until the banner's page
        // image is laid out.
        waitFor("banner") { bound(list, 0).findViewById<View>(R.id.mBanner).visibility == View.VISIBLE }
        waitFor("banner page") { frame(giving); bound(list, 0).find<ImageView>() != null }
        bound(list, 0).find<ImageView>()!!.performClick()
        assertEquals(WebViewActivity::class.java.name, shadowOf(giving).nextStartedActivity.component?.className)
    }

    // ---- recharge

    /** The recharge tab of the centre, its history asked for. */
    private fun recharge(before: () -> Unit = {}): GivingActivity {
        logIn(server)
        before()
        menuConfig()
        GivingActivity.entry(game)
        val giving = started()
        tabs(giving.findViewById(R.id.mBottomBar))[2].performClick()
        waitFor("history") { server.lastRequest("/kktranPayList") != null }
        settle()
        return giving
    }

    /** A new request: its items loaded and the description read. */
    private fun newRequest(giving: GivingActivity): ChargeFragmentTheoretic {
        // The apply button opens the charge page. Its description pop must be dismissed with
        // read_over before taps reach the item list.
        giving.page<StoreExChangeV2Fragment>()!!.click(R.id.main_apply_order)
        val charge = giving.page<ChargeFragmentTheoretic>()!!
        waitFor("items") { charge.mData.isNotEmpty() }
        settle()
        giving.decor().find<ChargeFragmentDesPop>()!!.findViewById<View>(R.id.read_over).performClick()
        return charge
    }

    private fun ChargeFragmentTheoretic.item(i: Int) = requireView().findViewById<RecyclerView>(R.id.mRecyclerView).row(i)

    private fun ChargeFragmentTheoretic.text(i: Int, id: Int) = item(i).findViewById<TextView>(id).text.toString()

    /**
     * With no id, the whole row is tapped, which picks or unpicks the item.
     */
    private fun ChargeFragmentTheoretic.tap(i: Int, id: Int? = null) {
        (if (id == null) item(i) else item(i).findViewById(id)).performClick()
        settle()
    }

    /**
     * Returns 0 while the table has no column yet, so waits on rows() can poll before the table
     * fills.
     */
    private fun StoreExChangeV2Fragment.rows() = requireView().find<SmartTable<*>>()!!.columns.firstOrNull()?.datas?.size ?: 0

    @Test
    fun rechargeNewRequestReachesTheServerAndTheHistoryShowsIt() {
        val giving = recharge()
        val charge = newRequest(giving)
        // the first item comes picked; one more of it
        charge.tap(0, R.id.add_num)
        assertEquals("2", charge.text(0, R.id.num_text))
        charge.click(R.id.mHandOver)
        waitFor("request") { server.recharges().isNotEmpty() }
        val request = server.recharges().single()
        // The part of pay_id after the colon is the count just set. No picture was added, so pic
        // is empty.
        assertEquals(listOf("1", "101:2", ""), listOf(request["transfer_id"], request["pay_id"], request["pic"]))
        waitFor("sent") { lastToast() == game.getString(R.string.tuh_dang_send_success) }
        // back on the history, which asks again and lists it
        val history = giving.page<StoreExChangeV2Fragment>()!!
        // Sending pops the charge page and the history loads again; the wait needs both before the
        // table shows one row.
        waitFor("history row") { giving.page<ChargeFragmentTheoretic>() == null && history.rows() == 1 }
    }

    @Test
    fun rechargeWithNothingChosenToastsAndSendsNothing() {
        val charge = newRequest(recharge())
        // a tap on the picked item unpicks it
        charge.tap(0)
        assertEquals("0", charge.text(0, R.id.num_text))
        charge.click(R.id.mHandOver)
        assertEquals(game.getString(R.string.tuh_dang_game_leve), lastToast())
        // settle lets any queued send run before the check that no /kkpayAddNew arrived.
        settle()
        assertNull(server.lastRequest("/kkpayAddNew"))
    }

    // ---- profile, account settings, password, binding, messages

    /** The centre on its profile page, the profile loaded. */
    private fun profile(pass: String? = "matkhau1"): ProfileFragmentLeiTing {
        logIn(server, pass)
        menuConfig()
        TuhDangScrip.floatClick(game, "")
        val profile = started().page<ProfileFragmentLeiTing>()!!
        waitFor("profile") { profile.mList.size == 5 }
        settle()
        return profile
    }

    /** Taps the profile row with this server id. */
    private fun ProfileFragmentLeiTing.row(id: String) {
        val list = requireView().findViewById<ListView>(R.id.mListView)
        list.performItemClick(null, list.headerViewsCount + mList.indexOfFirst { it.id == id }, 0)
        settle()
    }

    private fun Fragment.edit(id: Int, text: String) = requireView().findViewById<EditText>(id).setText(text)

    @Test
    fun profileShowsTheUserAndSwitchingAccountLogsOutOnce() {
        val profile = profile()
        val v = profile.requireView()
        assertEquals("hung", v.findViewById<TextView>(R.id.mInfoUserName).text.toString())
        assertEquals(account().uid, v.findViewById<TextView>(R.id.mInfoUserAccount).text.toString())
        // A new account has a zero balance, shown with two decimals and the currency.
        assertEquals("Số dư: 0.00VND", v.findViewById<TextView>(R.id.mInfoWage).text.toString())

        v.findViewById<View>(R.id.mAccountSwitch).performClick()
        settle()
        assertTrue(TuhDangSaver.isLoginOut())
        assertTrue(profile.requireActivity().isFinishing)
        // Exactly one logout call may reach Lua; a second call fails the test.
        assertEquals(1, LuaStandIn.calls().count { it.cmd == "sdk_back_login_out" })
    }

    @Test
    fun accountSettingsChangeTheLogInName() {
        val profile = profile()
        // With a password, row "1" opens the account setting page; without one, the same row shows
        // AccountSettingPop instead, as the next test shows.
        profile.row("1")
        val setting = profile.requireActivity().let { (it as AppCompatActivity).page<AccountSettingFragmentLeiTing>()!! }
        // The keep button shows only once the password info is loaded.
        waitFor("password info") { setting.requireView().findViewById<View>(R.id.keep).visibility == View.VISIBLE }
        assertEquals("hung", setting.requireView().findViewById<TextView>(R.id.mAccountPri).text.toString())
        setting.edit(R.id.account_setting_input_account_new, "hung2")
        setting.edit(R.id.account_setting_pass_word, "matkhau1")
        setting.click(R.id.keep)
        waitFor("renamed") { account().name == "hung2" && lastToast() == game.getString(R.string.tuh_dang_account_setting_succeed) }
        // On success the setting page is removed or already gone.
        assertTrue(setting.isRemoving || !setting.isAdded)
        // the profile shows and asks again: that must reach the server before the next test resets it (a 400 logs out)
        waitFor("profile asked again") { server.requests().count { it.path == "/kkuserMainList" } >= 2 }
    }

    /** The password page, loaded: its title says set or reset; the new password typed twice. */
    private fun passwordPage(giving: AppCompatActivity, title: Int, newPw: String): PasswordSettingFragmentLeiTing {
        val password = giving.page<PasswordSettingFragmentLeiTing>()!!
        waitFor("password page") { password.requireView().findViewById<View>(R.id.keep).visibility == View.VISIBLE }
        assertEquals(game.getString(title), password.requireView().findViewById<TextView>(R.id.mTitle).text.toString())
        password.edit(R.id.password_setting_new_pw, newPw)
        password.edit(R.id.password_setting_confirm_pw, newPw)
        return password
    }

    @Test
    fun withoutAPasswordTheNameNeedsOneFirstAndSettingItLogsOut() {
        val profile = profile(pass = null)
        val giving = profile.requireActivity() as AppCompatActivity
        profile.row("1")
        waitFor("pop") { giving.decor().find<AccountSettingPop>() != null }
        giving.decor().find<AccountSettingPop>()!!.findViewById<View>(R.id.tips_pw).performClick()
        settle()
        val password = passwordPage(giving, R.string.tuh_dang_pw_set, "matkhau9")
        // When a first password is set, the old-password field is hidden.
        assertEquals(View.GONE, password.requireView().findViewById<View>(R.id.password_setting_primary_pw_frame).visibility)
        password.click(R.id.keep)
        waitFor("password set, logged out") { account().pass == "matkhau9" && TuhDangSaver.isLoginOut() }
        // Setting the password logs out, and the next login type is auth_login.
        assertEquals("auth_login", TuhDangScrip.userEvent().mLoginType)
        assertTrue(giving.isFinishing)
    }

    @Test
    fun passwordResetNeedsTheOldOneAndLogsOut() {
        val profile = profile()
        profile.row("2")
        val giving = profile.requireActivity() as AppCompatActivity
        val password = passwordPage(giving, R.string.tuh_dang_pw_reset, "matkhau2")
        password.click(R.id.keep)
        // no old password: nothing is sent
        assertEquals(game.getString(R.string.tuh_dang_pwd_setting_input_pri_pwd), lastToast())
        assertNull(server.lastRequest("/kkeditPwd"))
        password.edit(R.id.password_setting_primary_pw, "matkhau1")
        password.click(R.id.keep)
        waitFor("password reset, logged out") { account().pass == "matkhau2" && TuhDangSaver.isLoginOut() }
        assertTrue(giving.isFinishing)
    }

    @Test
    fun bindingALineAccountAndAPhone() {
        val profile = profile()
        profile.row("3")
        val giving = profile.requireActivity() as AppCompatActivity
        val band = giving.page<AccountBandSettingFragment>()!!
        val rows = band.requireView().findViewById<ViewGroup>(R.id.funList)
        // Five binding rows: index 1 is LINE (id "2") and index 3 is the phone (id "4").
        waitFor("accounts") { rows.childCount == 5 }

        // LINE (row id "2"): its sign-in answers, and the account is bound to this user
        rows.getChildAt(1).findViewById<View>(R.id.mC).performClick()
        // The sign-in was started for a result. It runs as its own activity on that intent, and
        // its result goes back to the centre as the system would deliver it.
        val signIn = shadowOf(giving).nextStartedActivityForResult
        val line = Robolectric.buildActivity(LineAuthenticationActivity::class.java, signIn.intent).setup().get()
        shadowOf(giving).receiveResult(signIn.intent, shadowOf(line).resultCode, shadowOf(line).resultIntent)
        waitFor("line bound") { account().third.containsKey("line") }
        assertEquals("bind", server.lastRequest("/kkaccountThird")!!["type"])

        // the phone (row id "4"): a code by SMS, then bind
        rows.getChildAt(3).findViewById<View>(R.id.mC).performClick()
        settle()
        val dialog = band.childFragmentManager.fragments.filterIsInstance<AccountBandWithMobileDialog>().single()
        // the page hears the outcome of a bind once
        val heard = mutableListOf<Boolean>()
        val page = dialog.getBindOver()
        dialog.setBindOver { heard += it; page?.invoke(it) }
        dialog.edit(R.id.mobileTv, "0912345678")
        dialog.click(R.id.btn_mobile_reg_code)
        // The server keeps the code it sent for the number, and that code is then typed into the
        // dialog.
        waitFor("code") { server.smsCode("0912345678") != null }
        settle()
        dialog.edit(R.id.edt_mobile_reg_et, server.smsCode("0912345678")!!)
        dialog.click(R.id.btn_mobile_banding)
        waitFor("phone bound") { account().phone == "0912345678" && !dialog.isAdded }
        assertEquals(listOf(true), heard)
        assertEquals("bind", server.lastRequest("/kksendmobile")!!["type"])
    }

    @Test
    fun systemMessagesPageThroughTheListAndShowTheEmptyState() {
        // One message a page. Two messages give requests for pages 1, 2 and 3, and the empty page
        // 3 stops the loading.
        server.data().addProperty("pageSize", 1)
        val profile = profile()
        profile.requireView().findViewById<View>(R.id.mNotify).performClick()
        settle()
        val giving = profile.requireActivity() as AppCompatActivity
        val messages = giving.page<SysMsgFragmentTheoretic>()!!
        // one message a page: the list loads more as it reaches its end, until an empty page
        waitFor("two pages") { messages.mData.size == 2 && server.requests().count { it.path == "/kksysMeList" } >= 3 }
        assertEquals(listOf("1", "2", "3"), server.requests().filter { it.path == "/kksysMeList" }.map { it.params["page"] })

        // Emptying the messages and going back makes the reopened page show the empty tip.
        server.data().add("sysMessages", JsonParser.parseString("[]"))
        messages.click(R.id.mNavBack)
        profile.requireView().findViewById<View>(R.id.mNotify).let { Thread.sleep(1000); it.performClick() }
        settle()
        val empty = giving.page<SysMsgFragmentTheoretic>()!!
        // The tip view may not be inflated yet, so the lookup is nullable and the wait keeps
        // polling.
        waitFor("empty") { empty.requireView().findViewById<TextView?>(R.id.mTipTv)?.text?.toString() == game.getString(R.string.tuh_dang_july_no_msg) }
    }

    // ---- rules

    private fun NumberInputPop.type(text: String, confirm: Boolean = true) {
        findViewById<EditText>(R.id.mInput).setText(text)
        if (confirm) findViewById<View>(R.id.mSureTv).performClick() else dismiss()
        settle()
    }

    @Test
    fun rechargeAccountTypesCountsAndTheCustomAmount() {
        val giving = recharge()
        val charge = newRequest(giving)
        val types = charge.requireView().findViewById<ViewGroup>(R.id.mAccountTypeBar)
        val total = { charge.requireView().findViewById<TextView>(R.id.mTotalTv).text.toString() }
        // each account type shows its own items
        types.getChildAt(1).performClick()
        settle()
        // Account type 1 lists only its two USD items; type 0 lists three.
        assertEquals(listOf("0.99 USD", "4.99 USD"), charge.mData.map { it.onMoney() })
        types.getChildAt(0).performClick()
        settle()
        assertEquals(3, charge.mData.size)

        // a picked item counts at least 1; the count pop writes only a confirmed count
        charge.tap(0, R.id.dis_num)
        assertEquals("1", charge.text(0, R.id.num_text))
        charge.tap(1, R.id.num_text)
        // 7 is typed but dismissed, so the second item keeps its 1.
        giving.decor().find<NumberInputPop>()!!.type("7", confirm = false)
        assertEquals("1", charge.text(1, R.id.num_text))
        Thread.sleep(1000) // the count takes one tap a second
        charge.tap(1, R.id.num_text)
        giving.decor().find<NumberInputPop>()!!.type("5")
        assertEquals("5", charge.text(1, R.id.num_text))
        // The total counts the first item once and the second five times.
        assertEquals("Tổng: 520000 VND", total())

        // the custom amount is converted by the server and picked alone
        charge.tap(2)
        giving.decor().find<NumberInputPop>()!!.type("50000")
        waitFor("converted") { charge.text(2, R.id.mValueTv) == "2.00 USD" }
        assertEquals(listOf("VND", "50000"), server.lastRequest("/kkpayRa")!!.let { listOf(it["currency"], it["money"]) })
        assertEquals(listOf("0", "0"), listOf(charge.text(0, R.id.num_text), charge.text(1, R.id.num_text)))
        assertEquals("Tổng: 50000 VND", total())
        charge.click(R.id.mHandOver)
        waitFor("request") { server.recharges().isNotEmpty() }
        // The custom amount is sent as money, and its pay_id has no count part, unlike the "101:2"
        // of a normal item.
        assertEquals(listOf("103", "50000"), server.lastRequest("/kkpayAddNew")!!.let { listOf(it["pay_id"], it["money"]) })
    }

    @Test
    fun rechargeHistoryLoadsMorePages() {
        // One row a page. before posts two requests the way the send page does, and waits until
        // the server holds both.
        server.data().addProperty("pageSize", 1)
        val giving = recharge {
            repeat(2) {
                HttpUtils.newInstance().onUrl("/kkpayAddNew").addParam("transfer_id", "1").addParam("pay_id", "101:1")
                    .addParam("money", "").addParam("pic", "").posString(game) {}
            }
            waitFor("two requests") { server.recharges().size == 2 }
        }
        val history = giving.page<StoreExChangeV2Fragment>()!!
        waitFor("first page") { history.rows() == 1 }
        val refresh = history.requireView().find<SmartRefreshLayout>()!!
        // Counts history requests. The loops below call autoLoadMore or autoRefresh only below a
        // target, so each step sends exactly one more request.
        val pages = { server.requests().count { it.path == "/kktranPayList" } }
        // a failed page ends the pull-up and its overlay, and the next pull-up asks for it again
        server.data().remove("pageSize")
        waitFor("failed page") { if (pages() < 2) refresh.autoLoadMore(); pages() == 2 }
        waitFor("pull-up ended", 3000) { refresh.state == RefreshState.None }
        assertEquals(View.VISIBLE, refresh.visibility)
        server.data().addProperty("pageSize", 1)
        // a pull-up asks for the next page (once the last load has settled)
        waitFor("second page") { if (pages() < 3) refresh.autoLoadMore(); history.rows() == 2 }
        waitFor("third, empty page") { if (pages() < 4) refresh.autoLoadMore(); pages() == 4 }
        settle()
        assertEquals(2, history.rows())
        // Page 2 is asked for twice, once failed and once retried, and the empty page 3 leaves two
        // rows.
        assertEquals(listOf("1", "2", "2", "3"), server.requests().filter { it.path == "/kktranPayList" }.map { it.params["page"] })
        // a failed pull to refresh ends too
        server.data().remove("pageSize")
        // A failing refresh must also end in RefreshState.None.
        waitFor("failed refresh") { if (pages() < 5) refresh.autoRefresh(); pages() == 5 }
        waitFor("refresh ended", 3000) { refresh.state == RefreshState.None }
    }

    @Test
    fun amountInputReplacesASelectionAndTakesOnePoint() {
        // The cap is 10^10. Replacing the selected "500" with "7" is accepted, while appending
        // "1.2.5" to "7", or "2.5" to "1.5", would give a second point and is refused whole.
        val input = EditText(game).apply { filters = arrayOf(MoneyInputFilter(maxInput = 10.0.pow(10.0))) }
        input.setText("500")
        // the whole amount selected, a digit typed over it
        input.text.replace(0, 3, "7")
        assertEquals("7", input.text.toString())
        // pasted text with a second point is refused
        input.text.append("1.2.5")
        assertEquals("7", input.text.toString())
        input.setText("1.5")
        input.text.append("2.5")
        assertEquals("1.5", input.text.toString())
    }

    @Test
    fun theCentreMadeAgainShowsEachPageOnceOnTheAskedTab() {
        logIn(server)
        menuConfig()
        GivingActivity.entryService(game)
        val giving = started()
        // entryService opens the centre on tab 1.
        val root = giving.page<GivingFragment>()!!
        val bar = { root.requireView().findViewById<BottomBar>(R.id.mBottomBar) }
        assertEquals(1, bar().currentItemPosition)
        // its view made again, as when a page comes back to the screen
        giving.supportFragmentManager.beginTransaction().detach(root).commitNow()
        giving.supportFragmentManager.beginTransaction().attach(root).commitNow()
        settle()
        assertEquals(4, root.requireView().findViewById<ViewPager2>(R.id.mViewPager).adapter!!.itemCount)
        // The new view still has four tabs, not duplicated ones, and stays on tab 1.
        assertEquals(listOf(4, 1), listOf(bar().childCount, bar().currentItemPosition))
    }
}
