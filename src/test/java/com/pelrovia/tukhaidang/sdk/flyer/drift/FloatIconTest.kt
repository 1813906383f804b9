/*
 * Puts a KKIconFloatView into an activity through FloatViewHelper and drives it with synthetic
 * touch events on the layout that wraps it. The first test checks several things: the layout is
 * attached under android.R.id.content, and the icon starts with the left-side picture. A down-up
 * pair at one point counts as a click. A drag toward the right edge is not a click, but it snaps
 * the layout flush right and switches to the right-side picture. The second test shows that
 * closing either of two floats created through the same helper leaves the other one attached.
 */
package com.pelrovia.tukhaidang.sdk.flyer.drift

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.pelrovia.tukhaidang.sdk.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * The floating icon shows over the game, a tap opens it (clickFloat), and a drag lets it dock to
 * the nearer side with that side's picture.
 */
@RunWith(RobolectricTestRunner::class)
class FloatIconTest {

    /**
     * Down time and event time are equal, and the event is dispatched straight to the given view
     * rather than through the window.
     */
    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    /**
     * Pictures are compared by ConstantState, because two Drawable objects loaded from the same
     * resource are different instances that share that state.
     */
    private fun picture(icon: View) = icon.findViewById<ImageView>(R.id.img_f_iv).drawable.constantState

    private fun drawable(id: Int, activity: Activity) = ContextCompat.getDrawable(activity, id)!!.constantState

    @Test
    fun iconShowsOpensOnTapAndDocksToTheNearerSide() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var clicks = 0
        val icon = KKIconFloatView(activity).apply {
            setIcon(0, 0, false, true)
            setClickFloat(object : KKIconFloatView.ClickFloat {
                override fun onClick() {
                    clicks++
                }
            })
        }
        // Idling the looper after creation lets posted attach and layout work finish before the
        // parent and picture are inspected.
        assertTrue(FloatViewHelper.getInstance().createFloatView(icon, FrameLayout.LayoutParams(90, 90)))
        ShadowLooper.idleMainLooper()
        val layout = icon.parent as View
        val content = activity.findViewById<View>(android.R.id.content)
        assertEquals(content, layout.parent)
        assertEquals(drawable(R.drawable.btn_float_s_left_hg_v, activity), picture(icon))

        // Down and up at the same point with no move in between is counted as one tap.
        touch(layout, MotionEvent.ACTION_DOWN, 40f, 300f)
        touch(layout, MotionEvent.ACTION_UP, 40f, 300f)
        assertEquals(1, clicks)

        touch(layout, MotionEvent.ACTION_DOWN, 40f, 300f)
        // Moving to 150 px short of the right edge places the icon in the right half, so on
        // release it should dock to that side.
        touch(layout, MotionEvent.ACTION_MOVE, content.width - 150f, 320f)
        touch(layout, MotionEvent.ACTION_UP, content.width - 150f, 320f)
        // Still one click: a drag must not fire onClick.
        assertEquals(1, clicks)
        // Docked means the layout's left edge sits at content width minus layout width, flush with
        // the right edge.
        assertEquals((content.width - layout.width).toFloat(), layout.x)
        assertEquals(drawable(R.drawable.btn_float_s_right_nor_vip_v, activity), picture(icon))
    }

    @Test
    fun closingTheNoticeOrTheIconLeavesTheOtherShowing() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val content = activity.findViewById<View>(android.R.id.content)
        val helper = FloatViewHelper.getInstance()
        val icon = KKIconFloatView(activity)
        val notice = KKNoticeFloating(activity)
        helper.createFloatView(icon, FrameLayout.LayoutParams(90, 90))
        // -2 is LayoutParams.WRAP_CONTENT for both dimensions.
        helper.createFloatView(notice, FrameLayout.LayoutParams(-2, -2))
        helper.closeFloatView(notice)
        assertEquals(content, (icon.parent as View).parent)

        helper.createFloatView(notice, FrameLayout.LayoutParams(-2, -2))
        // The same helper now holds the re-created notice, and the icon is closed instead, to
        // check the other order.
        helper.closeFloatView(icon)
        assertEquals(content, (notice.parent as View).parent)
        helper.closeFloatView(notice)
    }
}
