/*
 * Robolectric tests that check how chat records become typed message rows, how those rows go into
 * the LitePal cache and come back, how message ids already seen are filtered across several
 * batches, and how the FAQ search-history header stores its tags for each logged-in user. Before
 * every test, setUp prepares preferences, the database and TuhDangScrip. The message tests build
 * ChatListBean records with the chat helper and pass them to OnLineMsgBean.onCreate, LitePalHelper
 * and DataRepository. The history test saves a log-in user before it builds each header, and
 * expects every header to show that user's tags only.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.example.litepal.withKotlin.LitePal
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.issue.IssueFragmentListHeaderView
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.issue.bean.IssueSearchBean
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.bean.ChatListBean
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMoreMsgBean
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMsgBean
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMsgEmjBean
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMsgImgBean
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMsgVideoBean
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.bean.UserMsgBean
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.bean.UserMsgImgBean
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.bean.UserVideoBean
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.util.DataRepository
import com.pelrovia.tukhaidang.sdk.core.element.xview.XFlowLayout
import com.pelrovia.tukhaidang.sdk.core.practical.PreferenceUtil
import com.pelrovia.tukhaidang.sdk.core.serverUser
import com.pelrovia.tukhaidang.sdk.core.universal_model.TuhDangSaver
import com.pelrovia.tukhaidang.sdk.core.waitFor
import com.pelrovia.tukhaidang.sdk.data_base.LitePalHelper
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The chat's message kinds, cache and de-duplication, and the FAQ search history.
 */
@RunWith(RobolectricTestRunner::class)
class ServiceRulesTest {

    @Before
    fun setUp() {
        // Preferences, database and TuhDangScrip are set up fresh before any bean, cache or view
        // in these tests is used.
        PreferenceUtil.init(RuntimeEnvironment.getApplication())
        LitePal.initialize()
        TuhDangScrip.init()
    }

    /**
     * The content is "c" plus the id, so the cache check can match each row to the record it came
     * from; user picks the sender side and type is the content-type code.
     */
    private fun chat(id: String, user: Boolean, type: String?) =
        ChatListBean(chatId = id, isOnUserId = user, contenttype = type, content = "c$id")

    @Test
    fun messageKindsPickTheirRowsAndComeBackFromTheCache() {
        // Each record is paired with the row class onCreate should return: the user side covers
        // codes 0 to 2, the service side 0 to 4.
        val kinds = listOf(
            chat("1", true, "0") to UserMsgBean::class, chat("2", true, "1") to UserMsgImgBean::class,
            chat("3", true, "2") to UserVideoBean::class, chat("4", false, "0") to ServiceMsgBean::class,
            chat("5", false, "1") to ServiceMsgImgBean::class, chat("6", false, "2") to ServiceMsgVideoBean::class,
            chat("7", false, "3") to ServiceMsgEmjBean::class, chat("8", false, "4") to ServiceMoreMsgBean::class,
        )
        // onCreate must give a non-null row of exactly the paired class, and rows keep input order
        // for the cache comparison.
        val rows = kinds.map { (bean, kind) -> OnLineMsgBean.onCreate(bean)!!.also { assertEquals(kind, it::class) } }
        // kinds no row shows are dropped
        assertNull(OnLineMsgBean.onCreate(chat("9", true, "3")))
        // A service record with no content type gives no row, just like the user record with code
        // 3.
        assertNull(OnLineMsgBean.onCreate(chat("10", false, null)))

        // The rows are saved under one key and read back under the same key; the result arrives
        // through a callback.
        LitePalHelper.withLitePalHelper().saveOnLineMsg("k-u1-7", rows)
        var back: List<OnLineMsgBean>? = null
        LitePalHelper.withLitePalHelper().findOnLineMsg("k-u1-7") { back = it }
        // Polls until the callback has set back, because the read may finish after findOnLineMsg
        // returns.
        waitFor("the cached rows") { back != null }
        // Each row must come back as its own subclass, in saved order, not as the base type.
        assertEquals(kinds.map { it.second }, back!!.map { it::class })
        // The contents "c1" to "c8" show that each row's chat record survives the round trip.
        assertEquals(kinds.map { "c" + it.first.chatId }, back!!.map { it.mChatModel!!.content })
    }

    @Test
    fun aMessageIdIsShownOnceInTheOrderItCame() {
        // One repository keeps the seen ids, so all three addChatLs calls below share that state.
        val repository = DataRepository()
        // Within one batch the second id 5 is dropped, leaving 5 and then 3.
        val first = repository.addChatLs(listOf(chat("5", false, "0"), chat("3", true, "0"), chat("5", false, "0")))
        assertEquals(listOf("5", "3"), first.map { it.mChatModel!!.chatId })
        // a later poll repeating one of them adds only the new one; unshown kinds count as seen
        val later = repository.addChatLs(listOf(chat("3", true, "0"), chat("6", true, "9"), chat("7", false, "1")))
        // Of 3, 6 and 7, only 7 comes back: 3 was seen before, and 6 (code 9 on the user side)
        // makes no row but still counts as seen.
        assertEquals(listOf("7"), later.map { it.mChatModel!!.chatId })
        // So a valid record with id 6 that arrives later still adds zero rows.
        assertEquals(0, repository.addChatLs(listOf(chat("6", true, "0"))).size)
    }

    private fun header(uid: String): IssueFragmentListHeaderView {
        // Saving this user before the view is built makes the header load that user's history.
        TuhDangSaver.saveLogInUser(serverUser(uid, "tk$uid"))
        return IssueFragmentListHeaderView(RuntimeEnvironment.getApplication())
    }

    /**
     * Reads the tag texts in the flow layout's child order, which is the order on screen.
     */
    private fun IssueFragmentListHeaderView.tags() = findViewById<XFlowLayout>(R.id.mRecyclerView)
        .let { flow -> (0 until flow.childCount).map { (flow.getChildAt(it) as TextView).text.toString() } }

    @Test
    fun searchHistoryIsPerUserNewestFirstWithoutRepeatsAndComesBackAfterAClear() {
        // on a screen, so that leaving it saves the history
        val root = FrameLayout(RuntimeEnvironment.getApplication())
        // setup() brings the activity to the resumed state, so root is in a live window when the
        // header is added.
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(root)
        val a = IssueSearchBean("1", "Quên mật khẩu")
        val b = IssueSearchBean("2", "Nạp tiền")
        header("h1").also { root.addView(it) }.apply {
            addTag(a)
            addTag(b)
            // The repeated a is ignored, not moved to the front, so the order stays b then a.
            addTag(a)
            assertEquals(listOf("Nạp tiền", "Quên mật khẩu"), tags())
            // Taking the header out of root is the step that saves the history for h1.
            root.removeView(this)
        }
        // kept for this user only
        assertEquals(listOf("Nạp tiền", "Quên mật khẩu"), header("h1").tags())
        assertEquals(emptyList<String>(), header("h2").tags())

        header("h1").apply {
            // After clear the content area is hidden.
            findViewById<View>(R.id.mClear).performClick()
            assertEquals(View.GONE, findViewById<View>(R.id.mContent).visibility)
            // a pick after the clear shows again
            addTag(a)
            // The header and its content show again, and hold only the new pick.
            assertEquals(View.VISIBLE, visibility)
            assertEquals(View.VISIBLE, findViewById<View>(R.id.mContent).visibility)
            assertEquals(listOf("Quên mật khẩu"), tags())
        }
    }
}
