package com.pelrovia.tukhaidang.sdk.core.universal_model

import com.pelrovia.tukhaidang.sdk.core.practical.PreferenceUtil
import com.pelrovia.tukhaidang.sdk.core.serverUser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The logged-in user is kept (its token only as the server sent it, encrypted for the device) and
 * comes back, token decrypted, on the next start; log-out clears the user and keeps the account
 * list.
 */
@RunWith(RobolectricTestRunner::class)
class LogInSaveTest {

    @Before
    fun setUp() {
        PreferenceUtil.init(RuntimeEnvironment.getApplication())
        TuhDangSaver.setAccounts(listOf())
        TuhDangSaver.exitLogin()
    }

    @After
    fun tearDown() = TuhDangSaver.exitLogin()

    /** A new process: nothing in memory, only what was stored. */
    private fun restart() = LoggingModelHolder.getInstance().setLogInUser(null)

    @Test
    fun savedUserAndTokenComeBackAfterRestart() {
        TuhDangSaver.saveLogInUser(serverUser("1001", "tok-1001"))
        val kept = PreferenceUtil.getInstance().run { getCustomAppProfile("AuthUser") + getCustomAppProfile("account") }
        assertFalse(kept, kept.contains("tok-1001"))
        restart()

        assertFalse(TuhDangSaver.isLoginOut())
        assertEquals("1001", TuhDangSaver.getUserid())
        assertEquals("tok-1001", TuhDangSaver.getToken())
        assertEquals("Người chơi 1001", TuhDangSaver.getUsername())
    }

    @Test
    fun accountListKeepsEachUserOnceNewestFirstAndOutlivesLogOut() {
        TuhDangSaver.saveLogInUser(serverUser("1001", "tok-a"))
        Thread.sleep(5)
        TuhDangSaver.saveLogInUser(serverUser("1002", "tok-b"))
        Thread.sleep(5)
        TuhDangSaver.saveLogInUser(serverUser("1001", "tok-c"))

        TuhDangSaver.exitLogin()
        restart()

        assertTrue(TuhDangSaver.isLoginOut())
        assertEquals("", TuhDangSaver.getToken())
        val accounts = TuhDangSaver.getAccountList()
        assertEquals(listOf("1001", "1002"), accounts.map { it.userid })
        assertEquals("tok-c", accounts[0].token)
    }
}
