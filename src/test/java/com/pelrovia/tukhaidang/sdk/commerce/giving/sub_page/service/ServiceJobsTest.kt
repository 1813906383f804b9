/*
 * Robolectric tests that drive the customer-service pages of GivingActivity against a
 * BackendServer on a free port. The server is reset before each test; the SDK, LitePal and
 * debounce state are set up again; and the API base is pointed at the server's URL. openService
 * records each centre it builds, so tearDown can destroy them and stop their chat polling. Tests
 * reach pages through the service home rows and answer file pickers with temp files. Chat tests
 * open the chat of one order made through newOrder, then use workId to have the server reply or
 * send media as staff.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service

import com.pelrovia.tukhaidang.sdk.core.click
import com.pelrovia.tukhaidang.sdk.core.find
import com.pelrovia.tukhaidang.sdk.core.freshToasts
import com.pelrovia.tukhaidang.sdk.core.logIn
import com.pelrovia.tukhaidang.sdk.core.menuConfig
import com.pelrovia.tukhaidang.sdk.core.page
import com.pelrovia.tukhaidang.sdk.core.settle
import com.pelrovia.tukhaidang.sdk.core.waitFor
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.GridView
import android.widget.ImageView
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.my_issue_history.bean.MyHistoryBean
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMoreMsgBean
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMsgEmjBean
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMsgImgBean
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMsgVideoBean
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.bean.UserMsgImgBean
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.bean.UserVideoBean
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.pop.ImgPreviewPop
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.pop.ServiceMoreMsgPop
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.pop.VideoViewPop
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.view.videoview.GiftBagJZMediaExo
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.view.videoview.GiftBagVideoPlayer
import org.junit.Assert.assertNull
import android.app.Activity
import android.net.Uri
import android.widget.EditText
import android.widget.ListView
import com.example.litepal.withKotlin.LitePal
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.issue.IssueDetailFragment
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.issue.IssueFragmentTheoretic
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.my_issue_history.MyHistoryFragment
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.my_issue_history.MyIssueSendFragment
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.OnLineFragment
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.OnLineMsgElementListFragment
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMsgBean
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.bean.UserMsgBean
import com.pelrovia.tukhaidang.sdk.core.element.xview.XFlowLayout
import java.io.File
import java.net.URL
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.giving.GivingActivity
import com.pelrovia.tukhaidang.sdk.commerce.web.WebViewActivity
import com.pelrovia.tukhaidang.sdk.core.practical.PreferenceUtil
import com.pelrovia.tukhaidang.sdk.core.practical.http.HttpUtils
import com.pelrovia.tukhaidang.sdk.core.ridge.Ridge
import com.pelrovia.tukhaidang.sdk.core.universal_model.TuhDangGameApi
import com.pelrovia.tukhaidang.sdk.core.universal_model.TuhDangSaver
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import stub.server.BackendServer
import java.net.ServerSocket
import android.widget.FrameLayout
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.ViewPanelProxy
import com.pelrovia.tukhaidang.sdk.core.practical.EventNotify
import com.pelrovia.tukhaidang.sdk.extra.view_poss.ChargeFragmentFooterViewPanel
import com.pelrovia.tukhaidang.sdk.extra.view_poss.MyIssueSendViewPanel
import org.robolectric.shadows.ShadowLog

/**
 * The customer-service jobs against the backend stand-in, driven through their screens.
 */
@RunWith(RobolectricTestRunner::class)
class ServiceJobsTest {

    /**
     * `server` is a var. The failed-upload test stops it and starts a new one on the same port.
     */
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
        // The API base is set after TuhDangScrip.init, so every SDK request in the test reaches
        // this server.
        server.reset()
        PreferenceUtil.init(RuntimeEnvironment.getApplication())
        // LitePal is initialised before any page that stores chat rows.
        LitePal.initialize()
        TuhDangScrip.init()
        Ridge.getInstance().withGameApiUrl(TuhDangGameApi(listOf(), listOf(), 0, server.url(), listOf()))
        TuhDangSaver.saveLogInUser(null)
        freshToasts()
        // taps on the same row within 2 s are dropped: start each test afresh
        (DebouncingUtils::class.java.getDeclaredField("KEY_MILLIS_MAP").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        val host = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set before setup, while the activity is not yet created.
        host.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat)
        game = host.setup().get()
    }

    /** The service centre as the SDK opens it, with the menu config fetched first. */
    private fun openService(): GivingActivity {
        menuConfig()
        GivingActivity.entryService(game)
        val intent: Intent = shadowOf(game).nextStartedActivity
        return Robolectric.buildActivity(GivingActivity::class.java, intent).setup()
            .also { opened += it }.get().also { settle() }
    }

    private val opened = mutableListOf<ActivityController<GivingActivity>>()

    /** Closes the screens, so that no chat keeps polling into the next test. */
    @After
    fun tearDown() {
        // Each centre is paused, stopped and destroyed in that order, and settle runs what that
        // posts.
        opened.forEach { it.pause().stop().destroy() }
        settle()
    }

    /**
     * Fails with the page's class name instead of a bare null.
     */
    private inline fun <reified T : Fragment> AppCompatActivity.need(): T =
        checkNotNull(page<T>()) { "no page " + T::class.java.simpleName }

    private fun RecyclerView.row(position: Int): View {
        // Scrolls first, so rows off screen are bound too.
        scrollToPosition(position)
        waitFor("row $position") { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun serviceHomeListsTheRowsAndBannerAndCopiesTheContacts() {
        logIn(server)
        val giving = openService()
        val home = giving.need<ServiceV2FragmentTheoretic>()
        val list = home.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        // Four rows plus the banner header, so row n of the list is mData[n - 1].
        waitFor("rows") { server.lastRequest("/kkservingMainList") != null && home.mData.size == 4 }
        // row 0 is the banner header: a banner list, so the carousel shows
        val header = list.row(0)
        assertEquals(View.VISIBLE, header.findViewById<View>(R.id.mBag).visibility)
        // The banner's inner RecyclerView holds one page for the one banner entry.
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
        // The link is started from the application, not the centre, so it is read from the
        // application's shadow.
        val line = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("https://line.me/R/ti/p/~tuhdang_support", line.dataString)

        // the banner (a "webview" one) opens in the SDK's web view
        header.find<Banner<*, *>>()!!.find<android.widget.ImageView>()!!.performClick()
        val web = shadowOf(giving).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertTrue(web.extras.toString().contains("/page/guide.html"))

        // logged out the rows come from /serviceMainListNew
        TuhDangSaver.saveLogInUser(null)
        openService()
        waitFor("logged-out rows") { server.lastRequest("/serviceMainListNew") != null }
    }

    /** The rows of the service home, once loaded. */
    private fun homeRows(giving: GivingActivity): RecyclerView {
        val home = giving.need<ServiceV2FragmentTheoretic>()
        waitFor("rows") { home.mData.size == 4 }
        return home.requireView().findViewById(R.id.mRecyclerView)
    }

    @Test
    fun faqPagesSearchesOpensTheDetailAndVotes() {
        // Two FAQ entries a page; the third arrives only after the list is scrolled to its end.
        server.data().addProperty("pageSize", 2)
        logIn(server)
        val giving = openService()
        homeRows(giving).row(2).performClick()
        settle()
        val faq = giving.need<IssueFragmentTheoretic>()
        val list = faq.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        waitFor("first page") { faq.mData.size == 2 }
        // the end of the list asks for the next page
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        waitFor("second page") { faq.mData.size == 3 }
        assertEquals("Nạp tiền chưa nhận được vàng", list.row(2).text(R.id.mTitle))

        // typing searches; a pick opens its detail and joins the search history
        faq.requireView().findViewById<EditText>(R.id.mSearchTv).setText("mật khẩu")
        // The result list may not exist until the reply comes, so the lookup is null-safe.
        waitFor("hits") { faq.requireView().findViewById<ListView>(R.id.mListView)?.adapter?.count == 1 }
        assertEquals("mật khẩu", server.lastRequest("/kkservingQuSearch")!!["search"])
        faq.requireView().findViewById<ListView>(R.id.mListView).let { it.performItemClick(null, 0, 0) }
        settle()
        val detail = giving.need<IssueDetailFragment>()
        waitFor("detail") { detail.requireView().text(R.id.mTitleTv) == "Quên mật khẩu thì làm sao?" }
        assertTrue(detail.requireView().text(R.id.mDesTv).contains("mã xác nhận"))

        // a vote is sent and, once recorded, locks the buttons
        detail.click(R.id.main_helpful)
        waitFor("vote") { detail.requireView().findViewById<View>(R.id.mNoHelpful).visibility == View.GONE }
        // A helpful vote is sent with types "1" for question "1".
        assertEquals("1", server.lastRequest("/kkservingQuInfoOperate")!!["types"])
        assertEquals("1", server.lastRequest("/kkservingQuInfoOperate")!!["question_id"])

        // back on the list, the pick heads the search history
        detail.pop()
        list.scrollToPosition(0)
        settle()
        val history = list.row(0).find<XFlowLayout>()!!
        assertEquals("Quên mật khẩu thì làm sao?", (history.getChildAt(0) as TextView).text.toString())
    }

    @Test
    fun newWorkOrderWithTextAndAnImageIsSentAndOpensItsChat() {
        logIn(server)
        val giving = openService()
        homeRows(giving).row(1).performClick()
        settle()
        val history = giving.need<MyHistoryFragment>()
        waitFor("order list") { server.lastRequest("/kkservingWoOrList") != null }
        history.click(R.id.history_hand_over)
        val send = giving.need<MyIssueSendFragment>()
        // The send page takes the same title as the order list.
        assertEquals(history.requireView().text(R.id.mTitle), send.requireView().text(R.id.mTitle))
        send.requireView().findViewById<EditText>(R.id.mInputEd).setText("Không nhận được vàng")

        // the picker answers with a picture file
        val album = send.requireView().findViewById<RecyclerView>(R.id.mImageLs)
        // Row 0 of the album is the add button; it starts the picker that pick answers.
        album.row(0).findViewById<View>(R.id.my_send_issue_pic).performClick()
        pick(giving, ".png")
        waitFor("picked") { album.row(0).findViewById<View>(R.id.mPic).visibility == View.VISIBLE }

        send.click(R.id.history_hand_over)
        waitFor("chat") { giving.page<OnLineFragment>() != null }
        val order = server.workOrders().single()
        assertEquals("Không nhận được vàng", order.content)
        assertEquals(1, server.uploads().size)
        // The image is uploaded first, so exactly one upload exists, and the order's media holds
        // its URL on this server.
        assertTrue(order.media.startsWith(server.url()))
    }

    /** The picker answers with a file of the given kind. */
    private fun pick(giving: Activity, suffix: String, bytes: ByteArray = URL(server.url() + "/img/avatar_96x96.png").readBytes()) {
        val pick = shadowOf(giving).nextStartedActivityForResult
        val f = File.createTempFile("pick", suffix).apply { writeBytes(bytes) }
        shadowOf(giving).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(f)))
    }

    @Test
    fun imagePanelsTakeMorePicturesAfterAClear() {
        // Both panels share one root. addToParent gets a null proxy, clear runs before the pick,
        // and after the pick a second add button must show.
        val root = FrameLayout(game).also { game.setContentView(it) }
        val issue = MyIssueSendViewPanel(game, root)
        val charge = ChargeFragmentFooterViewPanel(game, root)
        for ((panel, clear) in listOf(issue to issue::clear, charge to charge::clear)) {
            panel.addToParent(null as ViewPanelProxy?)
            clear()
            val album = panel.getMContentView()!!.findViewById<RecyclerView>(R.id.mImageLs)
            album.row(0).findViewById<View>(R.id.my_send_issue_pic).performClick()
            pick(game, ".png")
            waitFor("picked") { album.row(0).findViewById<View>(R.id.mPic).visibility == View.VISIBLE }
            // an add button is left for the next one
            assertEquals(View.VISIBLE, album.row(1).findViewById<View>(R.id.my_send_issue_pic).visibility)
        }
    }

    /** A work order made as the send page makes it; its id. */
    private fun newOrder(text: String): String {
        var id: String? = null
        HttpUtils.newInstance().onUrl("/kkservingWorkOrAdd").addParam("content", text).addParam("media", "")
            .posString(game) { it.onSuccess { id = server.workOrders().last().id } }
        waitFor("order") { id != null }
        return id!!
    }

    private fun openChat(giving: GivingActivity): OnLineMsgElementListFragment {
        val rows = giving.need<MyHistoryFragment>().requireView().findViewById<ListView>(R.id.mListView)
        // Waits for exactly one order, so it fits only a user with a single order, as chatOf
        // makes.
        waitFor("orders") { rows.adapter.count == 1 }
        // The row's view comes from the adapter rather than being null; the wait then lasts until
        // the chat's first messages are loaded.
        rows.performItemClick(rows.adapter.getView(0, null, rows), 0, 0)
        waitFor("chat list") { giving.page<OnLineMsgElementListFragment>()?.mData?.isNotEmpty() == true }
        return giving.page()!!
    }

    @Test
    fun chatLoadsPollsSendsMarksReadEndsContinuesAndIsCached() {
        // loopTime in the service config is set to 1; the reply and read waits below depend on the
        // polling.
        server.data().getAsJsonObject("service").addProperty("loopTime", 1)
        val (giving, msgs) = chatOf("Mất vật phẩm")
        val chat = giving.need<OnLineFragment>()
        assertTrue(msgs.mData[0] is ServiceMsgBean)
        assertEquals("Xin chào, chúng tôi đã nhận được yêu cầu của bạn.", msgs.mData[0].mChatModel!!.content)

        // the staff's reply comes with the polling
        server.serviceReply(workId, "Chúng tôi đang kiểm tra")
        waitFor("reply") { msgs.mData.any { it.mChatModel?.content == "Chúng tôi đang kiểm tra" } }

        // the user's text is sent, shown, and marked read by a later poll
        chat.requireView().findViewById<EditText>(R.id.mInputEd).setText("Cảm ơn")
        chat.click(R.id.sendMsg)
        waitFor("sent") { msgs.mData.last().mChatModel?.content == "Cảm ơn" }
        assertTrue(msgs.mData.last() is UserMsgBean)
        waitFor("read") { msgs.mData.last().mChatModel!!.read == "1" }
        val sent = msgs.mData.last().mChatModel!!.chatId
        // only the user's own unread messages were asked about
        assertTrue(server.requests().any { it.path == "/kkservingWoOrChListNext" && it.params["noreadList"] == sent })
        val list = msgs.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        // Row 0 is a header, so the last message is at position mData.size.
        waitFor("read mark") { list.row(msgs.mData.size).text(R.id.mReadingStatus) == "Đã đọc" }

        // ending the service locks the input; continuing opens it again
        chat.click(R.id.july_end_up_service)
        waitFor("ended") { chat.requireView().findViewById<View>(R.id.main_chat_over).visibility == View.VISIBLE }
        // Ending sets the order's state to "2", and continuing sets it back to "1".
        assertEquals("2", server.workOrders().single().state)
        chat.click(R.id.july_service_go_on)
        waitFor("going on") { chat.requireView().findViewById<View>(R.id.main_chat_over).visibility == View.GONE }
        assertEquals("1", server.workOrders().single().state)

        // leaving keeps the rows for this user and order: the chat opens again from them
        val shown = msgs.mData.map { it.mChatModel!!.chatId }
        chat.pop()
        settle()
        val again = openChat(giving)
        assertEquals(shown, again.mData.map { it.mChatModel!!.chatId })
        assertEquals(1, server.requests().count { it.path == "/kkservingWoOrChListPre" })
    }

    /**
     * Set by chatOf, so the server's serviceReply and serviceSend reach the open chat's order.
     */
    private var workId = ""

    /** The chat of a new order, opened from the order list. */
    private fun chatOf(text: String): Pair<GivingActivity, OnLineMsgElementListFragment> {
        logIn(server)
        workId = newOrder(text)
        val giving = openService()
        homeRows(giving).row(1).performClick()
        settle()
        return giving to openChat(giving)
    }

    /** Taps a view of message i and answers the popup it opens. */
    private inline fun <reified T : View> GivingActivity.tap(msgs: OnLineMsgElementListFragment, i: Int, id: Int): T {
        msgs.requireView().findViewById<RecyclerView>(R.id.mRecyclerView).row(i + 1).findViewById<View>(id).performClick()
        settle()
        return checkNotNull(window.decorView.find<T>()) { "no " + T::class.java.simpleName }
    }

    /** Closes a popup by its close view. */
    private fun GivingActivity.close(pop: View, id: Int) {
        pop.findViewById<View>(id).performClick()
        settle()
        assertNull(find(window.decorView, pop.javaClass))
    }

    @Test
    fun chatSendsAnImageAndPreviewsItAndTheStaffsImage() {
        val (giving, msgs) = chatOf("Lỗi hình ảnh")
        val chat = giving.need<OnLineFragment>()
        chat.click(R.id.july_up_load_img_v1)
        pick(giving, ".png")
        waitFor("image sent") { msgs.mData.last() is UserMsgImgBean }
        // An image is sent with contenttype "1" and its content is an upload URL; the staff's
        // image is sent as type "1" too.
        assertEquals("1", server.lastRequest("/kkservingWoOrChAdd")!!["contenttype"])
        val mine = msgs.mData.last().mChatModel!!.content
        assertTrue(mine.startsWith(server.url() + "/upload/"))
        server.serviceSend(workId, "1", server.url() + "/img/shot_200x120.png")
        waitFor("staff image") { msgs.mData.last() is ServiceMsgImgBean }
        // each image opens in the preview, which shows the picture and closes
        for ((i, url) in listOf(msgs.mData.size - 2 to mine, msgs.mData.size - 1 to server.url() + "/img/shot_200x120.png")) {
            val pop = giving.tap<ImgPreviewPop>(msgs, i, R.id.mImg)
            assertEquals(url, pop.imgUrl)
            waitFor("picture") { pop.findViewById<ImageView>(R.id.mPhotoView).drawable != null }
            giving.close(pop, R.id.mClose)
        }
    }

    @Test
    fun chatSendsAVideoAndPlaysItAndTheStaffsVideo() {
        val (giving, msgs) = chatOf("Lỗi video")
        giving.need<OnLineFragment>().click(R.id.july_up_load_video_v1)
        pick(giving, ".mp4")
        waitFor("video sent") { msgs.mData.last() is UserVideoBean }
        assertEquals("2", server.lastRequest("/kkservingWoOrChAdd")!!["contenttype"])
        val mine = msgs.mData.last().mChatModel!!.video!!
        assertTrue(mine.endsWith(".mp4"))
        server.serviceSend(workId, "2", server.url() + "/upload/clip.mp4")
        waitFor("staff video") { msgs.mData.last() is ServiceMsgVideoBean }
        for ((i, url) in listOf(msgs.mData.size - 2 to mine, msgs.mData.size - 1 to server.url() + "/upload/clip.mp4")) {
            val pop = giving.tap<VideoViewPop>(msgs, i, R.id.mVideo)
            val player = pop.findViewById<GiftBagVideoPlayer>(R.id.mGiftBagVideoPlayer)
            assertEquals(url, player.jzDataSource.currentUrl)
            assertTrue(player.mediaInterface is GiftBagJZMediaExo)
            giving.close(pop, R.id.mClose)
            // After the pop closes, no Jzvd player stays current.
            assertNull(cn.jzvd.Jzvd.CURRENT_JZVD)
        }
    }

    @Test
    fun aFailedUploadEndsTheUploadOverlay() {
        val (giving, _) = chatOf("Lỗi tải lên")
        val chat = giving.need<OnLineFragment>()
        // The PNG bytes and the port are read while the server still runs.
        val png = URL(server.url() + "/img/avatar_96x96.png").readBytes()
        val port = URL(server.url()).port
        BackendServer.stop()
        // Counts the upload exception lines logged under HttpUtils, so each pick waits for its own
        // failure: 1 after the image and 2 after the video.
        val failed = { ShadowLog.getLogsForTag("HttpUtils").count { it.msg.startsWith("upload: exception java") } }
        val overlay = listOf(R.id.july_up_load_img_v1 to ".png", R.id.july_up_load_video_v1 to ".mp4").mapIndexed { i, (button, suffix) ->
            chat.click(button)
            pick(giving, suffix, png)
            waitFor("upload failed") { failed() == i + 1 }
            chat.requireView().findViewById<View>(R.id.mUploadLay).visibility
        }
        // Started again on the same port before the check, so tearDown and later tests have a
        // server.
        server = BackendServer.start(port)
        assertEquals(listOf(View.GONE, View.GONE), overlay)
    }

    @Test
    fun chatSendsEmojiAndShowsTheStaffsEmoji() {
        val (giving, msgs) = chatOf("Hỏi về sự kiện")
        val chat = giving.need<OnLineFragment>()
        chat.click(R.id.emj_icon)
        // The first emoji is typed twice, and backspace takes the whole second one off, leaving
        // the text as it was after one.
        chat.requireView().findViewById<View>(R.id.emojiView).find<GridView>()!!.getChildAt(0).performClick()
        val typed = chat.requireView().text(R.id.mInputEd)
        assertTrue(typed.isNotEmpty())
        // the panel's backspace takes a whole emoji off the end
        chat.requireView().findViewById<View>(R.id.emojiView).find<GridView>()!!.getChildAt(0).performClick()
        chat.onEmojiBackspaceClick()
        assertEquals(typed, chat.requireView().text(R.id.mInputEd))
        chat.click(R.id.sendMsg)
        waitFor("emoji sent") { msgs.mData.last().mChatModel?.content == typed }
        assertTrue(msgs.mData.last() is UserMsgBean)
        // The staff's emoji arrives as type "3" with a picture URL, and its row loads that
        // picture.
        server.serviceSend(workId, "3", server.url() + "/img/emj_48x48.png")
        waitFor("staff emoji") { msgs.mData.last() is ServiceMsgEmjBean }
        val row = msgs.requireView().findViewById<RecyclerView>(R.id.mRecyclerView).row(msgs.mData.size)
        waitFor("emoji picture") { row.findViewById<ImageView>(R.id.mEmj).drawable != null }
    }

    @Test
    fun moreMessageOpensItsFaqEntry() {
        val (giving, msgs) = chatOf("Quên mật khẩu")
        // The popup opens from the first ServiceMoreMsgBean in the list.
        val pop = giving.tap<ServiceMoreMsgPop>(msgs, msgs.mData.indexOfFirst { it is ServiceMoreMsgBean }, R.id.mPopTv)
        waitFor("entry") { pop.text(R.id.mTitle) == "Quên mật khẩu thì làm sao?" }
        assertTrue(pop.text(R.id.mContent).contains("mã xác nhận"))
        giving.close(pop, R.id.mClear)
    }

    /** A finger drag over the view by dy pixels. */
    private fun View.drag(dy: Float) {
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to dy / 4, MotionEvent.ACTION_MOVE to dy, MotionEvent.ACTION_UP to dy)
            .forEach { (a, d) -> dispatchTouchEvent(MotionEvent.obtain(t, t, a, width / 2f, height / 2f + d, 0)) }
        settle()
    }

    @Test
    fun workOrderListLoadsMoreAndPullsToRefresh() {
        logIn(server)
        // Eleven orders fill a 10-row first page with one left for page 2.
        repeat(11) { newOrder("Yêu cầu $it") }
        val giving = openService()
        homeRows(giving).row(1).performClick()
        settle()
        val page = giving.need<MyHistoryFragment>().requireView()
        val rows = page.findViewById<ListView>(R.id.mListView)
        waitFor("page 1") { rows.adapter.count == 10 }
        // The selection is set to the last row, so the upward drag reaches the list's end and
        // loads more.
        rows.setSelection(9)
        settle()
        page.findViewById<View>(R.id.refreshLayout).drag(-400f)
        waitFor("page 2") { rows.adapter.count == 11 }
        assertEquals("2", server.lastRequest("/kkservingWoOrList")!!["page"])

        // a chat left after its state changed, and a new order's page, reload the list from page 1
        newOrder("Đơn mới 1")
        // The sticky To_Refresh event must reload from page 1, with the newest order first.
        EventNotify.getInstance().with("To_Refresh").postStickyData("")
        waitFor("page 1 on the event") { (rows.adapter.getItem(0) as MyHistoryBean).description == "Đơn mới 1" }
        rows.setSelection(9)
        settle()
        page.findViewById<View>(R.id.refreshLayout).drag(-400f)
        waitFor("page 2 again") { rows.adapter.count == 12 }
        val history = giving.need<MyHistoryFragment>()
        history.click(R.id.history_hand_over)
        newOrder("Đơn mới 2")
        // Calling the send page's onNotify and leaving it reloads the list to its 10-row first
        // page.
        giving.need<MyIssueSendFragment>().apply { onNotify!!() }.pop()
        waitFor("page 1 on the notice") { (rows.adapter.getItem(0) as MyHistoryBean).description == "Đơn mới 2" }
        assertEquals(10, rows.adapter.count)

        newOrder("Đơn mới")
        rows.setSelection(0)
        settle()
        // From the top, a downward drag refreshes page 1, which then leads with the newest order.
        page.findViewById<View>(R.id.refreshLayout).drag(400f)
        waitFor("page 1 again") { (rows.adapter.getItem(0) as MyHistoryBean).description == "Đơn mới" }
        assertEquals(10, rows.adapter.count)
    }
}
