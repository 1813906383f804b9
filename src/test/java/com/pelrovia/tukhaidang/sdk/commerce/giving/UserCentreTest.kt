package com.pelrovia.tukhaidang.sdk.commerce.giving

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ClipboardUtils
import com.google.gson.JsonParser
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.app_goble.msgReadCount
import com.pelrovia.tukhaidang.sdk.app_goble.wuYiConfig
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.bag.GivingBagFragment
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.bag.GivingPop
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.charge.ChargeFragmentDesPop
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.charge.ChargeFragmentTheoretic
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.charge.NumberInputPop
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.profile.ProfileFragmentLeiTing
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.ServiceV2FragmentTheoretic
import com.pelrovia.tukhaidang.sdk.core.element.bottom_bar.BottomBar
import com.pelrovia.tukhaidang.sdk.core.practical.PreferenceUtil
import com.pelrovia.tukhaidang.sdk.core.practical.ToastView
import com.pelrovia.tukhaidang.sdk.core.practical.http.CommentModel
import com.pelrovia.tukhaidang.sdk.core.practical.http.DataModel
import com.pelrovia.tukhaidang.sdk.core.practical.http.HttpUtils
import com.pelrovia.tukhaidang.sdk.core.ridge.Ridge
import com.pelrovia.tukhaidang.sdk.core.universal_model.LoggingModel
import com.pelrovia.tukhaidang.sdk.core.universal_model.TuhDangSaver
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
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
import java.time.Duration

/**
 * The user centre's jobs against the backend stand-in, driven through its screens.
 */
@RunWith(RobolectricTestRunner::class)
class UserCentreTest {

    companion object {
        lateinit var server: BackendServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = BackendServer.start()
        }
    }

    private lateinit var game: AppSdkActivity

    @Before
    fun setUp() {
        server.reset()
        LuaStandIn.clear()
        PreferenceUtil.init(RuntimeEnvironment.getApplication())
        game = Robolectric.buildActivity(AppSdkActivity::class.java).setup().get()
        TuhDangScrip.init()
        TuhDangSaver.exitLogin()
        // toasts less than 2 s apart are dropped: start each test afresh
        ToastView::class.java.getDeclaredField("mTime").apply { isAccessible = true }.setLong(null, 0L)
    }

    /** Runs the main looper (and its clock) until cond holds: replies come on other threads. */
    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out: $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
    }

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    /** Logs in as the log-in screen does: /kkland with a name and password, or as a guest. */
    private fun logIn(pass: String? = "matkhau1") {
        var user: LoggingModel? = null
        val request = if (pass == null) HttpUtils.newInstance().onUrl("/kkvisitor").addParam("inv", "")
        else HttpUtils.newInstance().onUrl("/kkland").addParam("user", server.addAccount("hung", pass).name)
            .addParam("pass", pass)
        request.post(game, DataModel(LoggingModel::class.java)) {
            it.onSuccess { r -> user = (r as CommentModel).dataS as LoggingModel? }
        }
        waitFor("log-in") { user != null }
        TuhDangSaver.saveLogInUser(user)
    }

    private fun account() = server.accounts().last()

    /** The menu config (/kkdeploy) and the unread flags (/kkmenuRe), as the SDK fetches them. */
    private fun config() {
        Ridge.getInstance().withGameBackground(null).withGameMsgRead(null)
        wuYiConfig()
        msgReadCount()
        waitFor("config") { Ridge.getInstance().gameBackground != null }
        if (!TuhDangSaver.isLoginOut()) waitFor("unread") { Ridge.getInstance().gameReadSatu != null }
    }

    private fun started(): GivingActivity {
        val intent: Intent = shadowOf(game).nextStartedActivity
        return Robolectric.buildActivity(GivingActivity::class.java, intent).setup().get().also { settle() }
    }

    private inline fun <reified T : Fragment> AppCompatActivity.page(): T? = page(supportFragmentManager, T::class.java)

    private fun <T> page(fm: FragmentManager, c: Class<T>): T? {
        for (f in fm.fragments) {
            if (c.isInstance(f) && !f.isRemoving) return c.cast(f)
            page(f.childFragmentManager, c)?.let { return it }
        }
        return null
    }

    private inline fun <reified T : View> View.find(): T? = find(this, T::class.java)

    private fun <T> find(v: View, c: Class<T>): T? {
        if (c.isInstance(v)) return c.cast(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), c)?.let { return it }
        return null
    }

    private fun AppCompatActivity.decor(): View = window.decorView

    private fun Fragment.click(id: Int) = requireView().findViewById<View>(id).performClick().also { settle() }

    private fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    private fun tabs(bar: BottomBar) = (0 until bar.childCount).map { bar.getChildAt(it) as ViewGroup }

    private fun RecyclerView.row(position: Int): View {
        waitFor("row $position") { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun drawerShowsTheConfiguredTabsInOrderWithUnreadDotsAndClosesTheCentre() {
        logIn()
        server.data().getAsJsonObject("deploy").add("buttonConfigLs", JsonParser.parseString(
            """[{"id":4,"isHide":0},{"id":2,"isHide":1},{"id":1,"isHide":0},{"id":3,"isHide":0}]"""))
        config()
        // the float icon's user-centre entry opens the profile page
        TuhDangScrip.floatClick(game, "")
        val giving = started()
        val bar = giving.findViewById<BottomBar>(R.id.mBottomBar)
        val titles = tabs(bar).map { (it.getChildAt(1) as TextView).text.toString() }
        assertEquals(listOf("Cá nhân", "Quà tặng", "Nạp tiền"), titles)
        assertEquals(0, bar.currentItemPosition)
        // /kkmenuRe: two system messages unread (page 4), nothing for the others
        val dots = tabs(bar).map { (it.getChildAt(0) as ViewGroup).getChildAt(1).visibility == View.VISIBLE }
        assertEquals(listOf(true, false, false), dots)

        tabs(bar)[2].performClick()
        settle()
        assertEquals(2, bar.currentItemPosition)

        giving.findViewById<View>(R.id.mCloseBackIcon).performClick()
        waitFor("closed") { giving.isFinishing }
    }

    @Test
    fun loggedOutTheCentreOffersOnlyTheServicePage() {
        config()
        GivingActivity.entryService(game)
        val giving = started()
        assertEquals(1, giving.findViewById<BottomBar>(R.id.mBottomBar).childCount)
        assertEquals(View.GONE, giving.findViewById<View>(R.id.mBottomBarFrame).visibility)
        assertTrue(giving.page<ServiceV2FragmentTheoretic>() != null)
    }

    @Test
    fun giftBagsListClaimACodeAndCopyIt() {
        logIn()
        config()
        GivingActivity.entry(game)
        val giving = started()
        val bag = giving.page<GivingBagFragment>()!!
        val list = bag.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        waitFor("gifts") { bag.mData.size == 2 }
        // row 0 is the banner header
        val row = list.row(1)
        assertEquals("Quà tân thủ", row.findViewById<TextView>(R.id.cs_gb_item_title).text.toString())

        row.findViewById<View>(R.id.cs_gb_item_get).performClick()
        val pop = giving.decor().find<GivingPop>()!!
        waitFor("code") { server.lastRequest("/kkpack") != null && pop.findViewById<TextView>(R.id.cs_gb_dia_methods).text.isNotEmpty() }
        assertEquals("g1", server.lastRequest("/kkpack")!!["id"])
        pop.findViewById<View>(R.id.cs_gb_item_get).performClick()
        val code = ClipboardUtils.getText().toString()
        assertTrue(code.length == 10)
        assertEquals("Sao chép mã: $code", pop.findViewById<TextView>(R.id.cs_gb_item_get).text.toString())
        assertEquals(game.getString(R.string.tuh_dang_july_copy), lastToast())
    }
}
