/*
 * Provides the slide-and-spin transitions used when view panels open and close. Opening starts a
 * panel transparent, rotated 200 degrees and one width to the right, then animates it to rest over
 * 800 ms while its previous view is hidden. Closing runs the reverse motion off to the left. End
 * callbacks are posted to the main thread through ArchTaskExecutor.
 */
package com.pelrovia.tukhaidang.sdk.commerce.logging

import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

import androidx.arch.core.executor.ArchTaskExecutor
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListener

import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.ViewPanelView
import com.pelrovia.tukhaidang.sdk.core.practical.visibleAlphaAnimation

object LoggingAnim {
    private fun onClose(
        mView: View?, onStart: (() -> Unit)? = null, onEnd: (() -> Unit)? = null
    ) {
        // A null view returns here, so its end callback never runs.
        mView ?: return
        if (mView.visibility != View.VISIBLE) mView.visibility = View.VISIBLE
        // Centre pivots make the rotation spin the view in place while it slides.
        ViewCompat.setPivotY(mView, (mView.height * .5).toFloat())
        ViewCompat.setPivotX(mView, (mView.width * .5).toFloat())
        val alpha = 0f
        val rotation = 200f
        // Minus the width, e.g. -1080 for a 1080 px view, carries the panel fully off to the left.
        val translationX = -mView.width.toFloat()
        ViewCompat.animate(mView).alpha(alpha).rotation(rotation).translationX(translationX)
            .setInterpolator(AccelerateDecelerateInterpolator()).setDuration(800)
            .setListener(object : ViewPropertyAnimatorListener {
                override fun onAnimationStart(view: View) {
                    ArchTaskExecutor.getInstance().executeOnMainThread { onStart?.invoke() }
                }

                override fun onAnimationEnd(view: View) {
                    ArchTaskExecutor.getInstance().executeOnMainThread { onEnd?.invoke() }
                }

                // A cancelled animation calls neither callback.
                override fun onAnimationCancel(view: View) {}
            }).start()
    }

    private fun onOpen(mView: View?, onEnd: (() -> Unit)? = null) {
        mView ?: return
        if (mView.visibility != View.VISIBLE) mView.visibility = View.VISIBLE
        val alpha = 0f
        val rotation = 200f
        val translationX = mView.width.toFloat()
        ViewCompat.setPivotY(mView, (mView.height * .5).toFloat())
        ViewCompat.setPivotX(mView, (mView.width * .5).toFloat())
        // Start values are set directly so the panel begins faded, rotated and off to the right
        // before animating in.
        mView.alpha = alpha
        mView.translationX = translationX
        mView.rotation = rotation
        ViewCompat.animate(mView).alpha(1f).rotation(0f).translationX(0f)
            .setInterpolator(AccelerateDecelerateInterpolator()).setDuration(800)
            .setListener(object : ViewPropertyAnimatorListener {
                override fun onAnimationStart(view: View) {
                }

                override fun onAnimationEnd(view: View) {
                    ArchTaskExecutor.getInstance().executeOnMainThread { onEnd?.invoke() }
                }

                override fun onAnimationCancel(view: View) {}
            }).start()
    }

    fun enterInAnim(mContentView: ViewPanelView?) {
        // The previous view stays laid out but invisible during the animation, and is dropped from
        // layout with GONE only at the end.
        mContentView?.mPreView?.visibility = View.INVISIBLE
        onOpen(mContentView) {
            mContentView?.mPreView?.visibility = View.GONE
        }
    }

    fun exitAnim(mContentView: ViewPanelView?, onEnd: (() -> Unit)? = null) {
        mContentView?.mPreView?.visibleAlphaAnimation(0L)
        onClose(mContentView, onEnd = onEnd)
    }
}
