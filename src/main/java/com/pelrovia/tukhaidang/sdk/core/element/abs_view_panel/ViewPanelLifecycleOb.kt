package com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * A panel follows the lifecycle of the screen it is shown on.
 */
interface ViewPanelLifecycleOb : LifecycleEventObserver {

    /**
     * By default a panel only lets go of the screen when the screen is destroyed.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) source.lifecycle.removeObserver(this)
    }
}
