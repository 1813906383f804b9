/*
 * Builds a horizontal row of text views once, when the view is constructed, from the four styled
 * attributes read in init. If every non-space character of the trimmed text passes isChineseChar,
 * each character gets its own view, and a weighted blank view sits between each pair of neighbours
 * so the spare width is shared evenly. Otherwise a single view fills the layout and shows the
 * whole text. That view auto-sizes only when both the max and the min size are set. The fields are
 * read only by applySpacing, so changing them after construction does not change the children.
 */
package com.pelrovia.tukhaidang.sdk.core.element

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat

import com.pelrovia.tukhaidang.sdk.R

/**
 * 全为汉字时自然分布汉字之间的间隔，否则按最大/最小字号自动缩放显示
 */
class ChangeTextViewSpace @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    private var mTextViewTxt = ""
    private var mTextViewEndTxt = ""
    /**
     * -1 means the size attribute was not set. Auto sizing needs both sizes to be set.
     */
    private var mTextMaxSize = -1
    private var mTextMinSize = -1

    init {
        this.orientation = HORIZONTAL
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.ChangeTextViewSpace, 0, 0)
        mTextViewTxt = attributes.getString(R.styleable.ChangeTextViewSpace_mTextViewTxt) ?: ""
        mTextViewEndTxt = attributes.getString(R.styleable.ChangeTextViewSpace_mTextViewEndTxt) ?: ""
        mTextMaxSize = attributes.getDimensionPixelSize(R.styleable.ChangeTextViewSpace_mTextMaxSize, -1)
        mTextMinSize = attributes.getDimensionPixelSize(R.styleable.ChangeTextViewSpace_mTextMinSize, -1)
        attributes.recycle()
        applySpacing(context, attrs)
    }

    private fun applySpacing(context: Context, attrs: AttributeSet?) {
        // With empty text, no children are added at all.
        if (mTextViewTxt.isEmpty()) return
        if (isAllChinese(mTextViewTxt)) {
            for (i in mTextViewTxt.indices) {
                // Passing attrs lets each piece pick up the text size, color and other TextView
                // attributes set on this layout (see piece).
                val textView = piece(context, attrs)
                // The end text is joined to the last character. For example, a three-character
                // text gives five children: a character, a spacer, a character, a spacer, and then
                // the last character with the end text.
                if (i == mTextViewTxt.length - 1) {
                    textView.text = "${mTextViewTxt[i]}${mTextViewEndTxt}"
                }
                else {
                    textView.text = "${mTextViewTxt[i]}"
                }
                addView(textView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
                if (i != mTextViewTxt.length - 1) {
                    // The zero width and weight of 1 make every spacer take an equal share of the
                    // leftover width. The spacer has no last-character check, so no spacer trails
                    // the end.
                    addView(View(context), LayoutParams(0, 1, 1.0f))
                }
            }
        }
        else {
            val textView = piece(context, attrs)
            textView.text = "${mTextViewTxt}${mTextViewEndTxt}"
            if (mTextMaxSize != -1 && mTextMinSize != -1) {
                // The view starts at the max size in px. Uniform auto sizing then shrinks it in 1
                // px steps, down to the min size, until the text fits the bounds set by
                // MATCH_PARENT.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextMaxSize * 1.0f)
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    textView,
                    mTextMinSize,
                    mTextMaxSize,
                    1,
                    TypedValue.COMPLEX_UNIT_PX
                )
            }
            addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
    }

    /**
     * A text view with this layout's attributes, less the id, padding and background, which stay
     * this layout's own.
     */
    private fun piece(context: Context, attrs: AttributeSet?) = AppCompatTextView(context, attrs).apply {
        id = NO_ID
        setPadding(0, 0, 0, 0)
        background = null
    }

    private fun isAllChinese(str: String): Boolean {
        // Trimming drops leading and trailing whitespace. Inner spaces are allowed by the check
        // below. Text made only of spaces returns true.
        val str = str.trim()
        for (ch in str) {
            if (ch != ' ' && !isChineseChar(ch)) {
                return false
            }
        }
        return true
    }

    private fun isChineseChar(ch: Char): Boolean {
        // A character passes if its code falls in either of these two inclusive ranges. Kotlin's
        // Char is one UTF-16 unit, so a character stored as a surrogate pair has halves whose
        // codes are above both ranges, and it fails.
        return ch.code in 19968..40869 || ch.code in 13312..19903
    }
}
