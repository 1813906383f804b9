/*
 * Robolectric tests that drive the SDK's log-in jobs as the game and a player would: a Lua command
 * goes through GameHelper.sdkCallFunc, the activity it starts is built from its intent, views on
 * the top panel are typed into and tapped, and the commands that LuaStandIn records are checked.
 * BackendServer is reset before each test, and the tests read its accounts, SMS codes and URL to
 * see what the SDK sent. The helpers that tap or call Lua idle the main looper afterwards, and
 * waitFor polls for results that come later. The jobs are followed by rules on register fields and
 * on the SMS code button.
 */
package com.pelrovia.tukhaidang.sdk.commerce.logging

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonParser
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.ViewPanelRootView
import com.pelrovia.tukhaidang.sdk.core.freshToasts
import com.pelrovia.tukhaidang.sdk.core.universal_model.TuhDangSaver
import com.pelrovia.tukhaidang.sdk.core.waitFor
import com.pelrovia.tukhaidang.sdk.extra.third_auth.SevenPlayTwitterActivityLeiTing
import com.pelrovia.tukhaidang.sdk.pool.TuhDangEntry
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip
import com.linecorp.linesdk.auth.LineAuthenticationActivity
import org.cocos2dx.lua.AppSdkActivity
import org.cocos2dx.lua.GameHelper
import org.cocos2dx.lua.LuaStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stub.server.BackendServer

/**
 * The log-in jobs as Lua and a player start them, against the backend stand-in: the game asks
 * for a log-in, the player types and taps on the log-in screen, and Lua gets the user's JSON.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TuhDangEntry::class)
class LoginTest {
    /**
     * JUnit builds a new instance for each test, so start() runs per test, and setUp resets
     * whatever state the server kept.
     */
    private val server = BackendServer.start()
    private lateinit var game: AppSdkActivity
    /**
     * Set by openLogin; top() and the dialog lookups read from whichever log-in screen was opened
     * last.
     */
    private lateinit var screen: Activity

    @Before
    fun setUp() {
        server.reset()
        LuaStandIn.clear()
        // The game activity is built first, and the saved log-in and account history are then
        // cleared so no test begins on the saved-account panel.
        game = Robolectric.buildActivity(AppSdkActivity::class.java).setup().get()
        TuhDangScrip.init()
        TuhDangSaver.exitLogin()
        TuhDangSaver.setAccounts(emptyList())
        // Clears earlier toasts, so a toast() check can only see ones shown during this test.
        freshToasts()
    }

    // ---- helpers: the game's call, the screens, a person's taps

    private fun lua(cmd: String) {
        GameHelper.sdkCallFunc(cmd, "", 0, 0f, "")
        // Idling lets work the command posted to the main looper run before the test looks at the
        // result.
        idle()
    }

    /**
     * Only log-in callbacks count; the logout command sdk_back_login_out does not match this exact
     * name.
     */
    private fun luaLogins() = LuaStandIn.calls().filter { it.cmd == "sdk_back_login" }

    /** The game asks for a log-in; the log-in screen it opens is started here. */
    private fun openLogin(): Activity {
        lua("login")
        // The log-in call should have started an activity from the game; its intent is replayed
        // through start so the screen really runs.
        screen = start(shadowOf(game).nextStartedActivity)
        return screen
    }

    private fun start(intent: Intent): Activity {
        // The class comes from the intent's component name, so log-in and provider screens start
        // without naming them here; a null component throws.
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(cls, intent).setup().get().also { idle() }
    }

    /**
     * Idling three times gives work posted during one pass further chances to run.
     */
    private fun idle() = repeat(3) { ShadowLooper.idleMainLooper() }

    /** The panel on top of the log-in screen's stack. */
    private fun top(): View =
        screen.findViewById<ViewPanelRootView>(R.id.mRootContainer).getLastViewHolderContentView()!!

    /**
     * The default root is taken at call time, so each call finds the panel showing at that moment;
     * dialogs pass the window's decor view instead.
     */
    private fun type(id: Int, text: String, root: View = top()) =
        root.findViewById<EditText>(id).setText(text)

    private fun tap(id: Int, root: View = top()) {
        root.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Takes the last child of the latest toast's view as its text; null when no toast was shown or
     * its view is not a ViewGroup.
     */
    private fun toast(): String? = (ShadowToast.getLatestToast()?.view as? ViewGroup)?.let {
        (it.getChildAt(it.childCount - 1) as TextView).text.toString()
    }

    /**
     * Parses the argument of the latest log-in callback as JSON and returns its nick field; throws
     * if no callback arrived.
     */
    private fun loggedInAs(): String =
        JsonParser.parseString(luaLogins().last().arg).asJsonObject["nick"].asString

    private fun accountLogin(name: String, pass: String) {
        openLogin()
        // With saved accounts the saved-account panel comes first; "other account" leads on.
        if (top().findViewById<View?>(R.id.rl_other_login) != null) tap(R.id.rl_other_login)
        // Opens the account form, fills in name and password and submits.
        tap(R.id.btn_account_login_btn)
        type(R.id.ext_account, name)
        type(R.id.ext_pass, pass)
        tap(R.id.btn_login)
    }

    // ---- jobs

    @Test
    fun accountLogInReachesLua() {
        server.addAccount("tester", "secret1")
        accountLogin("tester", "secret1")
        waitFor("sdk_back_login") { luaLogins().isNotEmpty() }
        // Exactly one log-in callback reaches Lua, with code 1.
        assertEquals(1, luaLogins().single().code)
        assertEquals("tester", loggedInAs())
        // A successful log-in closes the screen and leaves the user event in its logged-in state.
        assertTrue(screen.isFinishing)
        assertFalse(TuhDangScrip.userEvent().isLogOut)
    }

    @Test
    fun wrongPasswordShowsTheServersMessageAndNothingReachesLua() {
        server.addAccount("tester", "secret1")
        accountLogin("tester", "wrong")
        waitFor("the error toast") { toast() != null }
        // The message comes from the server's reply; Lua hears nothing and the screen stays open.
        assertEquals("Sai mật khẩu", toast())
        assertTrue(luaLogins().isEmpty())
        assertFalse(screen.isFinishing)
    }

    @Test
    fun registerLogsTheNewAccountIn() {
        openLogin()
        tap(R.id.ll_register)
        type(R.id.mAccountTv, "newbie")
        type(R.id.ext_pass, "pw1234")
        type(R.id.cs_confirm_pass, "pw1234")
        tap(R.id.cs_login)
        waitFor("sdk_back_login") { luaLogins().isNotEmpty() }
        assertEquals("newbie", loggedInAs())
        // The password typed twice is the one the server stored for the new account.
        assertEquals("pw1234", server.accounts().single { it.name == "newbie" }.pass)
    }

    @Test
    fun forgottenPasswordIsResetWithTheSmsCode() {
        // addAccount returns the account, so the phone number the reset will look up can be set on
        // it.
        server.addAccount("tester", "old").phone = "0901234567"
        openLogin()
        tap(R.id.ll_forget)
        type(R.id.mobileTv, "0901234567")
        tap(R.id.cs_auth_code_btn)
        // The code is read from the server once it exists, as a player would read the SMS.
        waitFor("the SMS code") { server.smsCode("0901234567") != null }
        type(R.id.cs_auth_code, server.smsCode("0901234567")!!)
        type(R.id.ext_pass, "new-pass")
        tap(R.id.cs_login)
        waitFor("the new password") { server.accounts().single().pass == "new-pass" }
        // Resetting the password does not log in.
        assertTrue(luaLogins().isEmpty())
    }

    @Test
    fun phoneAndSmsCodeLogIn() {
        openLogin()
        tap(R.id.btn_mobile_login_btn)
        // The phone panel starts with the +84 country code.
        assertEquals("+84", top().findViewById<TextView>(R.id.tvCountryCode).text.toString())
        type(R.id.mobileTv, "0907654321")
        tap(R.id.btn_mobile_reg_code)
        waitFor("the SMS code") { server.smsCode("0907654321") != null }
        type(R.id.edt_mobile_reg_et, server.smsCode("0907654321")!!)
        tap(R.id.txt_mobile_verify_next)
        waitFor("sdk_back_login") { luaLogins().isNotEmpty() }
        // The phone log-in leaves a single server account that carries this number.
        assertEquals("0907654321", server.accounts().single().phone)
    }

    @Test
    fun guestLogInWhereTheConfigOffersIt() {
        // The first screen fetches the config; the guest entry shows from then on.
        openLogin()
        // The config counts as loaded once gameBackground is set; the first screen is then closed
        // and a second one opened.
        waitFor("the config") { TuhDangScrip.getConfigurator().gameBackground != null }
        screen.finish()
        idle()
        openLogin()
        assertEquals(View.VISIBLE, top().findViewById<View>(R.id.tv_other_login).visibility)
        tap(R.id.tv_other_login)
        tap(R.id.btn_dialog_s)
        waitFor("sdk_back_login") { luaLogins().isNotEmpty() }
        // The guest log-in leaves a single server account, marked as guest.
        assertTrue(server.accounts().single().guest)
    }

    /** Accounts "first" and "second" log in one after the other: both saved, "second" the newest. */
    private fun twoSavedAccounts() {
        server.addAccount("first", "p1")
        server.addAccount("second", "p2")
        // Each wait holds until that log-in's callback has arrived, and the logout in between
        // keeps both accounts in the saved history.
        accountLogin("first", "p1")
        waitFor("first log-in") { luaLogins().size == 1 }
        lua("logout")
        accountLogin("second", "p2")
        waitFor("second log-in") { luaLogins().size == 2 }
    }

    @Test
    fun savedAccountLogsInAgainAndTheSwitchIsKept() {
        twoSavedAccounts()
        // switchAccount is sent before the log-in screen is opened again.
        lua("switchAccount")
        // The saved-account panel offers the newest account; the player picks the older one.
        openLogin()
        assertEquals("second", top().findViewById<TextView>(R.id.tv_username).text.toString())
        tap(R.id.mUserList)
        val list = screen.window.decorView.findViewById<android.widget.ListView>(R.id.mListView)
        // Row 1 is the older account "first", since the saved list puts the newest first.
        list.performItemClick(list.getChildAt(1), 1, 1)
        idle()
        tap(R.id.btn_login)
        // The third callback comes from the saved account, with no password typed.
        waitFor("token log-in") { luaLogins().size == 3 }
        assertEquals("first", loggedInAs())
        // The fresh log-in stays saved: the picked account is now the newest in the history.
        assertEquals(listOf("first", "second"), history())
    }

    @Test
    fun anExpiredSavedAccountFallsBackToTheFullLogIn() {
        server.addAccount("tester", "secret1")
        accountLogin("tester", "secret1")
        waitFor("log-in") { luaLogins().size == 1 }
        lua("logout")
        // With the tokens expired, tapping log-in on the saved panel cannot log in directly.
        server.expireTokens()
        openLogin()
        tap(R.id.btn_login)
        // The full form is recognised by cs_login being a RadioGroup there, and no second callback
        // reaches Lua.
        waitFor("the full log-in") { top().findViewById<View?>(R.id.cs_login) is android.widget.RadioGroup }
        assertEquals(1, luaLogins().size)
    }

    @Test
    fun deletingASavedAccountForgetsIt() {
        twoSavedAccounts()
        lua("logout")
        openLogin()
        tap(R.id.mUserList)
        val list = screen.window.decorView.findViewById<android.widget.ListView>(R.id.mListView)
        // Row 0 is the newest account, "second"; its delete button is clicked and performClick
        // must report a listener.
        assertTrue(list.getChildAt(0).findViewById<View>(R.id.img_login_delete).performClick())
        idle()
        // Only "first" is left in the history and shown on the panel.
        assertEquals(listOf("first"), history())
        assertEquals("first", top().findViewById<TextView>(R.id.tv_username).text.toString())
    }

    @Test
    fun lineLogInGoesThroughKkthird() {
        openLogin()
        tap(R.id.line_icon)
        // The LINE sign-in is started for a result; the test runs that activity and passes its
        // result back to the log-in screen.
        val asked = shadowOf(screen).nextStartedActivityForResult
        val line = start(asked.intent) as LineAuthenticationActivity
        shadowOf(screen).receiveResult(asked.intent, shadowOf(line).resultCode, shadowOf(line).resultIntent)
        waitFor("sdk_back_login") { luaLogins().isNotEmpty() }
        // The saved user records line as its log-in type, and the server account has a line entry
        // in third.
        assertEquals("line", TuhDangSaver.getLogInUser().mLogInType)
        assertTrue(server.accounts().single().third.containsKey("line"))
    }

    @Test
    fun twitterLogInThenLogoutFromLuaSignsOutOfTwitter() {
        openLogin()
        tap(R.id.twitter_icon)
        // Starting the Twitter activity completes the log-in with no more taps.
        start(shadowOf(screen).nextStartedActivity) as SevenPlayTwitterActivityLeiTing
        waitFor("sdk_back_login") { luaLogins().isNotEmpty() }
        assertNotNull(twitterSession())
        lua("logout")
        // Logout from Lua sends sdk_back_login_out last, marks the user logged out and ends the
        // Twitter session.
        assertEquals("sdk_back_login_out", LuaStandIn.calls().last().cmd)
        assertTrue(TuhDangScrip.userEvent().isLogOut)
        assertNull(twitterSession())
    }

    @Test
    fun logoutFromInsideTheSdkTellsLua() {
        server.addAccount("tester", "secret1")
        accountLogin("tester", "secret1")
        waitFor("log-in") { luaLogins().isNotEmpty() }
        // userClear, called from inside the SDK, sends the same logout command, yet the account
        // stays in the saved history.
        TuhDangScrip.userEvent().userClear(game)
        assertEquals("sdk_back_login_out", LuaStandIn.calls().last().cmd)
        assertEquals(listOf("tester"), history())
    }

    @Test
    fun facebookAndGoogleRunUpToTheProvidersScreen() {
        openLogin()
        tap(R.id.facebook_icon)
        // The screen Facebook starts is run, and it asks for FacebookActivity in turn; Google's
        // sign-in is asked for straight from the log-in screen, and neither provider is finished.
        val facebook = start(shadowOf(screen).nextStartedActivityForResult.intent)
        assertEquals("com.facebook.FacebookActivity", shadowOf(facebook).nextStartedActivityForResult.intent.component!!.className)
        tap(R.id.google_icon)
        assertEquals(
            "com.google.android.gms.auth.api.signin.internal.SignInHubActivity",
            shadowOf(screen).nextStartedActivityForResult.intent.component!!.className
        )
    }

    @Test
    fun consentDialogGatesTheLogInAndLinksThePolicy() {
        server.addAccount("tester", "secret1")
        openLogin()
        // With the consent box unchecked, the log-in tap opens a message dialog in the window
        // instead of sending.
        top().findViewById<CheckBox>(R.id.checkbox).isChecked = false
        type(R.id.ext_account, "tester")
        type(R.id.ext_pass, "secret1")
        tap(R.id.btn_login)
        val decor = screen.window.decorView
        assertNotNull(decor.findViewById(R.id.tv_message_content))
        assertTrue(luaLogins().isEmpty())
        // Agreeing in that dialog goes on with the held-back log-in.
        tap(R.id.btn_agree, decor)
        waitFor("sdk_back_login") { luaLogins().isNotEmpty() }
        assertEquals("tester", loggedInAs())
    }

    @Test
    fun policyAndTermsPagesOpenFromTheServer() {
        openLogin()
        tap(R.id.tv_policy)
        val web = top().findViewById<android.webkit.WebView>(R.id.web_view_frame)
        // The policy page loads from the server's base URL plus /page/policy in the panel's web
        // view.
        assertEquals(server.url() + "/page/policy", shadowOf(web).lastLoadedUrl)
    }

    // ---- rules

    @Test
    fun registerChecksItsFieldsBeforeSending() {
        openLogin()
        tap(R.id.ll_register)
        type(R.id.mAccountTv, "newbie")
        tap(R.id.cs_login)
        // A name alone fails with the empty-field hint; mismatched passwords then fail with the
        // unequal hint.
        assertEquals(screen.getString(R.string.tuh_dang_str_name_or_password_not_null_hint), toast())
        freshToasts()
        type(R.id.ext_pass, "pw1234")
        type(R.id.cs_confirm_pass, "pw9999")
        tap(R.id.cs_login)
        assertEquals(screen.getString(R.string.tuh_dang_str_password_unequal_hint), toast())
        // The sleep and idle give any request time to reach the server before the check that it
        // holds no accounts.
        Thread.sleep(300)
        idle()
        assertTrue(server.accounts().isEmpty())
    }

    @Test
    fun sendCodeCountsDownAndTheCodeFieldSendsNothing() {
        server.addAccount("tester", "old").phone = "0901234567"
        openLogin()
        tap(R.id.ll_forget)
        type(R.id.mobileTv, "0901234567")
        // Tapping the code field itself must not ask for a code; after a short wait the server
        // still has none.
        tap(R.id.cs_auth_code)
        Thread.sleep(300)
        idle()
        assertNull(server.smsCode("0901234567"))
        tap(R.id.cs_auth_code_btn)
        val button = top().findViewById<TextView>(R.id.cs_auth_code_btn)
        // After a send, the button shows the countdown text with 59 and no longer takes clicks.
        waitFor("the countdown") { button.text.toString() == screen.getString(R.string.tuh_dang_str_reget_verification_code_count_down, "59") }
        assertFalse(button.isClickable)
    }

    /**
     * Saved account names in stored order, which the tests expect to be newest first.
     */
    private fun history() = TuhDangSaver.getAccountList().map { it.user }

    /**
     * Reads the private activeSession field of TwitterCore's session manager by reflection; null
     * means no Twitter user is signed in.
     */
    private fun twitterSession(): Any? = com.twitter.sdk.android.core.TwitterCore.getInstance().sessionManager.let { m ->
        m.javaClass.getDeclaredField("activeSession").apply { isAccessible = true }.get(m)
    }
}
