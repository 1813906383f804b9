// Stand-in for PanelSwitchHelper (com.effective.android.panel): the listener blocks PanelSwitchHelper.Builder takes.
package com.effective.android.panel.interfaces.listener

import android.view.View
import com.effective.android.panel.view.panel.IPanelView

class OnEditFocusChangeListenerBuilder {
    internal var focusChange: ((View?, Boolean) -> Unit)? = null

    fun onFocusChange(block: (view: View?, hasFocus: Boolean) -> Unit) {
        focusChange = block
    }
}

class OnViewClickListenerBuilder {
    internal var clickBefore: ((View?) -> Unit)? = null

    /** Runs before the helper acts on a click of a trigger or of an edit text. */
    fun onClickBefore(block: (view: View?) -> Unit) {
        clickBefore = block
    }
}

class OnKeyboardStateListenerBuilder {
    internal var keyboardChange: ((Boolean, Int) -> Unit)? = null

    fun onKeyboardChange(block: (visible: Boolean, height: Int) -> Unit) {
        keyboardChange = block
    }
}

class OnPanelChangeListenerBuilder {
    internal var keyboard: (() -> Unit)? = null
    internal var none: (() -> Unit)? = null
    internal var panel: ((IPanelView?) -> Unit)? = null
    internal var panelSizeChange: ((IPanelView?, Boolean, Int, Int, Int, Int) -> Unit)? = null

    fun onKeyboard(block: () -> Unit) {
        keyboard = block
    }

    fun onNone(block: () -> Unit) {
        none = block
    }

    fun onPanel(block: (panel: IPanelView?) -> Unit) {
        panel = block
    }

    fun onPanelSizeChange(
        block: (panel: IPanelView?, portrait: Boolean, oldWidth: Int, oldHeight: Int, width: Int, height: Int) -> Unit
    ) {
        panelSizeChange = block
    }
}

class ContentScrollMeasurerBuilder {
    internal var scrollDistance: ((Int) -> Int)? = null
    internal var scrollViewId: (() -> Int)? = null

    /** How far the view's content scrolls when a panel or the keyboard of this height opens. */
    fun getScrollDistance(block: (defaultDistance: Int) -> Int) {
        scrollDistance = block
    }

    fun getScrollViewId(block: () -> Int) {
        scrollViewId = block
    }
}
