/*
 * Per-tick TimerDelegate callback, run on the main thread with whole seconds.
 */
package com.pelrovia.tukhaidang.sdk.core.practical.timer

interface ITimerListener {
    fun onTimer(counter: Long)
}
