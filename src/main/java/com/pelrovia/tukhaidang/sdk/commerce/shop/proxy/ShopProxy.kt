/*
 * Lazily created process-wide singleton that holds one ShopMotive, exposed read-only through
 * iPayListener. Each onPlayingParam call replaces the stored listener and returns a fresh
 * ShopModelBuilder.
 */
package com.pelrovia.tukhaidang.sdk.commerce.shop.proxy

class ShopProxy private constructor() {

    private var mShopMotive: ShopMotive? = null
    val iPayListener: ShopMotive?
        get() = mShopMotive

    fun onPlayingParam(mShopMotive: ShopMotive?): ShopModelBuilder {
        this.mShopMotive = mShopMotive
        return ShopModelBuilder()
    }

    fun payingEnd() {
        // Drops the listener, so iPayListener returns null until the next onPlayingParam call.
        mShopMotive = null
    }

    companion object {
        private var mInstance: ShopProxy? = null
        @JvmStatic
        fun getInstance(): ShopProxy {
            if (mInstance == null) {
                mInstance = ShopProxy()
            }
            return mInstance!!
        }
    }
}
