/*
 * Extension helpers on nullable views switch visibility with a short fade or slide. They also add
 * a layout inflation shortcut and a layout request that can defer itself until later. Each
 * animation helper returns early when the view is already in the target state, does nothing on a
 * null receiver, and pairs one visibility change with one animation on the same view. Slide
 * offsets use RELATIVE_TO_SELF units, so 1f means one full width or height of the view.
 * safeRequestLayout uses isSafeToRequestDirectly to decide whether to call requestLayout now or
 * post it.
 */
package com.pelrovia.tukhaidang.sdk.core.practical

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.TranslateAnimation

/**
 * Fades from fully opaque to transparent over duration milliseconds, and fillAfter keeps the
 * transparent end state after the animation finishes. Visibility becomes GONE only after the
 * animation has been started.
 */
fun View?.goneAlphaAnimation(duration: Long = 500) {
    // A null receiver skips this guard, and every later safe call is then a no-op, so nothing
    // happens; the same holds for each helper below.
    if (this != null) {
        if (visibility == View.GONE) {
            return
        }

    }
    this?.let {
        val alphaAnim = AlphaAnimation(1f, 0f)
        alphaAnim.duration = duration
        alphaAnim.fillAfter = true
        it.startAnimation(alphaAnim)
    }
    this?.visibility = View.GONE
}

/**
 * Visibility is set to VISIBLE before the fade starts, so the view takes layout space while its
 * alpha goes from 0 to 1.
 */
fun View?.visibleAlphaAnimation(duration: Long = 500) {
    if (this != null) {
        if (visibility == View.VISIBLE) {
            return
        }
    }
    this?.visibility = View.VISIBLE
    this?.let {
        val alphaAnim = AlphaAnimation(0f, 1f)
        alphaAnim.duration = duration
        alphaAnim.fillAfter = true
        it.startAnimation(alphaAnim)
    }

}

/**
 * Moves X from 0 to -1 of the view's own width, so a 200px wide view ends 200px to the left.
 * Visibility is set to GONE before the animation starts.
 */
fun View?.goneToLeftAnimation(duration: Long = 500) {
    if (this != null) {
        if (visibility == View.GONE) {
            return
        }

    }
    this?.visibility = View.GONE

    this?.let {
        val translateAnim = TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            -1f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            0f
        )
        translateAnim.duration = duration
        translateAnim.fillAfter = true
        it.startAnimation(translateAnim)
    }


}

/**
 * Same as goneToLeftAnimation except that X goes from 0 to +1 width, so the view moves right by
 * its own width.
 */
fun View?.goneToRightAnimation(duration: Long = 500) {
    if (this != null) {
        if (visibility == View.GONE) {
            return
        }

    }
    this?.visibility = View.GONE
    this?.let {
        val translateAnim = TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            1f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            0f
        )
        translateAnim.duration = duration
        translateAnim.fillAfter = true
        it.startAnimation(translateAnim)
    }


}

/**
 * 右 左
 */
fun View?.visibleFromRightAnimation(duration: Long = 500) {
    if (this != null) {
        if (visibility == View.VISIBLE) {
            return
        }

    }
    this?.visibility = View.VISIBLE
    this?.let {
        // X starts one width to the right (1f) and ends at the view's own position (0f), with Y
        // held at 0.
        val translateAnim = TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            1f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            0f
        )
        translateAnim.duration = duration
        translateAnim.fillAfter = true
        it.startAnimation(translateAnim)
    }

}

/**
 * 左 右
 */
fun View?.visibleFromLeftAnimation(duration: Long = 500) {
    if (this != null) {
        if (visibility == View.VISIBLE) {
            return
        }
    }
    this?.visibility = View.VISIBLE
    this?.let {
        // X starts one width to the left (-1f) and slides to 0f.
        val translateAnim = TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            -1f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            0f
        )
        translateAnim.duration = duration
        translateAnim.fillAfter = true
        it.startAnimation(translateAnim)
    }

}

fun View?.goneVerticalTranAnimation(duration: Long = 500) {
    if (this != null) {
        if (visibility == View.GONE) {
            return
        }

    }
    this?.visibility = View.GONE

    this?.let {
        // Only Y changes, from 0 to -1 of the view's own height, so the view moves up by its full
        // height.
        val translateAnim = TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            -1f
        )
        translateAnim.duration = duration
        translateAnim.fillAfter = true
        it.startAnimation(translateAnim)
    }

}

fun View?.goneVerticalTranBottomAnimation(duration: Long = 500) {
    if (this != null) {
        if (visibility == View.GONE) {
            return
        }

    }
    this?.visibility = View.GONE

    this?.let {
        // Y goes from 0 to +1 height, so the view moves down by its own height.
        val translateAnim = TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            1f
        )
        translateAnim.duration = duration
        translateAnim.fillAfter = true
        it.startAnimation(translateAnim)
    }

}

fun View?.visibleVerticalTranAnimation(duration: Long = 500) {
    if (this != null) {
        if (visibility == View.VISIBLE) {
            return
        }
    }
    this?.visibility = View.VISIBLE
    this?.let {
        // Y starts one height above (-1f) and settles at 0f, so the view drops in from the top.
        val translateAnim = TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            -1f,
            Animation.RELATIVE_TO_SELF,
            0f
        )
        translateAnim.duration = duration
        translateAnim.fillAfter = true
        it.startAnimation(translateAnim)
    }
}

fun View?.visibleVerticalTranBottomAnimation(duration: Long = 500) {
    if (this != null) {
        if (visibility == View.VISIBLE) {
            return
        }
    }
    this?.visibility = View.VISIBLE
    this?.let {
        // Y starts one height below (1f) and rises to 0f.
        val translateAnim = TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            1f,
            Animation.RELATIVE_TO_SELF,
            0f
        )
        translateAnim.duration = duration
        translateAnim.fillAfter = true
        it.startAnimation(translateAnim)
    }
}

/**
 * With attachedToRoot false, the inflated view is returned unattached but with layout params built
 * for this group. With true, LayoutInflater attaches it and returns this group instead.
 */
fun ViewGroup.inflate(layoutId: Int, attachedToRoot: Boolean = false): View =
    LayoutInflater.from(context).inflate(layoutId, this, attachedToRoot)

/**
 * A layout request is safe when this view is not in a pending layout pass of its own
 * and none of its ancestors has already requested a layout.
 */
fun View.isSafeToRequestDirectly(): Boolean {
    // Inside its own layout pass, this view counts as safe only if no request is already pending
    // on it. Outside one, every ancestor up to the root is checked.
    return this@isSafeToRequestDirectly.isInLayout.let {
        if (it) {
            !this@isSafeToRequestDirectly.isLayoutRequested
        } else {
            var viewParent: ViewParent? = this@isSafeToRequestDirectly.parent
            var safe = true
            // Walks up one parent at a time until the chain ends at null. The first ancestor with
            // a pending request makes the result false, for example a grandparent with
            // isLayoutRequested true even when the direct parent has none.
            while (viewParent != null) {
                if (viewParent.isLayoutRequested) {
                    safe = false
                    break
                }
                viewParent = viewParent.parent
            }
            safe
        }
    }
}

fun View.safeRequestLayout() {
    if (isSafeToRequestDirectly()) {
        this@safeRequestLayout.requestLayout()
    } else {
        // Posting puts the request on the view's message queue, so it runs in a later message
        // instead of during the ongoing layout pass.
        post {
            this@safeRequestLayout.requestLayout()
        }
    }
}
