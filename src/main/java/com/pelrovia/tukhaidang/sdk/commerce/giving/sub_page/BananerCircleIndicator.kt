/*
 * Draws a banner page indicator as a row of circles. The current circle is filled with the base
 * class paint, and the rest are outlined with a one-dp stroke paint. Fluent setters turn dimension
 * and color resource ids into pixel and color values in the indicator config and keep both paints'
 * colors in step. onMeasure derives the radii and the view size from that config, and onDraw uses
 * those radii to place each circle. With one page or none, both methods stop after the base class
 * call.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip
import com.youth.banner.constant.IndicatorConfig
import com.youth.banner.indicator.CircleIndicator

class BananerCircleIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    CircleIndicator(context, attrs, defStyle) {

    /**
     * Outline paint for unselected dots; only onNormalColor sets its color.
     */
    private val mStrokePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).also {
        it.style = Paint.Style.STROKE
        it.strokeWidth =
            TuhDangScrip.getContext().resources.getDimension(R.dimen.tuh_dang_dp_1)
    }

    init {
        overDraw = true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val count = config.indicatorSize
        if (count <= 1) return
        // Drawing starts one gap in from the left edge, matching the count + 1 gaps counted in
        // onMeasure.
        var offsetX = config.indicatorSpace * 1.0f
        val posY = maxRadius
        for (i in 0 until count) {
            val width: Int = if (config.currentPosition == i) {
                config.selectedWidth
            } else {
                config.normalWidth
            }
            val radius = if (config.currentPosition == i) {
                mSelectedRadius
            } else {
                mNormalRadius
            }

            // The selected dot is filled, the others are drawn as outlines
            if (config.currentPosition == i) {
                canvas.drawCircle((offsetX + radius), posY.toFloat(), radius.toFloat(), mPaint)
            } else {
                canvas.drawCircle((offsetX + radius), posY.toFloat(), radius.toFloat(), mStrokePaint)
            }

            // Advances by the dot's full width plus one gap. Example: with selected width 10,
            // normal width 6, gap 4 and dot 0 selected, the centers land at 9, 21 and 31.
            offsetX += (width + config.indicatorSpace)
        }
    }

    fun onIndicatorSpace(indicatorSpace: Int): BananerCircleIndicator {
        // getDimension converts the resource to pixels, and toInt drops any fraction.
        indicatorConfig.indicatorSpace =
            TuhDangScrip.getContext().resources.getDimension(indicatorSpace).toInt()
        return this
    }

    fun onMargins(mMargins: IndicatorConfig.Margins): BananerCircleIndicator {
        indicatorConfig.margins = mMargins
        return this
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val count = config.indicatorSize
        if (count <= 1) {
            return
        }
        // Integer halves, so an odd width loses half a pixel of radius.
        mNormalRadius = config.normalWidth / 2
        mSelectedRadius = config.selectedWidth / 2
        maxRadius = mSelectedRadius.coerceAtLeast(mNormalRadius)
        val width =
            config.selectedWidth + config.normalWidth * (count - 1) + config.indicatorSpace * (count + 1)
        val height = config.normalWidth.coerceAtLeast(config.selectedWidth)
        setMeasuredDimension(width, height)
    }

    fun onNormalColor(mNormalColor: Int): BananerCircleIndicator {
        indicatorConfig.normalColor =
            ContextCompat.getColor(TuhDangScrip.getContext(), mNormalColor)
        // Copies the normal color into the outline paint, because onDraw strokes unselected dots
        // with that paint, not the base one.
        mStrokePaint.color = indicatorConfig.normalColor
        return this
    }

    fun onNormalWidth(normalWidth: Int): BananerCircleIndicator {
        indicatorConfig.normalWidth =
            TuhDangScrip.getContext().resources.getDimension(normalWidth).toInt()
        return this
    }

    fun onSelectedColor(selectedColor: Int): BananerCircleIndicator {
        indicatorConfig.selectedColor =
            ContextCompat.getColor(TuhDangScrip.getContext(), selectedColor)
        // The filled selected dot is drawn with mPaint, so its color is set here.
        mPaint.color = indicatorConfig.selectedColor
        return this
    }

    fun onSelectedWidth(selectedWidth: Int): BananerCircleIndicator {
        indicatorConfig.selectedWidth =
            TuhDangScrip.getContext().resources.getDimension(selectedWidth).toInt()
        return this
    }
}
