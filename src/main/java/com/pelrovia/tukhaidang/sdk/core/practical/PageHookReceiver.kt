/*
 * Hands each broadcast's action to mAction, using an empty string for a null intent or action.
 */
package com.pelrovia.tukhaidang.sdk.core.practical

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class PageHookReceiver : BroadcastReceiver() {
    var mAction: ((String) -> Unit)? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        mAction?.invoke(intent?.action ?: "")
    }
}
