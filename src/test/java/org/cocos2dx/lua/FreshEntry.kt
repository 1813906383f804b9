package org.cocos2dx.lua

import com.blankj.utilcode.util.Utils
import com.pelrovia.tukhaidang.sdk.core.ridge.Ridge
import com.pelrovia.tukhaidang.sdk.extra.utils.rx_timer.RxTimer
import com.pelrovia.tukhaidang.sdk.flyer.cracker.WindowBabysitters
import com.pelrovia.tukhaidang.sdk.flyer.drift.FloatViewHelper
import com.pelrovia.tukhaidang.sdk.pool.TuhDangEntry
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip
import com.pelrovia.tukhaidang.sdk.putting.PagePutting

/**
 * The game's Application (TuhDangEntry) on the SDK state of a new process: one Robolectric
 * sandbox keeps the SDK's singletons from test to test, and the game's native library allows one.
 */
class FreshEntry : TuhDangEntry() {
    override fun onCreate() {
        newProcess()
        set(PagePutting.get(), "isInit", false)
        Utils.init(this)
        super.onCreate()
    }

    companion object {
        /** Forgets what the SDK keeps for the life of a process (not the stored log-in). */
        fun newProcess() {
            RxTimer.getInstance().cancel()
            set(null, "isInit", false, TuhDangScrip::class.java)
            (get(Ridge.getInstance(), "mConfigs") as MutableMap<*, *>).clear()
            set(null, "instance", null, Class.forName("com.pelrovia.tukhaidang.sdk.app_goble.Hole"))
            set(WindowBabysitters.getInstance(), "isShowFloating", false)
            set(WindowBabysitters.getInstance(), "mIconFloatView", null)
            set(FloatViewHelper.getInstance(), "mFloatView", null)
        }

        private fun get(obj: Any, name: String): Any? =
            obj.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(obj)

        private fun set(obj: Any?, name: String, value: Any?, cls: Class<*> = obj!!.javaClass) =
            cls.getDeclaredField(name).apply { isAccessible = true }.set(obj, value)
    }
}
