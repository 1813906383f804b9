// Stand-in for PanelSwitchHelper (com.effective.android.panel): switches a page between its keyboard and its panels.
package com.effective.android.panel

import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.AbsListView
import android.widget.EditText
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.effective.android.panel.interfaces.listener.ContentScrollMeasurerBuilder
import com.effective.android.panel.interfaces.listener.OnEditFocusChangeListenerBuilder
import com.effective.android.panel.interfaces.listener.OnKeyboardStateListenerBuilder
import com.effective.android.panel.interfaces.listener.OnPanelChangeListenerBuilder
import com.effective.android.panel.interfaces.listener.OnViewClickListenerBuilder
import com.effective.android.panel.view.panel.PanelView

/**
 * Binds to the fragment's view once it exists: every PanelView in it is kept gone until the view
 * its bindingTriggerViewId names is clicked; that click hides the keyboard and opens the panel at
 * the keyboard's last height (a default before the keyboard has shown). A second click, or a
 * click on an edit text, goes back to the keyboard. hookSystemBackByPanelSwitcher() closes an
 * open panel or keyboard.
 */
class PanelSwitchHelper private constructor(private val builder: Builder) {

    private enum class State { NONE, KEYBOARD, PANEL }

    private var root: View? = null
    private val panels = mutableListOf<PanelView>()
    private val reported = mutableMapOf<PanelView, IntArray>()
    private var state = State.NONE
    private var current: PanelView? = null
    private var editText: EditText? = null
    private var keyboardHeight = 0
    private var lastKeyboardHeight = 0
    private var keyboardWatcher: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * Takes only a fragment; the library's Builder also takes an activity.
     */
    class Builder(private val fragment: Fragment) {
        internal var scrollOutside = false
        internal val focusListeners = mutableListOf<OnEditFocusChangeListenerBuilder>()
        internal val clickListeners = mutableListOf<OnViewClickListenerBuilder>()
        internal val keyboardListeners = mutableListOf<OnKeyboardStateListenerBuilder>()
        internal val panelListeners = mutableListOf<OnPanelChangeListenerBuilder>()
        internal val scrollMeasurers = mutableListOf<ContentScrollMeasurerBuilder>()

        /** Lets the content scroll up by what an opening panel or keyboard covers. */
        fun contentScrollOutsideEnable(enable: Boolean) = apply { scrollOutside = enable }

        fun addEditTextFocusChangeListener(block: OnEditFocusChangeListenerBuilder.() -> Unit) =
            apply { focusListeners += OnEditFocusChangeListenerBuilder().apply(block) }

        fun addViewClickListener(block: OnViewClickListenerBuilder.() -> Unit) =
            apply { clickListeners += OnViewClickListenerBuilder().apply(block) }

        fun addKeyboardStateListener(block: OnKeyboardStateListenerBuilder.() -> Unit) =
            apply { keyboardListeners += OnKeyboardStateListenerBuilder().apply(block) }

        fun addPanelChangeListener(block: OnPanelChangeListenerBuilder.() -> Unit) =
            apply { panelListeners += OnPanelChangeListenerBuilder().apply(block) }

        fun addContentScrollMeasurer(block: ContentScrollMeasurerBuilder.() -> Unit) =
            apply { scrollMeasurers += ContentScrollMeasurerBuilder().apply(block) }

        fun build(): PanelSwitchHelper {
            val helper = PanelSwitchHelper(this)
            fragment.view?.let { helper.bind(it) }
            // a view made later (or again) is bound when the fragment has it
            fragment.viewLifecycleOwnerLiveData.observe(fragment, Observer { owner ->
                val view = fragment.view
                if (owner != null && view != null) helper.bind(view)
            })
            return helper
        }
    }

    /** Closes an open panel or keyboard: true when there was one to close. */
    fun hookSystemBackByPanelSwitcher(): Boolean {
        val panel = current
        if (panel != null) {
            hidePanel(panel)
            setState(State.NONE)
            return true
        }
        if (state == State.KEYBOARD || keyboardHeight > 0) {
            hideKeyboard()
            setState(State.NONE)
            return true
        }
        return false
    }

    private fun bind(view: View) {
        if (root === view) return
        root?.let { old -> keyboardWatcher?.let { old.viewTreeObserver.removeOnGlobalLayoutListener(it) } }
        root = view
        panels.clear()
        reported.clear()
        current = null
        state = State.NONE
        collect(view)
        for (panel in panels) {
            panel.visibility = View.GONE
            panel.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
                if (v.visibility == View.VISIBLE) report(panel, v.width, v.height)
            }
            view.findViewById<View>(panel.bindingTriggerViewId)?.setOnClickListener { trigger ->
                clickBefore(trigger)
                if (current === panel) showKeyboard(editText) else showPanel(panel)
            }
        }
        val watcher = ViewTreeObserver.OnGlobalLayoutListener { onLayout() }
        keyboardWatcher = watcher
        view.viewTreeObserver.addOnGlobalLayoutListener(watcher)
    }

    /**
     * Panels and edit texts are found anywhere in the fragment's view tree; the library takes its
     * panels from the PanelContainer of a PanelSwitchLayout in the layout.
     */
    private fun collect(view: View) {
        when (view) {
            is PanelView -> panels += view
            is EditText -> {
                if (editText == null) editText = view
                view.setOnFocusChangeListener { v, hasFocus ->
                    if (hasFocus) editText = v as EditText
                    builder.focusListeners.forEach { it.focusChange?.invoke(v, hasFocus) }
                    if (hasFocus && current != null) showKeyboard(v as EditText)
                }
                view.setOnClickListener { v ->
                    clickBefore(v)
                    if (current != null) showKeyboard(v as EditText)
                }
            }
            is ViewGroup -> for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
    }

    private fun clickBefore(view: View?) {
        builder.clickListeners.forEach { it.clickBefore?.invoke(view) }
    }

    private fun showPanel(panel: PanelView) {
        hideKeyboard()
        current?.let { hidePanel(it) }
        val lp = panel.layoutParams
        val height = when {
            lastKeyboardHeight > 0 -> lastKeyboardHeight
            lp.height > 0 -> lp.height
            else -> (DEFAULT_PANEL_DP * panel.resources.displayMetrics.density).toInt()
        }
        lp.height = height
        panel.layoutParams = lp
        panel.visibility = View.VISIBLE
        current = panel
        setState(State.PANEL)
        scrollContent(height)
    }

    private fun hidePanel(panel: PanelView) {
        panel.visibility = View.GONE
        current = null
        report(panel, 0, 0)
    }

    private fun report(panel: PanelView, width: Int, height: Int) {
        val old = reported[panel] ?: intArrayOf(0, 0)
        if (old[0] == width && old[1] == height) return
        reported[panel] = intArrayOf(width, height)
        val portrait = panel.resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE
        builder.panelListeners.forEach {
            it.panelSizeChange?.invoke(panel, portrait, old[0], old[1], width, height)
        }
    }

    private fun setState(newState: State) {
        if (state == newState && newState != State.PANEL) return
        state = newState
        builder.panelListeners.forEach {
            when (newState) {
                State.NONE -> it.none?.invoke()
                State.KEYBOARD -> it.keyboard?.invoke()
                State.PANEL -> it.panel?.invoke(current)
            }
        }
    }

    private fun showKeyboard(target: EditText?) {
        current?.let { hidePanel(it) }
        val edit = target ?: return setState(State.NONE)
        edit.requestFocus()
        imm(edit.context).showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT)
        setState(State.KEYBOARD)
        if (lastKeyboardHeight > 0) scrollContent(lastKeyboardHeight)
    }

    private fun hideKeyboard() {
        val view = root ?: return
        imm(view.context).hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun imm(context: Context) =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    /** Follows the keyboard through the window's insets. */
    private fun onLayout() {
        val view = root ?: return
        val insets = ViewCompat.getRootWindowInsets(view) ?: return
        val height = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
        if (height == keyboardHeight) return
        keyboardHeight = height
        builder.keyboardListeners.forEach { it.keyboardChange?.invoke(height > 0, height) }
        if (height > 0) {
            lastKeyboardHeight = height
            current?.let { hidePanel(it) }
            setState(State.KEYBOARD)
            scrollContent(height)
        } else if (state == State.KEYBOARD) {
            setState(State.NONE)
        }
    }

    /**
     * With contentScrollOutsideEnable, the list the measurer names (or the first list in the page)
     * scrolls its content by the measured distance once it has been laid out shorter.
     */
    private fun scrollContent(height: Int) {
        if (!builder.scrollOutside) return
        val view = root ?: return
        // Only the first measurer is used here; the library applies each added measurer to the
        // view its id names.
        val measurer = builder.scrollMeasurers.firstOrNull()
        val distance = measurer?.scrollDistance?.invoke(height) ?: height
        if (distance <= 0) return
        val target = measurer?.scrollViewId?.invoke()?.let { view.findViewById<View>(it) } ?: view
        val list = scrollable(target) ?: return
        list.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View, l: Int, t: Int, r: Int, b: Int, ol: Int, ot: Int, or: Int, ob: Int
            ) {
                v.removeOnLayoutChangeListener(this)
                if (v is AbsListView) v.scrollListBy(distance) else v.scrollBy(0, distance)
            }
        })
    }

    private fun scrollable(view: View): View? {
        if (view is AbsListView || view is androidx.recyclerview.widget.RecyclerView ||
            view is android.widget.ScrollView
        ) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) scrollable(view.getChildAt(i))?.let { return it }
        }
        return null
    }

    private companion object {
        const val DEFAULT_PANEL_DP = 260
    }
}
