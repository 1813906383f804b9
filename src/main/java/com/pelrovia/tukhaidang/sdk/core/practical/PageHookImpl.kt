/*
 * Ties one TheoryActivity to a local broadcast channel named after its class's simple name, plus
 * any extra actions. When the page resumes after a pause, it broadcasts its name so that other
 * paused instances of the same class finish. Every received action is also passed to
 * onPageHookAction. The hook stops broadcasting after cancelHook, or once the page has stayed
 * resumed for a second.
 */
package com.pelrovia.tukhaidang.sdk.core.practical

import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.blankj.utilcode.util.ThreadUtils
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip
import com.pelrovia.tukhaidang.sdk.core.theory.ui.activity.TheoryActivity

/**
 * 界面生命周期
 */
class PageHookImpl(val extra: List<String> = emptyList()) : PageHook {
    /**
     * 当前页面名称
     *
     * @see TheoryActivity.javaClass.simpleName
     */
    private var pageName = ""

    private var isPaused = false
    private var isCancelHook = false
    /**
     * Posted 1 s after each resume and removed on pause. Once it runs, isCancelHook stays true,
     * e.g. a page resumed for 3 s and then paused will not broadcast when it resumes again.
     */
    private val mRun: Runnable = Runnable {
        isCancelHook = true
    }
    override fun <T : TheoryActivity> withPage(page: T) {
        // Binds only one page at a time; pageName is cleared on destroy, which allows binding
        // again.
        if (pageName.isNotEmpty()) return

        pageName = page.javaClass.simpleName
        // Lifecycle delivers a missed ON_CREATE to an observer added later, so the receiver is
        // still registered when withPage runs after onCreate.
        page.lifecycle.addObserver(object : LifecycleEventObserver {
            private var timeOnCreate = 0L
            private var timeOnPause = 0L

            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                when (event) {
                    Lifecycle.Event.ON_CREATE -> {
                        onRegisterBroadcast(page)
                        timeOnCreate = System.currentTimeMillis()
                    }

                    Lifecycle.Event.ON_PAUSE -> {
                        ThreadUtils.getMainHandler().removeCallbacks(mRun)
                        isPaused = true
                        timeOnPause = System.currentTimeMillis()
                    }

                    Lifecycle.Event.ON_RESUME -> {
                        ThreadUtils.getMainHandler().postDelayed(mRun, 1000L)
                        // The first resume never broadcasts, because the page has not paused yet.
                        if (!isCancelHook && isPaused) {
                            toSendBroadcast(pageName)
                        }
                        // Showing again: the broadcast closes other paused copies of the page, not
                        // this one.
                        isPaused = false
                    }

                    Lifecycle.Event.ON_DESTROY -> {
                        ThreadUtils.getMainHandler().removeCallbacks(mRun)
                        onUnRegisterBroadcast(page)
                        page.lifecycle.removeObserver(this)
                        pageName = ""
                    }

                    else -> {

                    }
                }
            }
        })
    }

    private var mReceiver: PageHookReceiver? = null

    private fun onRegisterBroadcast(context: TheoryActivity) {
        // Unregisters the previous receiver first, so each hook has at most one receiver
        // registered.
        if (mReceiver != null) {
            onUnRegisterBroadcast(context)
        }
        mReceiver = PageHookReceiver().also {
            // Finishes this page only if it is paused and the action is its own name. The action
            // is then forwarded to the activity if it implements PageHook, otherwise to this
            // hook's empty handler.
            it.mAction = r@{ action ->
                if (action == pageName && isPaused) {
                    context.finish()
                }
                (context as? PageHook ?: this).onPageHookAction(action)
            }
        }
        mReceiver?.let {
            LocalBroadcastManager.getInstance(context)
                .registerReceiver(it, onIntentFilter())
        }
    }

    private fun onUnRegisterBroadcast(context: TheoryActivity) {
        mReceiver?.let {
            it.mAction = null
            LocalBroadcastManager.getInstance(context)
                .unregisterReceiver(it)
        }
        mReceiver = null
    }

    override fun cancelHook() {
        isCancelHook = true
    }

    /**
     * Built when the receiver registers, from pageName at that moment. The set stops an extra
     * equal to the page name from being added twice.
     */
    fun onIntentFilter(): IntentFilter {
        val actions = mutableSetOf<String>()
        actions.add(pageName)
        extra.forEach {
            actions.add(it)
        }
        return IntentFilter().also { intentFilter ->
            actions.forEach {
                intentFilter.addAction(it)
            }
        }
    }

    override fun onPageHookAction(action: String) {}

    companion object {
        fun toSendBroadcast(action: String) {
            LocalBroadcastManager.getInstance(TuhDangScrip.getContext())
                .sendBroadcast(Intent(action))
        }
    }
}
