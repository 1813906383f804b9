// Stand-in for PanelSwitchHelper (com.effective.android.panel): a panel in the layout, opened by the view app:panel_trigger names.
package com.effective.android.panel.view.panel

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.pelrovia.tukhaidang.sdk.R

/**
 * Put it in the page's layout where the panel should open (e.g. below the input bar); the helper
 * keeps it gone until its trigger is clicked, then gives it the keyboard's height.
 */
class PanelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), IPanelView {

    override val bindingTriggerViewId: Int

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.PanelView, defStyleAttr, 0)
        bindingTriggerViewId = a.getResourceId(R.styleable.PanelView_panel_trigger, View.NO_ID)
        a.recycle()
    }
}
