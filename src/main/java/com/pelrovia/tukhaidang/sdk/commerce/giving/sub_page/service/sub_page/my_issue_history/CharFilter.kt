package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.my_issue_history

import android.text.InputFilter

/**
 * Input filters for the work-order text.
 */
object CharFilter {

    /**
     * Drops line breaks (\n, \r): the order text is kept as one paragraph.
     */
    fun wnrCharFilter(): InputFilter = InputFilter { source, start, end, _, _, _ ->
        val part = source.subSequence(start, end)
        if (part.none { it == '\n' || it == '\r' }) null
        else part.filterNot { it == '\n' || it == '\r' }
    }
}
