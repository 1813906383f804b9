package com.pelrovia.tukhaidang.sdk.core.practical

import android.text.style.StyleSpan
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A word that the text lacks (or an empty one) selects nothing, as all() does: styling then adds nothing. */
@RunWith(RobolectricTestRunner::class)
class JssSpannableStringTest {

    @Test(timeout = 20000)
    fun aWordNotInTheTextSelectsNothing() {
        val text = JssSpannableString(RuntimeEnvironment.getApplication(), "Nạp 100 xu")
            .first("vàng").bold().last("vàng").italic().between("[", "]").bold().all("").bold()
        assertEquals(0, text.getSpans(0, text.length, StyleSpan::class.java).size)

        text.first("100").bold()
        assertEquals(4, text.getSpanStart(text.getSpans(0, text.length, StyleSpan::class.java).single()))
    }
}
