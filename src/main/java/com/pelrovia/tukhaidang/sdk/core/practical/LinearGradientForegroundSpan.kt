package com.pelrovia.tukhaidang.sdk.core.practical

import android.graphics.LinearGradient
import android.graphics.Shader
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance

/**
 * Text colour that runs from startColor at the top of the line to endColor at lineHeight.
 */
class LinearGradientForegroundSpan(
    private val startColor: Int,
    private val endColor: Int,
    private val lineHeight: Int
) : CharacterStyle(), UpdateAppearance {

    override fun updateDrawState(tp: TextPaint) {
        tp.color = startColor
        tp.shader = LinearGradient(
            0f, 0f, 0f, lineHeight.toFloat(), startColor, endColor, Shader.TileMode.REPEAT
        )
    }
}
