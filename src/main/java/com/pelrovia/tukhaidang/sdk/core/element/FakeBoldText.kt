/*
 * A text view that sets its paint's fake-bold flag once at construction, so any typeface is drawn
 * with synthetic bold.
 */
package com.pelrovia.tukhaidang.sdk.core.element

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class FakeBoldText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        paint.isFakeBoldText = true
    }
}
