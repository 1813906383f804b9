// Stand-in for PanelSwitchHelper (com.effective.android.panel): a panel as the panel listeners see it.
package com.effective.android.panel.view.panel

interface IPanelView {
    /** The id of the view whose click opens this panel. */
    val bindingTriggerViewId: Int
}
