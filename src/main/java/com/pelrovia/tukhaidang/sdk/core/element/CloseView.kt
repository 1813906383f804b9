/*
 * Inflates its close-button layout into itself and tints the icon only when a color attribute is
 * given. A click finishes the host, so the view must be built with an Activity context, or the
 * cast fails on click. Orientation is checked once, at construction, and in landscape the view is
 * hidden.
 */
package com.pelrovia.tukhaidang.sdk.core.element

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.pelrovia.tukhaidang.sdk.R

class CloseView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    init {
        inflate(context,
            R.layout.tuh_h_bo_papa_close_view, this
        )
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.CloseView, 0, 0)
        val colorTransparent = ContextCompat.getColor(context, android.R.color.transparent)
        val mIconColor = typeArray.getColor(R.styleable.CloseView_pb_icon_color, colorTransparent)
        val mIcon = findViewById<ImageView>(R.id.mIcon)

        // Transparent stands for "no color given", so an explicitly transparent color also leaves
        // the icon untinted.
        if (mIconColor != colorTransparent) {
            Log.d("CloseView", "mIconColor:${mIconColor}")
            mIcon?.clearColorFilter()
            mIcon?.setColorFilter(mIconColor)
            mIcon?.drawable?.setTint(mIconColor)
        }

        isClickable = true
        setOnClickListener {
            (context as Activity).finish()
        }

        // Rotating afterwards does not change the visibility unless the view is created again.
        if (context.resources.configuration.orientation ==
            Configuration.ORIENTATION_LANDSCAPE
        ) {
            visibility = View.GONE
        }
        typeArray.recycle()
    }
}
