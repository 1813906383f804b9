/*
 * Drives PickUpMediaHolder from a plain, non-AppCompat Activity: the holder starts PickUpActivity,
 * which in turn starts the picker for a result. The test recreates that host as a rotation would,
 * checks that no second picker is started, then delivers a result through the activity result
 * registry under the first request code and expects the host to finish.
 */
package com.pelrovia.tukhaidang.sdk.core.practical.media.helper

import android.app.Activity
import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A screen that isn't AppCompat picks through PickUpActivity, which a rotation must not lose. */
@RunWith(RobolectricTestRunner::class)
class PickUpActivityTest {

    @Test
    fun aPickOpenAcrossARotationComesBackToTheNewScreen() {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        PickUpMediaHolder.getInstance().startPickUpImage(caller, null)
        // The host is built from the very intent the caller started, so it gets the same extras.
        val host = Robolectric.buildActivity(PickUpActivity::class.java, shadowOf(caller).nextStartedActivityForResult.intent).setup()
        // The first picker's request code is kept so the result can be sent back after the
        // recreation.
        val picker = shadowOf(host.get()).nextStartedActivityForResult

        host.recreate()
        assertNull(shadowOf(host.get()).nextStartedActivityForResult) // the open picker is not opened twice
        // The result reaches the recreated instance only through its registry, under the request
        // code taken before the recreation.
        host.get().activityResultRegistry
            .dispatchResult(picker.requestCode, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/7")))
        assertTrue(host.get().isFinishing)
    }
}
