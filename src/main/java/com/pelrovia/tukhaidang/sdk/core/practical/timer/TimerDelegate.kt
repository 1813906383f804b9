/*
 * Runs a one-second tick on a background java.util.Timer and hands elapsed or remaining whole
 * seconds, then the end, to listeners on the main thread. Callers chain the setters on an instance
 * from newInstance, then call startTimer. The tick task and stopTimer share the counter and the
 * current task under the delegate's lock. stopTimer also runs after the end callback and resets
 * every setting, including both listeners, so a reused instance must be configured again.
 */
package com.pelrovia.tukhaidang.sdk.core.practical.timer

import androidx.arch.core.executor.ArchTaskExecutor

import java.util.Timer
import java.util.TimerTask

class TimerDelegate private constructor() {

  companion object {
    const val COUNT_DOWN_INTERVAL = 1000L

    fun newInstance(): TimerDelegate = TimerDelegate()
  }

  private var delay: Long = 0

  private var timer: Timer? = null
  private var timerTask: TimerTask? = null

  private var mCounter: Long = 0 // 单位毫秒
  private var mDuration: Long = 0 // 单位毫秒

  private var mITimerListener: ITimerListener? = null
  private var mEndTimerListener: EndTimerListener? = null

  private var isOnCountDown: Boolean = false // 是否是倒计时

  private fun onTheEnd() {
    ArchTaskExecutor.getMainThreadExecutor().execute {
      mEndTimerListener?.onTheEnd()
      stopTimer()
    }
  }

  private fun onTimer(counter: Long) {
    ArchTaskExecutor.getMainThreadExecutor().execute {
      mITimerListener?.onTimer(counter)
    }
  }

  fun setDuration(duration: Long): TimerDelegate {
    // Takes seconds and stores milliseconds, so 3 becomes 3000.
    mDuration = duration * 1000
    return this
  }

  fun setEndTimerListener(endTimerListener: EndTimerListener?): TimerDelegate {
    mEndTimerListener = endTimerListener
    return this
  }

  fun setIsCountDown(isCountDown: Boolean): TimerDelegate {
    isOnCountDown = isCountDown
    return this
  }

  fun setTimerListener(timerListener: ITimerListener?): TimerDelegate {
    mITimerListener = timerListener
    return this
  }

  fun startTimer() {
    // A call while a timer already exists is ignored; only stopTimer clears it to allow a restart.
    if (timer == null) {
      timer = Timer(TimerDelegate::class.java.name)
      val task = object : TimerTask() {
        override fun run() {
          // Ticks and stopTimer take turns on the delegate; a tick of a stopped timer does nothing.
          synchronized(this@TimerDelegate) {
            if (timerTask !== this) return
            mCounter += COUNT_DOWN_INTERVAL
            // With a duration of 3 the ticks report 2, 1, 0 in countdown mode (1, 2, 3 otherwise),
            // and the fourth tick, at 4000 ms, ends the run.
            if (mCounter > mDuration) {
              onTheEnd()
              return
            }
            var time = if (isOnCountDown)
              mDuration - mCounter
            else
              mCounter
            time /= 1000
            onTimer(time)
          }
        }
      }
      timerTask = task
      timer?.schedule(task, delay, COUNT_DOWN_INTERVAL)
    }
  }

  @Synchronized
  fun stopTimer() {
    timer?.cancel()
    timer = null
    timerTask?.cancel()
    timerTask = null
    mCounter = 0
    delay = 0
    mDuration = 0
    isOnCountDown = false
    mITimerListener = null
    mEndTimerListener = null
  }
}
