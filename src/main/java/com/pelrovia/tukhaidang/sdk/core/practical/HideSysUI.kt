package com.pelrovia.tukhaidang.sdk.core.practical

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Hides the status and navigation bars again (full screen, bars come back for a swipe), e.g. after
 * a popup closed. A context that is no Activity does nothing.
 */
fun Context.hideSysUI() {
    var ctx: Context? = this
    while (ctx is ContextWrapper && ctx !is Activity) ctx = ctx.baseContext
    val window = (ctx as? Activity)?.window ?: return
    WindowCompat.getInsetsController(window, window.decorView).apply {
        systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        hide(WindowInsetsCompat.Type.systemBars())
    }
}

@JvmName("hideSysUIOf")
fun hideSysUI(context: Context) = context.hideSysUI()
