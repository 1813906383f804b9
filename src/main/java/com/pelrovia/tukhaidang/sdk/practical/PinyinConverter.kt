package com.pelrovia.tukhaidang.sdk.practical

import java.text.Normalizer

/**
 * Latin letters for sorting and indexing names: accents dropped ("Đức" gives "Duc"); a name that
 * starts with no Latin letter gets "#" in front.
 */
object PinyinConverter {

    private val MARKS = Regex("\\p{M}+")

    @JvmStatic
    fun onConverter(text: String): String {
        val plain = Normalizer.normalize(text.replace('Đ', 'D').replace('đ', 'd'), Normalizer.Form.NFD)
            .replace(MARKS, "")
        return if (plain.firstOrNull()?.let { it in 'a'..'z' || it in 'A'..'Z' } == true) plain else "#$plain"
    }
}
