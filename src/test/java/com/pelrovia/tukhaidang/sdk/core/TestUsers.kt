package com.pelrovia.tukhaidang.sdk.core

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.blankj.utilcode.util.DeviceUtils
import com.pelrovia.tukhaidang.sdk.app_goble.msgReadCount
import com.pelrovia.tukhaidang.sdk.app_goble.wuYiConfig
import com.pelrovia.tukhaidang.sdk.core.practical.ApiCrypter
import com.pelrovia.tukhaidang.sdk.core.practical.MD5Util
import com.pelrovia.tukhaidang.sdk.core.practical.ToastView
import com.pelrovia.tukhaidang.sdk.core.practical.http.CommentModel
import com.pelrovia.tukhaidang.sdk.core.practical.http.DataModel
import com.pelrovia.tukhaidang.sdk.core.practical.http.HttpUtils
import com.pelrovia.tukhaidang.sdk.core.ridge.Ridge
import com.pelrovia.tukhaidang.sdk.core.universal_model.LoggingModel
import com.pelrovia.tukhaidang.sdk.core.universal_model.TuhDangSaver
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.server.BackendServer
import java.time.Duration

/**
 * A log-in reply's user as the server sends it: the token encrypted for this game and device.
 */
fun serverUser(uid: String, token: String): LoggingModel {
    val ridge = Ridge.getInstance()
    val key = MD5Util.toMd5(ridge.gameId + DeviceUtils.getUniqueDeviceId()).reversed()
    val iv = MD5Util.toMd5(ridge.gameKey).reversed().substring(10, 26)
    return LoggingModel(tk = ApiCrypter.encrypt(token, key, iv), userid = uid, user = "Người chơi $uid")
}

/** Logs in as the log-in screen does: /kkland as a new account "hung" with this password, or as a guest. */
fun logIn(server: BackendServer, pass: String? = "matkhau1") {
    var user: LoggingModel? = null
    val request = if (pass == null) HttpUtils.newInstance().onUrl("/kkvisitor").addParam("inv", "")
    else HttpUtils.newInstance().onUrl("/kkland").addParam("user", server.addAccount("hung", pass).name)
        .addParam("pass", pass)
    request.post(RuntimeEnvironment.getApplication(), DataModel(LoggingModel::class.java)) {
        it.onSuccess { r -> user = (r as CommentModel).dataS as LoggingModel? }
    }
    waitFor("log-in") { user != null }
    TuhDangSaver.saveLogInUser(user)
}

/** The menu config (/kkdeploy) and, logged in, the unread flags (/kkmenuRe), as the SDK fetches them. */
fun menuConfig() {
    Ridge.getInstance().withGameBackground(null).withGameMsgRead(null)
    wuYiConfig()
    msgReadCount()
    waitFor("config") { Ridge.getInstance().gameBackground != null }
    if (!TuhDangSaver.isLoginOut()) waitFor("unread") { Ridge.getInstance().gameReadSatu != null }
}

/** Runs the main looper (and its clock) until cond holds: replies come on other threads. */
fun waitFor(what: String, ms: Long = 20000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + ms
    while (!cond()) {
        check(System.currentTimeMillis() < end) { "timed out: $what" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(10)
    }
}

/** Toasts less than 2 s apart are dropped (ToastView): the next one shows. */
fun freshToasts() = ToastView::class.java.getDeclaredField("mTime").apply { isAccessible = true }.setLong(null, 0L)

/** Runs half a second of the main looper. */
fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

/** The first view of the kind in the tree. */
inline fun <reified T : View> View.find(): T? = find(this, T::class.java)

fun <T> find(v: View, c: Class<T>): T? {
    if (c.isInstance(v)) return c.cast(v)
    if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), c)?.let { return it }
    return null
}

/** The page of the kind that the activity shows (child pages too), unless it is leaving. */
inline fun <reified T : Fragment> AppCompatActivity.page(): T? = page(supportFragmentManager, T::class.java)

fun <T> page(fm: FragmentManager, c: Class<T>): T? {
    for (f in fm.fragments) {
        if (c.isInstance(f) && !f.isRemoving) return c.cast(f)
        page(f.childFragmentManager, c)?.let { return it }
    }
    return null
}

fun Fragment.click(id: Int) = requireView().findViewById<View>(id).performClick().also { settle() }
