/*
 * Callback a TimerDelegate runs on the main thread once its duration has passed.
 */
package com.pelrovia.tukhaidang.sdk.core.practical.timer

interface EndTimerListener {
    fun onTheEnd()
}
