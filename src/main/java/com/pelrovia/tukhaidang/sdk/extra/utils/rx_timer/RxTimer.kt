/*
 * Runs one shared fixed-rate timer that posts a callback to the main thread with the current time.
 * interval starts it only when it is not already running, and cancel stops it so that interval can
 * start again.
 */
package com.pelrovia.tukhaidang.sdk.extra.utils.rx_timer

import androidx.arch.core.executor.ArchTaskExecutor
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip
import java.util.Timer
import kotlin.concurrent.fixedRateTimer

class RxTimer private constructor() {
    private var timer: Timer? = null
    /**
     * True from an accepted interval call until cancel. While it is true, later interval calls are
     * ignored, including their callback and period.
     */
    private var isInterval = false

    /**
     * 取消计时器任务
     */
    fun cancel() {
        isInterval = false
        timer?.cancel()
        timer = null
    }

    /**
     * 间隔一定时间运行内容
     *
     * @param milliSeconds 间隔毫秒数
     * @param call  事件
     */
    fun interval(milliSeconds: Long, call: Function1<Long, Unit>) {
        if (isInterval) {
            return
        }
        isInterval = true
        // Runs on a daemon thread with no initial delay, so a period of 1000 fires at about 0,
        // 1000 and 2000 ms.
        timer = fixedRateTimer("RxTimer_" + TuhDangScrip.getConfigurator().gameId, true, period = milliSeconds) {
            ArchTaskExecutor.getInstance().executeOnMainThread {
                call.invoke(System.currentTimeMillis())
            }
        }
    }




    companion object {


        private const val TAG = "RxTimer"

        private var mRxTimer: RxTimer? = null

        /**
         * 单例模式
         */
        @JvmStatic
        fun getInstance(): RxTimer {
            val current = mRxTimer
            if (current != null) {
                return current
            } else {
                val created = RxTimer()
                mRxTimer = created
                return created
            }
        }
    }
}
