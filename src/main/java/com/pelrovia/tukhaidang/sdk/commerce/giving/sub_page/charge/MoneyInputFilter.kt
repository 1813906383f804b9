/*
 * Restricts an EditText to a decimal amount. Each edit is checked against a pattern of digits with
 * at most one point, and is limited to `digits` places after the point and to maxInput. An edit is
 * refused by returning either an empty string or the text it would have replaced. If the first key
 * typed into an empty field is 0 or a point, it becomes "0.".
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.charge

import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import java.util.regex.Matcher
import java.util.regex.Pattern

class MoneyInputFilter(
    private val digits: Int = 2, private val maxInput: Double = MAX_VALUE.toDouble()
) : InputFilter {

    companion object {
        private const val POINTER_LENGTH = 2
        private const val ZERO = "0"
        private const val POINTER = "."
        private const val MAX_VALUE = Int.MAX_VALUE
    }

    private val mPattern = Pattern.compile("[0-9]*\\.?[0-9]*")
    override fun filter(
        source: CharSequence?,/*新输入的字符*/
        start: Int,/*新输入字符的起始下标*/
        end: Int,/*新输入字符的结束下标*/
        dest: Spanned?,/*原内容*/
        dstart: Int,/*原内容中被替换区域的起始位置*/
        dend: Int /*原内容中被替换区域的结束位置*/
    ): CharSequence? {
        val sourceText = source.toString()
        val destText = dest.toString()

        //验证删除等按键
        if (TextUtils.isEmpty(sourceText)) return ""

        //验证输入的是否有非法字符
        val matcher: Matcher = mPattern.matcher(sourceText)

        //已经存在小数点的情况下，只能输入数字
        if (destText.contains(POINTER)) {
            if (!matcher.matches()) {
                return ""
            } else {
                if (sourceText.contains(POINTER)) {
                    return ""
                } else {
                    //验证小数点精度，保证小数点后最多输入digits位
                    val index = destText.indexOf(POINTER)
                    // Measures how far the edit sits past the point. With digits 2 and dest
                    // "1.23", typing at the end gives dend 4, index 1 and length 3, so the key is
                    // refused.
                    val length = dend - index
                    if (length > digits) {
                        // Returning the replaced span keeps dest unchanged, so the keystroke has
                        // no effect.
                        return dest?.subSequence(dstart, dend) ?: ""
                    }
                }
            }
        } else {
            if (!matcher.matches()) {
                return ""
            } else {
                if ((POINTER.contentEquals(source) || ZERO.contentEquals(source)) && TextUtils.isEmpty(
                        destText
                    )
                ) return "0."

            }
        }
        //验证输入金额的大小
        val sumText = destText + sourceText
        // The value is computed from source appended after dest, whatever the cursor position.
        val sumValue = sumText.toDouble()
        return if (sumValue > maxInput) {  //输入值大于最大值
            if (destText.indexOf(POINTER) >= 0)
                return ""
            // Without a point, an over-limit keystroke is dropped and the existing text stays.
            dest?.subSequence(dstart, dend) ?: ""
        } else {
            // With no point, indexOf gives -1 and this becomes dend + 1. For dest "0.0" and source
            // "0" it is 3 - 1 = 2, so a zero amount cannot reach two decimals.
            val indexLength = dend - destText.indexOf(POINTER)
            if (sumValue <= 0 && indexLength >= digits)
                ""
            else {
                // source takes the place of the replaced text (a selection, or nothing at a cursor)
                sourceText
            }
        }
    }


}
