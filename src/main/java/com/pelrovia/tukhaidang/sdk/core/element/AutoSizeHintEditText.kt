/*
 * An EditText that shrinks its hint to the largest text size that fits the field's inner width,
 * using an AutoSizeHintIdealImpl built at construction. While attached, that helper writes resized
 * hints back through the view's hint property and measures with the view's own paint. The view
 * also registers itself as its own TextWatcher. Resizing runs when the width changes and whenever
 * the text becomes empty, and any exception from it is printed rather than thrown.
 */
package com.pelrovia.tukhaidang.sdk.core.element

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.R
import androidx.appcompat.widget.AppCompatEditText

class AutoSizeHintEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr), TextWatcher {

    /**
     * maxHintSize is set before withContext so that the field's text size becomes the default when
     * hintMaxTextSize is absent. The hint is stored once here, and every resize spans this stored
     * text.
     */
    private val mAutoSizeHintS = AutoSizeHintIdealImpl().apply {
        maxHintSize = textSize
        withContext(context, attrs, defStyleAttr)
        setRawHintStr(hint)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Hint and paint are wired only while attached; when detached, setHintStr does nothing and
        // sizing measures with a fresh Paint.
        mAutoSizeHintS.onSetHintStr = { hint = it }
        mAutoSizeHintS.onWithPaint = { paint }
        addTextChangedListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeTextChangedListener(this)
        mAutoSizeHintS.onSetHintStr = null
        mAutoSizeHintS.onWithPaint = null
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        runCatching {
            // A zero width or a repeat of the same width is ignored, so a layout pass that keeps
            // the width does not rebuild the hint.
            if (w > 0 && w != oldw) {
                mAutoSizeHintS.adjustHintSize(this)
            }
        }.onFailure { it.printStackTrace() }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        super.onTextChanged(s, start, before, count)
        val sLength = s?.length ?: 0
        // The hint shows only on an empty field, so it is resized each time the text is cleared
        // and left alone while typing.
        if (sLength == 0) {
            runCatching {
                mAutoSizeHintS.adjustHintSize(this)
            }.onFailure {
                it.printStackTrace()
            }
        }
    }

    override fun afterTextChanged(s: Editable?) {

    }
}
