/*
 * Holds the state behind AutoSizeHintIdeal: pixel sizes read from styled attributes, the unsized
 * hint, a re-entrancy flag, and two callbacks through which a host view applies hints and lends
 * its paint. While those callbacks are null, setHintStr does nothing and withPaint returns a new
 * default Paint. withContext should run after maxHintSize has its default, because that value is
 * the fallback for hintMaxTextSize.
 */
package com.pelrovia.tukhaidang.sdk.core.element

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.pelrovia.tukhaidang.sdk.R

class AutoSizeHintIdealImpl : AutoSizeHintIdeal {
    /**
     * Both sizes are in pixels and stay 0 until withContext reads them.
     */
    var minHintSize: Float = 0f
    var maxHintSize: Float = 0f
    var stepGranularity: Float = 2f
    var rawHint: CharSequence? = null
    /**
     * This flag is true only while adjustHintSize's posted block is calling setHintStr.
     */
    var isSettingHintInternal: Boolean = false
    var onSetHintStr: ((CharSequence?) -> Unit)? = null
    var onWithPaint: (() -> Paint)? = null

    override fun upDateSettingHintInternal(isSettingHintInternal: Boolean) {
        this.isSettingHintInternal = isSettingHintInternal
    }

    override fun aboutSettingHintInternal(): Boolean = isSettingHintInternal

    override fun setRawHintStr(hint: CharSequence?) {
        this.rawHint = hint
    }

    override fun rawHint(): CharSequence? = rawHint

    override fun setHintStr(hint: CharSequence?) {
        this.onSetHintStr?.invoke(hint)
    }

    override fun withPaint(): Paint = this.onWithPaint?.invoke() ?: Paint()

    override fun minHintSize(): Float = minHintSize

    override fun maxHintSize(): Float = maxHintSize

    override fun stepGranularity(): Float = stepGranularity

    fun withContext(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int) {
        context.obtainStyledAttributes(
            attrs,
            R.styleable.AutoSizeHintEditText,
            defStyleAttr,
            0
        ).apply {
            // The default is 12 sp converted to pixels, so a scaledDensity of 2 gives 24 px.
            minHintSize = getDimension(
                R.styleable.AutoSizeHintEditText_hintMinTextSize,
                spToPx(12f, context)
            )
            maxHintSize =
                getDimension(R.styleable.AutoSizeHintEditText_hintMaxTextSize, maxHintSize)
            // A step supplied in XML is converted to pixels, but the fallback 2 is used as 2
            // pixels unchanged.
            stepGranularity =
                getDimension(R.styleable.AutoSizeHintEditText_hintTextSizeStep, 2f)
            // The TypedArray must not be read after recycle.
            recycle()
        }
    }

    override fun setNewHint(hintContent: CharSequence?, view: View) {
        super.setNewHint(hintContent, view)
    }
}
