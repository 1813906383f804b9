/*
 * Text view that widens letter spacing whenever its text is only CJK ideographs and spaces,
 * recomputing it on each text change.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.views

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class TitleTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : AppCompatTextView(context, attrs, defStyle) {

    private fun isAllChinese(str: String): Boolean {
        // Empty or all-space text passes too, since all() is true with no characters, so blank
        // text also gets 0.6 spacing.
        return str.trim().all { isChineseChar(it) || it == ' ' }
    }

    private fun isChineseChar(char: Char): Boolean {
        return char.code in 0x4E00 until 0x9FA6 || char.code in 0x3400 until 0x4DC0
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        letterSpacing = if (isAllChinese((text ?: "").toString())) 0.6f else 0f
    }

}
