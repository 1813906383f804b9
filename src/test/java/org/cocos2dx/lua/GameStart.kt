/*
 * Runs the SDK as a program driven by a list of commands read from the game.start system property,
 * which GameStartMain fills from its arguments. After booting AppSdkActivity, it executes each
 * command in order: callFunc queries, back presses, taps and typing into views found by id name,
 * waits, and any other word as an sdkCallFunc command. It settles the looper after each one.
 * settle also keeps a stack of activity controllers in step with what the app starts and finishes.
 * At the end, report prints what Lua received, the server's request paths and the visible view
 * tree, and saves a screenshot.
 */
package org.cocos2dx.lua

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stub.server.BackendServer
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The program as the game starts it (not a test: surefire ignores the name; GameStartMain runs it).
 * The backend stand-in runs in-process; Android creates the Application and AppSdkActivity; then
 * the commands play the Lua game's part (GameHelper.sdkCallFunc / callFunc) and a player's taps.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GameStart {
    /**
     * Live activity controllers, oldest first; top always reads the last one, the activity in
     * front.
     */
    private val stack = mutableListOf<ActivityController<out Activity>>()
    private val top get() = stack.last().get()

    @Test
    fun run() {
        val server = BackendServer.start()
        println("application: ${RuntimeEnvironment.getApplication().javaClass.name}")
        stack.add(Robolectric.buildActivity(AppSdkActivity::class.java).setup())
        settle()
        // the commands come through a property: the sandbox loads its own copy of this package
        val cmds = ArrayDeque(System.getProperty("game.start").orEmpty().split("\n").filter { it.isNotEmpty() })
        while (cmds.isNotEmpty()) {
            val cmd = cmds.removeFirst()
            when (cmd) {
                "callFunc" -> {
                    val query = cmds.removeFirst()
                    println("callFunc $query -> \"${GameHelper.callFunc(query, "", 0, 0f, "")}\"")
                }
                "back" -> {
                    top.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
                    top.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
                }
                "tap" -> println("tap ${cmds.first()} -> " + shown(cmds.removeFirst()).performClick())
                "type" -> (shown(cmds.removeFirst()) as EditText).setText(cmds.removeFirst())
                "wait" -> settle(cmds.removeFirst().toLong() * 1000)
                else -> {
                    // Commands in WITH_ARG consume the next entry as their argument; every other
                    // command gets an empty one.
                    val arg = if (cmd in WITH_ARG) cmds.removeFirst() else ""
                    println("sdkCallFunc $cmd -> ${GameHelper.sdkCallFunc(cmd, arg, 0, 0f, "")}")
                }
            }
            // Three seconds of settling after every command lets posted work, started activities
            // and finishes take effect before the next command.
            settle()
        }
        report(server)
    }

    /** Runs the main looper (its clock too) for a while, following the activities started and finished. */
    private fun settle(ms: Long = 3000) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
            // Finished activities are popped in Android's order: pause the one leaving, restart
            // and resume the one below, then stop and destroy the one leaving; the bottom
            // controller is never popped.
            while (stack.size > 1 && top.isFinishing) {
                val done = stack.removeAt(stack.size - 1)
                done.pause()
                stack.last().restart().resume()
                done.stop().destroy()
            }
            // Started intents are polled from the application; an intent that names no loadable
            // Activity class, such as a browser VIEW intent, is only printed.
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: continue
            val cls = next.component?.className?.let { runCatching { Class.forName(it) }.getOrNull() }
            if (cls == null || !Activity::class.java.isAssignableFrom(cls)) {
                println("started: $next")
                continue
            }
            // For a new activity: pause the current one, build and set up the new one, then stop
            // the one now below it.
            stack.last().pause()
            stack.add(Robolectric.buildActivity(cls.asSubclass(Activity::class.java), next).setup())
            stack[stack.size - 2].stop()
        }
    }

    /** The view with this id name that shows on top. */
    private fun shown(idName: String): View {
        val app = RuntimeEnvironment.getApplication()
        val id = app.resources.getIdentifier(idName, "id", app.packageName)
        var found: View? = null
        fun walk(v: View) {
            // Hidden subtrees are skipped, and a later match in walk order replaces an earlier
            // one, so the last showing view with that id is returned.
            if (!v.isShown) return
            if (v.id == id) found = v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(top.window.decorView)
        return found ?: error("no view $idName showing on ${top.javaClass.simpleName}")
    }

    private fun report(server: BackendServer) {
        println("== Lua got:")
        LuaStandIn.calls().forEach { println("  $it") }
        println("== the server got: " + server.requests().joinToString(" ") { it.path })
        println("== activity: ${top.javaClass.name}")
        val decor = top.window.decorView
        dump(decor, 0)
        ShadowToast.getLatestToast()?.view?.let { println("== toast:"); dump(it, 1) }
        // the screen as it settles: the panels' fade-in view animations ended
        fun settled(v: View) {
            // Clearing each view's animation makes the drawing show the end state of the fade-ins.
            v.clearAnimation()
            if (v is ViewGroup) for (i in 0 until v.childCount) settled(v.getChildAt(i))
        }
        settled(decor)
        // The bitmap takes the decor view's laid-out size; NATIVE graphics mode makes the draw
        // call render real pixels.
        val bmp = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bmp))
        val out = File("target/screenshots/start.png").absoluteFile
        out.parentFile.mkdirs()
        out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: $out")
    }

    /** The views showing: those with an id or a text, and the app's own classes. */
    private fun dump(v: View, depth: Int) {
        if (!v.isShown) return
        // An id with no resource entry name falls back to an empty label instead of throwing.
        val id = if (v.id > 0) runCatching { " #" + v.resources.getResourceEntryName(v.id) }.getOrDefault("") else ""
        val text = (v as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        // Views whose class is outside the android and com.android packages count as the app's own
        // and are printed whenever they show.
        val own = !v.javaClass.name.startsWith("android") && !v.javaClass.name.startsWith("com.android")
        if (id.isNotEmpty() || text.isNotEmpty() || own) println("  ".repeat(depth) + v.javaClass.simpleName + id + text)
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }

    companion object {
        /** sdkCallFunc commands that take the next word as their argument. */
        val WITH_ARG = setOf(
            "pay", "submitExtraData", "openUrl", "copyToClipboard", "shareUrl", "lineShare", "facebookShare",
            "facebookInvite", "upgradeAccount", "delink", "bindPhone", "requestVfCode", "trackevent", "trackevent2",
            "trackeventpurchase"
        )
    }
}

/**
 * Passes the arguments to GameStart as one newline-joined property and runs it with JUnitCore; the
 * exit code is 0 on success and 1 otherwise.
 */
object GameStartMain {
    @JvmStatic
    fun main(args: Array<String>) {
        System.setProperty("game.start", args.joinToString("\n"))
        // Turns off Robolectric's preinstrumented Android jars for this run.
        System.setProperty("robolectric.usePreinstrumentedJars", "false")
        val result = JUnitCore.runClasses(GameStart::class.java)
        // Each failure's stack trace goes to standard error before the exit.
        result.failures.forEach { System.err.println(it.trace) }
        // Robolectric leaves a non-daemon main thread behind: without exit, java never returns
        System.exit(if (result.wasSuccessful()) 0 else 1)
    }
}
