package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.charge

import android.text.InputFilter
import android.text.Spanned

/**
 * Keeps a whole-number field at or below maxValue: an edit whose result would be larger, or not a
 * number, is dropped.
 */
class MaxValueInputFilter(private val maxValue: Int) : InputFilter {

    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        val old = dest?.toString() ?: ""
        val result = old.substring(0, dstart) + (source?.subSequence(start, end) ?: "") + old.substring(dend)
        if (result.isEmpty()) return null
        val value = result.toLongOrNull() ?: return ""
        // null keeps the edit as typed, "" drops it
        return if (value > maxValue) "" else null
    }
}
