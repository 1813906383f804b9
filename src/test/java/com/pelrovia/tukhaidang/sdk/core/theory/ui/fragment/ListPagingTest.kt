/*
 * Drives the FAQ list fragment against an in-process BackendServer whose page size is set to 2, so
 * three questions arrive as pages of 2, 1 and 0 items. The test records which page numbers reach
 * /kkservingQuList. It waits for three requests, then runs the looper a little longer to show no
 * fourth request follows. Finally it calls onRefresh and checks that the page sequence restarts at
 * 1 and that the list still holds three distinct questions, not six.
 */
package com.pelrovia.tukhaidang.sdk.core.theory.ui.fragment

import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.issue.IssueFragmentTheoretic
import com.pelrovia.tukhaidang.sdk.core.ridge.Ridge
import com.pelrovia.tukhaidang.sdk.core.theory.ui.activity.TheoryActivity
import com.pelrovia.tukhaidang.sdk.core.universal_model.TuhDangGameApi
import com.pelrovia.tukhaidang.sdk.core.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import stub.server.BackendServer

/**
 * A list page (the FAQ list) asks for page 1, then the next page each time the end of the list
 * shows, until a page comes back empty; pull to refresh starts again at page 1.
 */
@RunWith(RobolectricTestRunner::class)
class ListPagingTest {

    @Test
    fun pagesFollowUntilAnEmptyOneAndRefreshStartsAgain() {
        val server = BackendServer.start().apply {
            reset()
            data().addProperty("pageSize", 2) // 3 questions: pages of 2, 1 and 0
        }
        // Points the SDK's game API at this server's URL; the other constructor arguments are
        // empty lists and 0.
        Ridge.getInstance().withGameApiUrl(TuhDangGameApi(listOf(), listOf(), 0, server.url(), listOf()))
        // Re-evaluated on each call, so it reflects every request made so far; page numbers come
        // back as the string values of the page parameter.
        val pages = { server.requests().filter { it.path == "/kkservingQuList" }.map { it.params["page"] } }
        val controller = Robolectric.buildActivity(TheoryActivity::class.java)
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat)
        val activity = controller.setup().get()
        val list = IssueFragmentTheoretic.newInstance("Câu hỏi")
        activity.loadRootFragment(android.R.id.content, list)

        waitFor("three pages") { pages().size == 3 }
        // Half a second more of looper turns gives a fourth page request time to appear, so the
        // exact-list check below would catch a request past the empty page.
        idle(500)
        assertEquals(listOf("1", "2", "3"), pages())
        assertEquals(3, list.getMData().size)

        list.onRefresh()
        waitFor("three pages again") { pages().size == 6 }
        idle(500)
        assertEquals(listOf("1", "2", "3", "1", "2", "3"), pages())
        // Distinct ids together with a size of three show that the refresh replaced the data
        // instead of appending the second round to the first.
        assertEquals(3, list.getMData().map { it.question_id }.toSet().size)
        assertEquals(3, list.getMData().size)
        server.reset()
    }

    /**
     * Spins the main looper in real time for ms milliseconds, sleeping 10 ms between turns so
     * network threads can post their results back.
     */
    private fun idle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
    }
}
