/*
 * Wraps a panel's content and links it to the previous panel view and its proxies. It starts GONE,
 * so it stays hidden until it is shown.
 */
package com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class ViewPanelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle){

    var mCurrentProxy: ViewPanelProxy? = null
    var mPreView: ViewPanelView? = null
    var mProxy: ViewPanelProxy? = null

    init {
        visibility = View.GONE
    }

}
