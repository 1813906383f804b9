package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A TextView that reports, after each layout, how many lines its text needs; a cut-off last line
 * counts as one more.
 */
class LineTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyle) {

    private var onLineCountChange: ((Int) -> Unit)? = null
    private var lastLines = -1

    fun setLineCountChange(onLineCountChange: (Int) -> Unit) {
        this.onLineCountChange = onLineCountChange
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val layout = layout ?: return
        val count = layout.lineCount
        val lines = if (count > 0 && layout.getEllipsisCount(count - 1) > 0) count + 1 else count
        if (lines != lastLines) {
            lastLines = lines
            // reported after this layout pass, as the callback changes other views
            post { onLineCountChange?.invoke(lines) }
        }
    }
}
