/*
 * Declares panel add and remove hooks with empty defaults, so implementers override only what they
 * need.
 */
package com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel

interface ViewPanelProxy: ViewPanelLifecycleOb {
    fun addToParent(mProxy: ViewPanelProxy? = null) {}
    fun addToParent(mPreView: ViewPanelView? = null) {}
    fun removeFromParent() {
    }

    fun removeAllFromParent() {
    }
    fun onReViews() {}
}
