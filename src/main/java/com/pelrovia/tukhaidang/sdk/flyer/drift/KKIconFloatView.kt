/*
 * Floating icon view that inflates its own layout and swaps the icon drawable by docked side, a
 * first flag and a vip/yz count. Callers feed state in one of two ways. setIcon takes parameters
 * that default to the last stored values; onInvalidate updates the side and the black-overlay flag
 * and then redraws. Clicks reach a registered ClickFloat listener only when something calls
 * clickFloat.
 */
package com.pelrovia.tukhaidang.sdk.flyer.drift

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip

class KKIconFloatView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    KKFloatView(
        context, attrs, defStyle
    ) {

    private val sevenPlayIv: ImageView
    private val sevenPlayBack: View
    private val mReadIcon: View
    /**
     * Optional click listener; when it is null, clickFloat does nothing beyond the base hook.
     */
    private var clickFloat: ClickFloat? = null
    override fun clickFloat() {
        super.clickFloat()
        this.clickFloat?.onClick()
    }

    /**
     * Docked side read by setIcon; only onInvalidate changes it, so it must be set before setIcon
     * runs.
     */
    private var isLeft = false
    private var mViewWidth = 0
    /**
     * Last state passed to setIcon, reused as the defaults of the next call.
     */
    private var vip = 0
    private var yz = 0
    private var isBlack = false
    private var isFirst = false


    init {
        // Inflation attaches the layout under this view, so the lookups below must follow it.
        inflate(context, R.layout.tuh_dang_july_floating_view, this)
        sevenPlayIv = findViewById(R.id.img_f_iv)

        sevenPlayBack = findViewById(R.id.v_back)
        mReadIcon = findViewById(R.id.mReadIcon)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Records the size part of the width spec, not the measured width.
        mViewWidth = MeasureSpec.getSize(widthMeasureSpec)
    }

    override fun setLayoutParams(params: ViewGroup.LayoutParams?) {
        super.setLayoutParams(params)
    }

    override fun onInvalidate(isOnLeft: Boolean, isActionDown: Boolean) {
        this.isLeft = isOnLeft
        // Only the overlay flag is passed, so vip, yz and isFirst keep their last values.
        setIcon(isBlackType = isActionDown)
    }

    fun readIcon() = mReadIcon

    fun setIcon(
        vip: Int = this.vip, yz: Int = this.yz, isBlackType: Boolean = isBlack, isFirst: Boolean = this.isFirst
    ) {
        this.vip = vip
        this.yz = yz
        this.isBlack = isBlackType
        this.isFirst = isFirst

        // A positive count in either field selects a vip drawable; for example vip 0 and yz 2
        // counts as vip.
        val isvip = vip > 0 || yz > 0

        // Icon depends on the docked side, first-move state and vip state
        val icon: Drawable?
        if (this.isLeft) {
            icon = if (isFirst) {
                if (isvip) ContextCompat.getDrawable(
                    TuhDangScrip.getContext(),
                    R.drawable.btn_float_s_left_nor_gift_vip_v
                ) 
                else ContextCompat.getDrawable(
                    TuhDangScrip.getContext(),
                    R.drawable.btn_float_s_left_hg_v
                ) 
            } else {
                if (isvip) ContextCompat.getDrawable(
                    TuhDangScrip.getContext(),
                    R.drawable.btn_float_s_left_hg_gift_vip_v
                ) 
                else ContextCompat.getDrawable(
                    TuhDangScrip.getContext(),
                    R.drawable.btn_float_s_left_hg_gift_v
                ) 
            }
        } else {
            icon = if (isFirst) {
                if (isvip) ContextCompat.getDrawable(
                    TuhDangScrip.getContext(),
                    R.drawable.btn_float_s_right_nor_gift_vip_v
                ) 
                else ContextCompat.getDrawable(
                    TuhDangScrip.getContext(),
                    R.drawable.btn_float_s_right_nor_vip_v
                ) 
            } else {
                if (isvip) ContextCompat.getDrawable(
                    TuhDangScrip.getContext(),
                    R.drawable.btn_float_s_right_hg_gift_vip_v
                ) 
                else ContextCompat.getDrawable(
                    TuhDangScrip.getContext(),
                    R.drawable.btn_float_s_right_nor_vip_v
                ) 
            }
        }

        // A missing drawable leaves the previous image in place rather than clearing it.
        if (icon != null) {
            sevenPlayIv.setImageDrawable(icon)
        }

        // The back view is shown only while the black flag is set, and is removed from layout
        // otherwise.
        if (isBlackType) {
            sevenPlayBack.visibility = View.VISIBLE
        } else {
            sevenPlayBack.visibility = View.GONE
        }
    }

    fun getClickFloat(): ClickFloat? = clickFloat

    fun setClickFloat(clickFloat: ClickFloat?) {
        this.clickFloat = clickFloat
    }

    interface ClickFloat {
        fun onClick()
    }
}
