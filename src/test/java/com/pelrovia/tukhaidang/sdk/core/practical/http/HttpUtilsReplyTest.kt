/*
 * Runs HttpUtils against a local JDK HttpServer that answers every path with the current reply
 * text and records each request path. setUp points Ridge at the server, installs HttpsPutting as
 * the out-of-token handler and saves a logged-in user; tearDown undoes all three. post sends one
 * request and pumps the main looper through waitFor until the callback hands over its Result, so
 * each test reads the outcome in order.
 */
package com.pelrovia.tukhaidang.sdk.core.practical.http

import com.pelrovia.tukhaidang.sdk.core.practical.PageHookTest
import com.pelrovia.tukhaidang.sdk.core.practical.PreferenceUtil
import com.pelrovia.tukhaidang.sdk.core.ridge.Ridge
import com.pelrovia.tukhaidang.sdk.core.serverUser
import com.pelrovia.tukhaidang.sdk.core.universal_model.TuhDangGameApi
import com.pelrovia.tukhaidang.sdk.core.universal_model.TuhDangSaver
import com.pelrovia.tukhaidang.sdk.core.waitFor
import com.pelrovia.tukhaidang.sdk.putting.HttpsPutting
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.net.InetSocketAddress

/**
 * The reply envelope: 200 is success, 400 logs the user out and calls the OutOfToken (HttpsPutting:
 * open pages hooked on "user_out_of_token" close), any other code is an error carrying the
 * server's message.
 */
@RunWith(RobolectricTestRunner::class)
class HttpUtilsReplyTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var server: HttpServer
    /**
     * Read by the server thread when each request arrives, so a test can change it between two
     * posts.
     */
    private var reply = ""
    private val paths = mutableListOf<String>()

    @Before
    fun setUp() {
        // Port 0 lets the system pick a free port, which is read back from server.address.port.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                paths += ex.requestURI.path
                val body = reply.toByteArray()
                // The HTTP status is always 200; success or failure is carried only by the code
                // inside the JSON body.
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            start()
        }
        PreferenceUtil.init(app)
        Ridge.getInstance()
            .withGameApiUrl(TuhDangGameApi(listOf(), listOf(), 0, "http://127.0.0.1:${server.address.port}", listOf()))
            .setOutOfToken(HttpsPutting())
        // A saved user with an encrypted token makes requests go out logged in, so a 400 has a
        // session to end.
        TuhDangSaver.saveLogInUser(serverUser("1001", "tok-1001"))
    }

    @After
    fun tearDown() {
        server.stop(0)
        // Resetting Ridge keeps later tests from reaching a stopped server or a leftover handler.
        Ridge.getInstance().withGameApiUrl(null).setOutOfToken(null)
        TuhDangSaver.exitLogin()
    }

    private fun post(): Result<CommentModel<String>> {
        var result: Result<CommentModel<String>>? = null
        HttpUtils.newInstance().onUrl("/kkdeploy").posString(app) { result = it }
        // The callback comes back on the main looper after the network thread, so the looper must
        // be pumped until it runs.
        waitFor("the reply") { result != null }
        return result!!
    }

    @Test
    fun code200IsSuccessWithTheData() {
        reply = """{"code":200,"message":"ok","data":{"url":"x"}}"""
        val result = post()
        assertEquals(listOf("/kkdeploy"), paths)
        assertEquals("""{"url":"x"}""", result.getOrThrow().dataS)
        assertFalse(TuhDangSaver.isLoginOut())
    }

    @Test
    fun code400LogsOutAndClosesTheHookedPagesOnce() {
        // The page is built before the reply so that it is registered when the out-of-token
        // broadcast goes out.
        val page = Robolectric.buildActivity(PageHookTest.OutOfTokenPage::class.java).setup().get()
        reply = """{"code":400,"message":"Phiên đăng nhập đã hết hạn"}"""
        val error = post().exceptionOrNull() as GameError
        // The broadcast is delivered on the main looper, so it is run before the page is checked.
        ShadowLooper.idleMainLooper()
        assertEquals(400, error.code)
        assertTrue(TuhDangSaver.isLoginOut())
        assertEquals(listOf(TuhDangSaver.USER_OUT_OF_TOKEN), page.heard)
        assertTrue(page.isFinishing)
        // already logged out: a second 400 is only an error
        assertEquals(400, (post().exceptionOrNull() as GameError).code)
        ShadowLooper.idleMainLooper()
        // The second 400 finds the user already logged out, so nothing more is broadcast.
        assertEquals(1, page.heard.size)
    }

    @Test
    fun otherCodesAreErrorsWithTheServerMessage() {
        // The text sits under "msg" here rather than "message"; the error is expected to carry it.
        reply = """{"code":500,"msg":"Máy chủ bận"}"""
        val error = post().exceptionOrNull() as GameError
        assertEquals(500, error.code)
        assertEquals("Máy chủ bận", error.msg)
        assertFalse(TuhDangSaver.isLoginOut())
        // a reply that is no JSON is a data error (600)
        reply = "<html>"
        assertEquals(600, (post().exceptionOrNull() as GameError).code)
    }
}
