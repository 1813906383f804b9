/*
 * Builds a panel by inflating the subclass layout into a clickable ViewPanelView wrapper and
 * stacking it on mParentView. Adding a panel attaches the wrapper once and fades it in, fading out
 * a previous view if one is given. On the first add it also runs initView and registers with the
 * activity lifecycle. The wrapper's mPreView, mCurrentProxy and mProxy links let removeFromParent
 * show the previous panel again and call its onReViews. The same links let removeAllFromParent
 * walk back to tear down the whole chain.
 */
package com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import com.pelrovia.tukhaidang.sdk.core.practical.goneAlphaAnimation
import com.pelrovia.tukhaidang.sdk.core.practical.visibleAlphaAnimation

abstract class AbsViewPanel(@get:JvmName("mContext") val mContext: Context, protected val mParentView: ViewGroup) :
    ViewPanelProxy {

    private var mTag = ""
    /**
     * Guards initView and lifecycle registration so they run once, even when the same panel is
     * added again after removal.
     */
    private var isInitView = false
    @get:JvmName("mContentView")
    protected var mContentView: ViewPanelView? = null

    fun getMContentView() = mContentView

    fun getMContext() = mContext

    /**
     * getLayoutId is called during construction, so it must not read subclass fields, which are
     * not yet initialized at this point.
     */
    init {
        mTag = javaClass.simpleName

        mContentView = ViewPanelView(mContext).apply {
            isClickable = true
            // attachToRoot is false, so mParentView only supplies layout params for inflation and
            // the view goes into the wrapper instead.
            val view = LayoutInflater.from(mContext).inflate(getLayoutId(), mParentView, false)
            addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        }
    }

    private fun addObserver() {
        if (mContext is AppCompatActivity) mContext.lifecycle.addObserver(this)
    }

    open fun layoutParams(): FrameLayout.LayoutParams {
        return FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
    }

    private fun removeObserver() {
        if (mContext is AppCompatActivity) mContext.lifecycle.removeObserver(this)
    }

    @LayoutRes
    abstract fun getLayoutId(): Int

    abstract fun initView()

    override fun addToParent(mProxy: ViewPanelProxy?) {
        mContentView?.mCurrentProxy = mProxy
        mContentView?.mProxy = this
        // The parent check skips adding a wrapper that is already attached, since addView throws
        // when the view has a parent.
        mContentView?.takeIf { it.parent == null }?.let { mParentView.addView(it, layoutParams()) }
        enterInAnim(null)
        if (!isInitView) {
            initView()
            addObserver()
            isInitView = true
        }
    }

    /**
     * Stacks over mPreView; keeping that link lets removal fade the previous view back in and
     * notify its proxy.
     */
    override fun addToParent(mPreView: ViewPanelView?) {
        mContentView?.mPreView = mPreView
        mContentView?.mCurrentProxy = this
        mContentView?.mProxy = this
        if (mContentView != null && mContentView?.parent == null) {
            val params = layoutParams()
            mContentView?.layoutParams = params
            mParentView.addView(mContentView, params)
        }
        enterInAnim(mPreView)
        if (!isInitView) {
            initView()
            addObserver()
            isInitView = true
        }
    }

    protected open fun enterInAnim(mPreView: ViewPanelView?) {

        mPreView?.goneAlphaAnimation()
        mContentView?.visibleAlphaAnimation()
    }

    override fun removeFromParent() {
        removeObserver()

        // With no previous view, teardown is delegated to the chain's current proxy, and the exit
        // animation is skipped.
        if (mContentView?.mPreView == null) {
            mContentView?.mCurrentProxy?.removeAllFromParent()
            mContentView?.mCurrentProxy = null
            return
        }
        exitAnim()
        mContentView?.mPreView?.mProxy?.onReViews()
        onRemove()
    }

    override fun removeAllFromParent() {
        removeObserver()
        if (mContentView?.mPreView != null) {
            mContentView?.mPreView?.mCurrentProxy?.removeAllFromParent()
            mContentView?.mCurrentProxy = null
        } else if (mContentView?.mCurrentProxy === this) {
            // A bottom panel added over no view has no host to hand the chain to: it comes off
            // by itself.
            onRemove()
        } else {
            mContentView?.mCurrentProxy?.removeAllFromParent()
        }
    }

    protected open fun exitAnim() {
        if (mContentView?.mPreView != null) {
            mContentView?.mPreView?.visibleAlphaAnimation()
        }
        mContentView?.goneAlphaAnimation()
    }

    protected open fun onRemove() {
        mContentView?.parent?.let { (it as ViewGroup).removeView(mContentView) }
        mContentView?.mCurrentProxy = null
    }
}
