/*
 * Draws a bubble behind its children: a rounded rectangle with a small triangular tail at the top,
 * on either the left or the right. onSizeChanged sets mRect to the view bounds, insets it by the
 * stroke width, and narrows it on the tail side by the arrow height. dispatchDraw then joins the
 * body and tail paths into mPath, strokes it, fills it, and draws the children on top. The padding
 * set in init keeps the content clear of the tail side. A direction value other than 0 or 1 draws
 * no bubble and sets no padding.
 */
package com.pelrovia.tukhaidang.sdk.core.element

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout

import com.blankj.utilcode.util.SizeUtils
import com.pelrovia.tukhaidang.sdk.R

class ChatBubbleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    companion object {
        /**
         * These values are compared with the int read from the BubbleDirection attribute.
         */
        private const val Direction_Left = 0
        private const val Direction_Right = 1
    }

    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    private val mPaintFill = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    private val mRect = RectF()
    private val mPath = Path()
    private val mBodyPath = Path()
    private val mArrowPath = Path()

    private val hPadding = SizeUtils.dp2px(20f) * 1.0f
    private val vPadding = SizeUtils.dp2px(8f) * 1.0f
    private var mDirection = 0

    private fun arrowHeight() = SizeUtils.dp2px(10f) * 1.0f

    init {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.ChatBubbleView)
        // Both the stroke color and the fill color default to white when their attributes are not
        // set.
        val colorValue = Color.WHITE
        val colorStroke = attributes.getColor(R.styleable.ChatBubbleView_mBubbleStrokeColor, colorValue)
        val colorFill = attributes.getColor(R.styleable.ChatBubbleView_mBubbleFillColor, colorValue)
        mDirection = attributes.getInt(R.styleable.ChatBubbleView_BubbleDirection, 0)
        attributes.recycle()
        mPaint.apply {
            style = Paint.Style.STROKE
            strokeWidth = strokeWidth()
            color = colorStroke
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }
        mPath.apply {
            fillType = Path.FillType.EVEN_ODD

        }
        mPaint.apply {
            isAntiAlias = true
            isDither = true
        }
        mPaintFill.apply {
            style = Paint.Style.FILL
            color = colorFill
            isAntiAlias = true
            isDither = true
        }
        // hPadding is 20dp, so the tail side gets 20dp of padding and the other side gets 10dp.
        // Both are truncated to whole pixels.
        if (mDirection == Direction_Left) {
            setPadding(hPadding.toInt(), vPadding.toInt(), (hPadding * 0.5).toInt(), vPadding.toInt())
        }
        else if (mDirection == Direction_Right) {
            setPadding((hPadding * 0.5).toInt(), vPadding.toInt(), hPadding.toInt(), vPadding.toInt())
        }
    }

    private fun onDrawLeft(canvas: Canvas?) {
        val arrowHeight = arrowHeight()
        val radius = radius()

        mBodyPath.reset()
        mArrowPath.reset()

        // The triangle starts at the body's top-left corner, runs arrowHeight outward along the
        // top edge, then returns to a point arrowHeight below the corner.
        mArrowPath.moveTo(mRect.left, mRect.top)
        mArrowPath.lineTo(mRect.left - arrowHeight, mRect.top)
        mArrowPath.lineTo(mRect.left, mRect.top + arrowHeight)
        mArrowPath.close()

        mBodyPath.moveTo(mRect.left, mRect.top)
        // Radii are given as x,y pairs for top-left, top-right, bottom-right and bottom-left. The
        // top-left corner is zero here, so the tail meets a square corner.
        mBodyPath.addRoundRect(mRect, floatArrayOf(0f, 0f, radius, radius,
            radius, radius, radius, radius), Path.Direction.CW)
        // op stores the union in mPath and replaces what was drawn before, so mPath needs no
        // reset.
        mPath.op(mBodyPath, mArrowPath, Path.Op.UNION)
        // The fill is drawn after the stroke, so it covers the stroke's inner half. Only the outer
        // half of the stroke stays visible.
        canvas?.drawPath(mPath, mPaint)
        canvas?.drawPath(mPath, mPaintFill)
    }

    private fun onDrawRight(canvas: Canvas?) {
        val arrowHeight = arrowHeight()
        val radius = radius()

        mBodyPath.reset()
        mArrowPath.reset()

        // This mirrors the left case: the tail sits at the top-right corner, and that corner's
        // radius is zero.
        mArrowPath.moveTo(mRect.right, mRect.top)
        mArrowPath.lineTo(mRect.right + arrowHeight, mRect.top)
        mArrowPath.lineTo(mRect.right, mRect.top + arrowHeight)
        mArrowPath.close()

        mBodyPath.moveTo(mRect.left, mRect.top)
        mBodyPath.addRoundRect(mRect, floatArrayOf(radius, radius, 0f, 0f,
            radius, radius, radius, radius), Path.Direction.CW)
        mPath.op(mBodyPath, mArrowPath, Path.Op.UNION)
        canvas?.drawPath(mPath, mPaint)
        canvas?.drawPath(mPath, mPaintFill)
    }

    override fun dispatchDraw(canvas: Canvas) {
        when(mDirection) {
            Direction_Left -> {
                onDrawLeft(canvas)
            }
            Direction_Right -> {
                onDrawRight(canvas)
            }
        }
        // the bubble goes under the content
        super.dispatchDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // For example, a 200x100 px view with a stroke of 3 px and an arrowHeight of 30 px gives,
        // for the left direction, left 33, top 3, right 197, bottom 97. The tail then reaches back
        // to x=3.
        mRect.set(0f, 0f, w * 1.0f, h * 1.0f)
        mRect.inset(strokeWidth(), strokeWidth())

        when(mDirection) {
            Direction_Left -> {
                mRect.left += arrowHeight()
            }
            Direction_Right -> {
                mRect.right -= arrowHeight()
            }
        }
    }

    private fun strokeWidth() = SizeUtils.dp2px(1f) * 1.0f

    private fun radius() = SizeUtils.dp2px(10f) * 1.0f
}
