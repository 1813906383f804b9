/*
 * Runs AppSdkActivity under the FreshEntry application and plays the Lua side by calling
 * GameHelper.sdkCallFunc and callFunc directly. Answers sent back to Lua are read from LuaStandIn,
 * and network traffic is read from the in-process BackendServer. Each test starts from a reset
 * server, an empty LuaStandIn, no stored log-in or accounts and no stored crash, and the config
 * poll is cancelled afterwards. The helpers keep the main looper turning: idle runs it three
 * times, and waitUntil advances its clock in 100 ms steps against a real-time deadline. logIn
 * walks the real log-in screen and returns to the game as an activity stack would.
 */
package org.cocos2dx.lua

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Build
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.giving.GivingActivity
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.ViewPanelRootView
import com.pelrovia.tukhaidang.sdk.core.find
import com.pelrovia.tukhaidang.sdk.core.universal_model.TuhDangSaver
import com.pelrovia.tukhaidang.sdk.extra.utils.rx_timer.RxTimer
import com.pelrovia.tukhaidang.sdk.flyer.drift.KKIconFloatView
import com.pelrovia.tukhaidang.sdk.pool.TuhDangEntry
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip
import com.pelrovia.tukhaidang.sdk.practical.HoleUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo
import org.robolectric.shadows.ShadowWifiManager
import stub.server.BackendServer
import java.net.InetAddress
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The game's jobs as Lua starts them through GameHelper, against the backend stand-in. Every test
 * that starts AppActivity keeps Robolectric's default sandbox configuration: the game's native
 * library loads in one sandbox only.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = FreshEntry::class)
class GameJobsTest {
    /**
     * JUnit builds a new instance per test, so start() runs for each test; setUp resets the server
     * before anything is recorded.
     */
    private val server = BackendServer.start()
    private lateinit var game: ActivityController<AppSdkActivity>

    @Before
    fun setUp() {
        server.reset()
        LuaStandIn.clear()
        TuhDangSaver.exitLogin()
        TuhDangSaver.setAccounts(emptyList())
        // Clears any stored crash, so only the test that plants one expects an upload.
        HoleUtil.saveClash("")
    }

    /** The 15-second poll would go on into the next tests. */
    @After
    fun stopThePoll() = RxTimer.getInstance().cancel()

    // ---- the game's side

    private fun boot(): AppSdkActivity {
        game = Robolectric.buildActivity(AppSdkActivity::class.java).setup()
        idle()
        return game.get()
    }

    /**
     * Idles the looper after each command so work it posts has run before the test checks results;
     * the return value is the command's numeric answer.
     */
    private fun sdk(cmd: String, arg: String = "") = GameHelper.sdkCallFunc(cmd, arg, 0, 0f, "").also { idle() }

    private fun query(cmd: String?) = GameHelper.callFunc(cmd, "", 0, 0f, "")

    /**
     * Each recorded call is flattened to "cmd code arg", which is why answers with no argument end
     * in a trailing space.
     */
    private fun lua() = LuaStandIn.calls().map { "${it.cmd} ${it.code} ${it.arg}" }

    private fun paths() = server.requests().map { it.path }

    /**
     * Three passes let work posted during an earlier pass run as well.
     */
    private fun idle() = repeat(3) { ShadowLooper.idleMainLooper() }

    /** Runs the main looper, its clock 100 ms a turn, until cond holds. */
    private fun waitUntil(what: String, seconds: Int = 10, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!cond() && System.currentTimeMillis() < end) {
            // Passing a duration advances the looper's clock, so delayed posts and timers fire;
            // the real-time deadline bounds the loop and gives background threads time to
            // progress.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
        assertTrue("waited for $what", cond())
    }

    /** The player logs in with name and password on the log-in screen the game opened; it closes. */
    private fun logIn() {
        server.addAccount("tester", "secret1")
        sdk("login")
        // Robolectric only records the started intent, so the test builds that activity from the
        // intent's class name, pausing and stopping the game around it as Android would.
        val intent = shadowOf(game.get()).nextStartedActivity
        game.pause()
        val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup()
        game.stop()
        idle()
        // Looked up again on each use, because the container swaps panels and the last holder's
        // content view is the one in front.
        fun panel(): View = screen.get().findViewById<ViewPanelRootView>(R.id.mRootContainer).getLastViewHolderContentView()!!
        panel().findViewById<View>(R.id.btn_account_login_btn).performClick()
        idle()
        panel().findViewById<EditText>(R.id.ext_account).setText("tester")
        panel().findViewById<EditText>(R.id.ext_pass).setText("secret1")
        panel().findViewById<View>(R.id.btn_login).performClick()
        // Success shows up as sdk_back_login with code 1 in LuaStandIn, after the server round
        // trip.
        waitUntil("sdk_back_login") { lua().any { it.startsWith("sdk_back_login 1") } }
        assertTrue(screen.get().isFinishing)
        // Returns in Android's order when the activity on top has finished: pause it, bring the
        // game back, then stop and destroy it.
        screen.pause()
        game.restart().resume()
        screen.stop().destroy()
        idle()
    }

    // ---- jobs

    @Test
    fun sdkInitAnswersLua() {
        boot()
        // The call itself returns -1; the actual answer reaches Lua as the separate
        // sdk_back_sdk_init call checked below.
        assertEquals(-1, sdk("sdkInit"))
        assertEquals(listOf("sdk_back_sdk_init 1 "), lua())
    }

    @Test
    fun callFuncQueriesAnswerLua() {
        val activity = boot()
        // Gives the Wi-Fi shadow an address so the ip query has something to report.
        val wifi = shadowOf(activity.getWifiManager())
        wifi.setConnectionInfo(ShadowWifiInfo.newInstance().also {
            shadowOf(it).setInetAddress(InetAddress.getByName("192.168.1.23"))
        })
        assertTrue(query("getDeviceName").endsWith("(${Build.MODEL})"))
        assertEquals("com.pelrovia.tukhaidang.sdk", query("package_name"))
        assertEquals("1.0.0", query("package_version"))
        assertEquals("android_${Build.VERSION.RELEASE}", query("system_version"))
        assertEquals(activity.getString(R.string.app_name), query("app_name"))
        assertEquals("official", query("channel")) // the manifest's july_CHANNEL
        assertEquals("", query("getSwitchAccountInfo"))
        assertEquals("192.168.1.23", query("ip"))
        assertEquals("其它", query("carrier_name"))
        assertEquals("", query("gameOwnQuery")) // AppActivity.callFunc
        // A null command returns the text error rather than throwing.
        assertEquals("error", query(null))
    }

    @Test
    fun sdkCallFuncCommandsAnswerLua() {
        val activity = boot()
        assertEquals(1, sdk("isLogout"))
        activity.getWifiManager().setWifiEnabled(true)
        // wifiState answers with the platform's WIFI_STATE constant.
        assertEquals(WifiManager.WIFI_STATE_ENABLED, sdk("wifiState"))
        val cm = activity.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        // A signal set to 50 percent comes back from signalStrength as 2, a level rather than a
        // percentage.
        ShadowWifiManager.setSignalLevelInPercent(0.5f)
        assertEquals(2, sdk("signalStrength"))
        shadowOf(activity.getSystemService(BatteryManager::class.java))
            .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 57)
        assertEquals(57, sdk("batteryLevel"))

        sdk("openUrl", "https://example.org/tin-tuc")
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(Uri.parse("https://example.org/tin-tuc"), view.data)
        sdk("copyToClipboard", "mã quà 123")
        assertEquals("mã quà 123", activity.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)

        // Each audio command name is paired by position with its expected return code.
        assertEquals(listOf(0, 0, -1, -1, 0, 1),
            listOf("audioInit", "audioStart", "audioStop", "audioSetVolume", "audioGetVolume", "audioIsRecording").map { sdk(it) })
        assertEquals(-1, sdk("noSuchCommand"))
        // sdkexit only tells Lua and leaves the activity running; exit, below, finishes it.
        sdk("sdkexit")
        assertEquals(listOf("sdk_back_exit 1 "), lua())
        assertFalse(activity.isFinishing)
        sdk("exit")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backKeyAsksLuaForItsExitDialog() {
        val activity = boot()
        // A full down-up pair on the back key; the activity passes the choice to Lua with a
        // message instead of finishing.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        idle()
        assertEquals(listOf("sdkBackGamePopExitDialog 0 退出游戏"), lua())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun applicationSetsUpAndTheFirstActivityFetchesConfigAndUploadsTheCrash() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is TuhDangEntry)
        // The application has switched the default locale to Vietnamese by the time the test body
        // runs.
        assertEquals(Locale("vi", "VN"), Locale.getDefault())
        HoleUtil.saveClash("java.lang.IllegalStateException: boom") // stored by the crash handler of a run before
        val activity = boot()

        // AutoSize: the long side of the screen spans the design width in dp
        val dm = activity.resources.displayMetrics
        // The tolerance of 1 dp absorbs rounding of the pixel sizes.
        assertEquals(640f, maxOf(dm.widthPixels, dm.heightPixels) / dm.density, 1f)
        // the page hooks ran TuhDangScrip.init on this first activity
        waitUntil("the crash upload") { "/kkerrors" in paths() }
        assertTrue(TuhDangScrip.getConfigurator().isReady())
        // The config, deploy and adjust-event requests must all have been made by the time the
        // crash upload is seen.
        assertTrue(paths().containsAll(listOf("/kkconfiguration", "/kkdeploy", "/adjustEvents")))
        assertNotNull(TuhDangScrip.getConfigurator().getGameApiUrl())
        // The planted text is sent unchanged and is the first crash text the server received.
        assertEquals("java.lang.IllegalStateException: boom", server.crashTexts().first())
        waitUntil("the stored crash cleared") { HoleUtil.getClashInfo() == "" }
    }

    @Test
    fun storedLogInIsRefreshedAtStartThenTheConfigPolledEvery15Seconds() {
        boot()
        logIn()
        val uid = TuhDangSaver.getUserid()
        // the game starts again with the stored log-in
        game.pause().stop().destroy()
        // Resets the SDK's in-memory singletons while keeping the stored log-in, so the second
        // boot behaves like a new process.
        FreshEntry.newProcess()
        // Requests recorded before this index belong to the first run and are skipped when looking
        // for the refresh.
        val before = server.requests().size
        boot()
        waitUntil("the token refresh") { "/kkidentifier" in paths().drop(before) }
        // The refresh request carries the user id stored by the earlier log-in.
        assertEquals(uid, server.lastRequest("/kkidentifier")["uid"])
        // the start's config rounds, then quiet until the next poll
        fun polls() = paths().count { it == "/kkdeploy" }
        // Counts /kkdeploy requests and waits until three seconds pass with no new one, which
        // marks the end of the startup rounds.
        var last = polls()
        var lastAt = System.currentTimeMillis()
        waitUntil("the start's config rounds") {
            if (polls() != last) {
                last = polls()
                lastAt = System.currentTimeMillis()
            }
            System.currentTimeMillis() - lastAt > 3000
        }
        waitUntil("the next poll", seconds = 25) { polls() > last }
        // More than 8 s after the last startup round, the next /kkdeploy is the timed poll and not
        // another startup request.
        assertTrue(System.currentTimeMillis() - lastAt > 8000)
        assertFalse(TuhDangScrip.userEvent().isLogOut)
    }

    @Test
    fun theConfigPollStopsWhileTheGameIsPausedAndStartsAgainOnResume() {
        boot()
        // Reads RxTimer's private timer field; non-null means a poll is scheduled.
        fun polling() = RxTimer::class.java.getDeclaredField("timer").apply { isAccessible = true }.get(RxTimer.getInstance()) != null
        assertTrue(polling())
        game.pause()
        assertFalse(polling())
        game.resume()
        assertTrue(polling())
    }

    @Test
    fun afterLogInTheFloatingIconOpensTheUserCentre() {
        boot()
        logIn()
        waitUntil("the floating icon") { findIcon() != null }
        val icon = findIcon()!!
        val layout = icon.parent as ViewGroup
        // Touches 5 px inside the layout's top-left corner in screen coordinates, so the events
        // land on the icon.
        val at = IntArray(2).also { layout.getLocationOnScreen(it) }
        val x = at[0] + 5f
        val y = at[1] + 5f
        // Event times 0 and 10 ms with no movement make a quick tap, which should start
        // GivingActivity from the game.
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0))
        idle()
        assertEquals(GivingActivity::class.java.name, shadowOf(game.get()).nextStartedActivity.component!!.className)
    }

    /**
     * Searches the game's window, where the icon appears only after log-in.
     */
    private fun findIcon() = game.get().window.decorView.find<KKIconFloatView>()
}
