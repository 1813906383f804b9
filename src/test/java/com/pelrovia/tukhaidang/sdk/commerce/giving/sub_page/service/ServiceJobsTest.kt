package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ClipboardUtils
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.app_goble.msgReadCount
import com.pelrovia.tukhaidang.sdk.app_goble.wuYiConfig
import com.pelrovia.tukhaidang.sdk.commerce.giving.GivingActivity
import com.pelrovia.tukhaidang.sdk.commerce.web.WebViewActivity
import com.pelrovia.tukhaidang.sdk.core.practical.PreferenceUtil
import com.pelrovia.tukhaidang.sdk.core.practical.ToastView
import com.pelrovia.tukhaidang.sdk.core.practical.http.CommentModel
import com.pelrovia.tukhaidang.sdk.core.practical.http.DataModel
import com.pelrovia.tukhaidang.sdk.core.practical.http.HttpUtils
import com.pelrovia.tukhaidang.sdk.core.ridge.Ridge
import com.pelrovia.tukhaidang.sdk.core.universal_model.LoggingModel
import com.pelrovia.tukhaidang.sdk.core.universal_model.TuhDangGameApi
import com.pelrovia.tukhaidang.sdk.core.universal_model.TuhDangSaver
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.server.BackendServer
import java.net.ServerSocket
import java.time.Duration

/**
 * The customer-service jobs against the backend stand-in, driven through their screens.
 */
@RunWith(RobolectricTestRunner::class)
class ServiceJobsTest {

    companion object {
        lateinit var server: BackendServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // a port of its own: other test runs on this machine hold the default one
            server = BackendServer.start(ServerSocket(0).use { it.localPort })
        }
    }

    private lateinit var game: AppCompatActivity

    @Before
    fun setUp() {
        server.reset()
        PreferenceUtil.init(RuntimeEnvironment.getApplication())
        TuhDangScrip.init()
        Ridge.getInstance().withGameApiUrl(TuhDangGameApi(listOf(), listOf(), 0, server.url(), listOf()))
        TuhDangSaver.saveLogInUser(null)
        ToastView::class.java.getDeclaredField("mTime").apply { isAccessible = true }.setLong(null, 0L)
        val host = Robolectric.buildActivity(AppCompatActivity::class.java)
        host.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat)
        game = host.setup().get()
    }

    /** Runs the main looper (and its clock) until cond holds: replies come on other threads. */
    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out: $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
    }

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    private fun logIn() {
        var user: LoggingModel? = null
        HttpUtils.newInstance().onUrl("/kkland").addParam("user", server.addAccount("hung", "matkhau1").name)
            .addParam("pass", "matkhau1")
            .post(game, DataModel(LoggingModel::class.java)) {
                it.onSuccess { r -> user = (r as CommentModel).dataS as LoggingModel? }
            }
        waitFor("log-in") { user != null }
        TuhDangSaver.saveLogInUser(user)
    }

    /** The service centre as the SDK opens it, with the menu config fetched first. */
    private fun openService(): GivingActivity {
        Ridge.getInstance().withGameBackground(null).withGameMsgRead(null)
        wuYiConfig()
        msgReadCount()
        waitFor("config") { Ridge.getInstance().gameBackground != null }
        GivingActivity.entryService(game)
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

    private fun RecyclerView.row(position: Int): View {
        scrollToPosition(position)
        waitFor("row $position") { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun serviceHomeListsTheRowsAndBannerAndCopiesTheContacts() {
        // logged out the rows come from /serviceMainListNew
        openService()
        waitFor("logged-out rows") { server.lastRequest("/serviceMainListNew") != null }

        logIn()
        val giving = openService()
        val home = giving.page<ServiceV2FragmentTheoretic>()!!
        val list = home.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        waitFor("rows") { server.lastRequest("/kkservingMainList") != null && home.mData.size == 4 }
        // row 0 is the banner header: a banner list, so the carousel shows
        val header = list.row(0)
        assertEquals(View.VISIBLE, header.findViewById<View>(R.id.mBag).visibility)
        assertEquals(1, header.find<Banner<*, *>>()!!.find<RecyclerView>()!!.adapter!!.itemCount)
        assertEquals("LINE", list.row(3).text(R.id.mTitle))

        // e-mail: copied
        list.row(4).performClick()
        settle()
        assertEquals("support@tuhdang.example", ClipboardUtils.getText().toString())

        // LINE: copied, and the pop's text opens LINE's add-friend link
        list.row(3).performClick()
        settle()
        assertEquals("tuhdang_support", ClipboardUtils.getText().toString())
        giving.window.decorView.find<ServiceCopyPop>()!!.findViewById<View>(R.id.copy_txt).performClick()
        settle()
        val line = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("https://line.me/R/ti/p/~tuhdang_support", line.dataString)

        // the banner (a "webview" one) opens in the SDK's web view
        header.find<Banner<*, *>>()!!.find<android.widget.ImageView>()!!.performClick()
        val web = shadowOf(giving).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertTrue(web.extras.toString().contains("/page/guide.html"))
    }
}
