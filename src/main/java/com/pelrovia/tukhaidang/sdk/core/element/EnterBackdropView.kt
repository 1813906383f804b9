/*
 * A BackdropView whose background hook center-crops mBgImageView and loads the held game config's
 * sdkBackGround URL into it, passing "" when it is null. The loading icon is shown first and
 * hidden only when a config is present. With no config, nothing is loaded and the icon stays
 * visible.
 */
package com.pelrovia.tukhaidang.sdk.core.element

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.core.practical.netUrl
import com.pelrovia.tukhaidang.sdk.core.universal_model.GameConfigHolder

class EnterBackdropView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BackdropView(context, attrs, defStyleAttr) {

    override fun onGameBackground() {
        findViewById<ImageView>(R.id.mBgImageView).let {
            it.scaleType = ImageView.ScaleType.CENTER_CROP

            mLoadingIcon.visibility = View.VISIBLE

            GameConfigHolder.instance.config?.let { mData ->

                mLoadingIcon.visibility = View.GONE
                it?.netUrl(mData.sdkBackGround ?: "")
            }

        }
    }

    companion object{
        private const val TAG = "mLogInBgView"
    }

}
