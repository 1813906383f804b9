/*
 * A FrameLayout that shows a background image taken from GameConfigHolder's config, with an
 * optional placeholder drawable and a loading icon. The init block inflates the layout and reads
 * bagsDrawable. A placeholder is shown only if that attribute is set. If no config exists when the
 * view is attached, a callback is registered under TAG, and a Boolean true arriving there re-runs
 * gameBackgroundImage. That method clears the placeholder and, until a load has succeeded or
 * failed, calls onGameBackground. Subclasses can override onGameBackground to load differently.
 */
package com.pelrovia.tukhaidang.sdk.core.element

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.core.practical.ImgLoaderCallback
import com.pelrovia.tukhaidang.sdk.core.practical.goneAlphaAnimation
import com.pelrovia.tukhaidang.sdk.core.practical.inflate
import com.pelrovia.tukhaidang.sdk.core.practical.netUrl
import com.pelrovia.tukhaidang.sdk.core.practical.callback.CallbackManager
import com.pelrovia.tukhaidang.sdk.core.universal_model.GameConfigHolder

open class BackdropView @JvmOverloads constructor(context: Context, set: AttributeSet? = null, defStyle: Int = 0) :
    FrameLayout(context, set, defStyle) {

    companion object {
        const val TAG = "BgView"
    }

    /**
     * These flags are set only by the loader callbacks. Once either is true, gameBackgroundImage
     * no longer calls onGameBackground.
     */
    protected var mIsErrorImg = false
    protected var mIsLoadImg = false

    protected val mLoadingIcon: LoadingIcon
    /**
     * -1 means no placeholder. It is reset to -1 after the first clear, so the placeholder is
     * removed at most once.
     */
    private var mBagsDrawable = -1
    private var mBags: View? = null

    init {
        inflate(R.layout.tuh_h_july_bg_layout_1, true)
        mBags = findViewById(R.id.mBags)
        mLoadingIcon = findViewById(R.id.mLoadingIcon)
        context.obtainStyledAttributes(set, R.styleable.BoBgView, 0, 0).apply {
            mBagsDrawable = getResourceId(R.styleable.BoBgView_bagsDrawable, -1)
            if (mBagsDrawable != -1) {
                mBags?.setBackgroundResource(mBagsDrawable)
                mBags?.visibility = VISIBLE
            } else {
                mBags?.visibility = GONE
            }
            recycle()
        }
    }

    private fun addCall() {
        // With a config already present no callback is needed, since the gameBackgroundImage call
        // in onAttachedToWindow loads it directly.
        if (GameConfigHolder.instance.config != null) return
        CallbackManager.getInstance().addCallback(TAG) {
            if (it is Boolean && it == true) {
                gameBackgroundImage()
            }
        }
    }

    private fun gameBackgroundImage() {
        if (mBagsDrawable != -1) {
            // The background is removed immediately, and goneAlphaAnimation on mBags is posted to
            // run 800 ms later.
            mBags?.postDelayed({ mBags.goneAlphaAnimation() }, 800)
            mBagsDrawable = -1
            mBags?.background = null
        }
        if (!mIsLoadImg && !mIsErrorImg) {
            onGameBackground()
        }
    }

    private fun removeCall() {
        CallbackManager.getInstance().removeCallback(TAG)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // In the layout editor preview, no callback is registered and nothing is loaded.
        if (!isInEditMode) {
            addCall()
            gameBackgroundImage()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCall()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // This runs for views inflated from XML before they are attached, so loading can begin
        // before onAttachedToWindow.
        if (!isInEditMode) {
            gameBackgroundImage()
        }
    }


    protected open fun onGameBackground() {
        val mImageViewBg = findViewById<ImageView>(R.id.mBgImageView)
        // The icon stays visible only while there is no config. It is hidden on a later call that
        // finds one.
        mLoadingIcon.visibility = VISIBLE
        val gameConfig = GameConfigHolder.instance.config
        if (gameConfig != null) {
            mLoadingIcon.visibility = GONE
            if (mImageViewBg != null) {
                // A null gameBackground is passed to netUrl as an empty string.
                mImageViewBg.netUrl(gameConfig.gameBackground ?: "",
                    object : ImgLoaderCallback {
                        override fun onSuccess() {
                            mIsLoadImg = true
                        }

                        override fun onError(e: Exception?) {
                            mIsErrorImg = true
                        }
                    })
            }
        }
    }
}
