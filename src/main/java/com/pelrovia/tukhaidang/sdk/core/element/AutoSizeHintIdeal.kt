package com.pelrovia.tukhaidang.sdk.core.element

import android.content.Context
import android.graphics.Paint
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.util.TypedValue
import android.view.View

interface AutoSizeHintIdeal {
    fun upDateSettingHintInternal(isSettingHintInternal: Boolean)

    fun aboutSettingHintInternal(): Boolean

    fun rawHint(): CharSequence?

    fun setRawHintStr(hint: CharSequence?)

    fun setHintStr(hint: CharSequence?)

    fun maxHintSize(): Float

    fun minHintSize(): Float

    fun withPaint(): Paint

    fun stepGranularity(): Float

    fun adjustHintSize(view: View?) {
        if (view == null) return
        val hint = rawHint() ?: return
        val viewWidth = view.width - view.paddingLeft - view.paddingRight
        // Usable width excludes padding. Calls made while the sized hint is being applied return
        // here.
        if (viewWidth <= 0 || aboutSettingHintInternal()) return
        // The width is taken now; the posted block only rechecks that the view still has one.
        view.post {
            if (view.width <= 0) return@post
            val optimalSize = findOptimalHintSize(hint.toString(), viewWidth)
            val newHint = SpannableString(hint).apply {
                setSpan(
                    AbsoluteSizeSpan(optimalSize.toInt(), false),
                    0, hint.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            // The flag brackets setHintStr so adjustHintSize calls reached through it return early
            // instead of looping.
            upDateSettingHintInternal(true)
            setHintStr(newHint)
            upDateSettingHintInternal(false)
        }
    }

    /**
     * Binary search for the largest size whose text fits, accurate to one step; gives minHintSize
     * if nothing fits. With 12..20 and step 2: mid 16 fits, so left becomes 18; mid 19 is too
     * wide, so right becomes 17; the result is 16. The trial sizes go on a copy of the paint, so
     * the field's text keeps its own size.
     */
    fun findOptimalHintSize(text: String, maxWidth: Int): Float {
        var left = minHintSize()
        var right = maxHintSize()
        val p = Paint(withPaint())
        var width = left
        while (left <= right) {
            val mid = (left + right) / 2
            p.textSize = mid
            val textWidth = p.measureText(text)
            if (textWidth <= maxWidth) {
                width = mid
                left = mid + stepGranularity()
            } else {
                right = mid - stepGranularity()
            }
        }
        return width
    }

    fun setNewHint(hintContent: CharSequence?, view: View) {
        setRawHintStr(hintContent)
        adjustHintSize(view)
    }

    fun spToPx(sp: Float, context: Context): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics)
}
