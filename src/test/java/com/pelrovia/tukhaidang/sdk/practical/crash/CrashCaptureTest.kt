/*
 * Checks KKCrashUtils end to end. After init installs its handler, an exception thrown on a fresh
 * thread is written out, and HoleUtil.getClashInfo returns text containing the exception line. The
 * finally block removes the security manager and restores the previous default handler, so later
 * tests in the same JVM keep normal behaviour. historyClash then sends the stored text. The test
 * waits until it is cleared and checks that the server received exactly that text.
 */
package com.pelrovia.tukhaidang.sdk.practical.crash

import com.pelrovia.tukhaidang.sdk.app_goble.historyClash
import com.pelrovia.tukhaidang.sdk.core.ridge.Ridge
import com.pelrovia.tukhaidang.sdk.core.waitFor
import com.pelrovia.tukhaidang.sdk.core.universal_model.TuhDangGameApi
import com.pelrovia.tukhaidang.sdk.practical.HoleUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stub.server.BackendServer
import java.security.Permission

/**
 * A crash on any thread is kept (time, device, stack trace) and goes to /kkerrors with the next
 * config round, after which the kept text is cleared.
 */
@RunWith(RobolectricTestRunner::class)
class CrashCaptureTest {

    /** The handler ends the process after saving; here that exit is refused. */
    private class NoExit : SecurityManager() {
        /**
         * Every other permission check is allowed, so only the exit is blocked.
         */
        override fun checkPermission(perm: Permission) {}
        override fun checkExit(status: Int) = throw SecurityException("exit $status")
    }

    @Test
    @Suppress("DEPRECATION")
    fun crashIsKeptThenSentToTheServerAndCleared() {
        val server = BackendServer.start().apply { reset() }
        Ridge.getInstance().withGameApiUrl(TuhDangGameApi(listOf(), listOf(), 0, server.url(), listOf()))
        val before = Thread.getDefaultUncaughtExceptionHandler()
        System.setSecurityManager(NoExit())
        try {
            KKCrashUtils.getInstance().init(RuntimeEnvironment.getApplication())
            val crash = Thread { throw IllegalStateException("bàn phím hỏng") }
            crash.start()
            // A bounded join: if the thread never ends, the test moves on after ten seconds and
            // the assertion below reports the missing text.
            crash.join(10_000)
        } finally {
            System.setSecurityManager(null)
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
        val text = HoleUtil.getClashInfo()!!
        assertTrue(text, text.contains("java.lang.IllegalStateException: bàn phím hỏng"))

        historyClash()
        // The stored text becomes empty only after the upload, so this wait also orders the server
        // check after it.
        waitFor("the crash upload") { HoleUtil.getClashInfo() == "" }

        assertEquals("", HoleUtil.getClashInfo())
        assertEquals(listOf(text), server.crashTexts())
    }
}
