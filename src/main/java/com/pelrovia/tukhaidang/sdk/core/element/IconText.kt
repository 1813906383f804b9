/*
 * A text view that scales every compound drawable to one icon size and can tint them, using the
 * GIconText attributes. The constructor reads the size and color, builds a SRC_IN filter only when
 * the color differs from transparent, then resizes and tints each drawable from XML and applies
 * them as start, top, end and bottom. setDrawableLeft and setDrawableTop later replace slot 0 or
 * slot 1 with the same sizing and filter.
 */
package com.pelrovia.tukhaidang.sdk.core.element

import android.content.Context
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Size

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.pelrovia.tukhaidang.sdk.R

import kotlin.math.max

open class IconText @JvmOverloads constructor(context: Context, iAttrs: AttributeSet? = null, iDefStyleAttr: Int = 0) : AppCompatTextView(context, iAttrs, iDefStyleAttr) {


    /**
     * Starts as 20 dp, used only as the attribute default; after init it holds pixels.
     */
    private var iconSize = 20F

    private var mDrawableArray = arrayOf<Drawable?>(null, null, null, null)

    private var iconColor: Int = 0

    private var iconColorFilter: ColorFilter? = null

    init {

        // Transparent is the "no color given" marker; only a different color creates a filter.
        val tempColor = ContextCompat.getColor(context, tempColorId)

        context.obtainStyledAttributes(
            iAttrs, R.styleable.GIconText, 0, 0
        ).apply {

            // For example, with no attribute at density 3.0, the size is 20 × 3 + 0.5 = 60.5, so
            // 60 px.
            iconSize = getDimensionPixelSize(
                R.styleable.GIconText_jw_text_icon_size,
                iconSize.dp2px(context)
            ).toFloat()

            iconColor = getColor(
                R.styleable.GIconText_jw_text_icon_color,
                tempColor
            )

            recycle()
        }

        // setup

        when (iconColor != tempColor) {
            true -> iconColorFilter = PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN)
            else -> {}
        }

        mDrawableArray = compoundDrawablesRelative

        // Null slots stay null. Each drawable is resized so its shorter side equals iconSize.
        mDrawableArray.indices.forEach { index ->
            val size = mDrawableArray[index].mSize(iconSize)
            mDrawableArray[index] = mDrawableArray[index]?.apply {
                setBounds(0, 0, size.width, size.height)
                when(iconColor != tempColor){
                    true -> colorFilter = iconColorFilter
                    else -> {}
                }
            }
        }

        // Applied in relative order, matching the order of compoundDrawablesRelative.
        setCompoundDrawablesRelative(mDrawableArray[0], mDrawableArray[1], mDrawableArray[2], mDrawableArray[3])
    }

    /**
     * dp转px，接收者为dp值
     * @param context context
     * @return  px大小
     */
    private fun Float.dp2px(context: Context): Int {
        val scale = context.resources.displayMetrics.density
        return (this * scale + 0.5f).toInt()
    }


    /**
     * 按图标尺寸等比缩放，计算尺寸
     * @param iHeight 图标尺寸
     * @return Size
     */
    private fun Drawable?.mSize(iHeight: Float): Size {
        return if (null == this) {
            Size(0, 0)
        } else {
            val h0 = 1F * this.intrinsicHeight
            val w0 = 1F * this.intrinsicWidth
            // For example, an icon of 24x48 at size 60 gives ratio max(2.5, 1.25) = 2.5, so
            // 60x120.
            val ratio = max(iHeight / w0, iHeight / h0)
            Size((w0 * ratio).toInt(), (h0 * ratio).toInt())
        }
    }

    /**
     * 以上是图片相关内容处理
     * 现为其它样式部分
     */


    fun setDrawableLeft(mDrawable: Drawable) {
        // The drawable is sized and filtered like the XML ones, stored in slot 0, and then all
        // four slots are applied through the left/top/right/bottom setter.
        mDrawableArray.let {
            val size = mDrawable.mSize(iconSize)
            mDrawable.setBounds(0, 0, size.width, size.height)

            when(iconColorFilter != null){
                true -> mDrawable.colorFilter = iconColorFilter
                else -> {}
            }
            it[0] = mDrawable
            setCompoundDrawables(it[0], it[1], it[2], it[3])
        }
    }

    fun setDrawableTop(mDrawable: Drawable) {
        mDrawableArray.let {
            val size = mDrawable.mSize(iconSize)
            mDrawable.setBounds(0, 0, size.width, size.height)

            when(iconColorFilter != null){
                true -> mDrawable.colorFilter = iconColorFilter
                else -> {}
            }

            // Slot 1 is top in both the relative and the absolute order.
            it[1] = mDrawable
            setCompoundDrawables(it[0], it[1], it[2], it[3])
        }
    }


    companion object {
        const val tempColorId = android.R.color.transparent
    }


}
