/*
 * Open FrameLayout base for floating views that does nothing by itself; subclasses override the
 * click hook and the side and press redraw hook.
 */
package com.pelrovia.tukhaidang.sdk.flyer.drift

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

@Suppress("unused")
open class KKFloatView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    FrameLayout(
        context,
        attrs,
        defStyle
    ) {

    open fun clickFloat() {}

    open fun onInvalidate(isOnLeft: Boolean, isActionDown: Boolean) {}

}
