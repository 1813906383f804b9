/*
 * Header view that shows either a carousel of banner entries or, failing that, one banner image.
 * It reports the container it made visible, plus that container's image URLs, through onResize.
 * upData is the entry point. A non-empty bannerLs fills the shared adapter, reveals mBag and
 * installs the click handler. Otherwise the single banner string is loaded into mBanner inside
 * mBagLite. onResize is read at the moment each event fires, so it should be assigned before
 * upData.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.core.practical.goneAlphaAnimation
import com.pelrovia.tukhaidang.sdk.core.practical.ImgLoaderCallback
import com.pelrovia.tukhaidang.sdk.core.practical.netUrl
import com.pelrovia.tukhaidang.sdk.core.practical.visibleAlphaAnimation
import com.youth.banner.Banner

class ServiceFragmentHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle:Int = 0
): LinearLayout(context, attrs, defStyle) {
    private lateinit var mBanner:ImageView
    private lateinit var mBag:View
    private lateinit var mBagLite:View
    private lateinit var mBannerLs:Banner<ServiceBannerModel,ServiceHeaderAdapter>
    /**
     * Starts empty and is filled by upDataLs. Its click handler is attached later by upData.
     */
    private val mAdapter = ServiceHeaderAdapter(arrayListOf(),context)

    /**
     * Gets the view that became visible and its image URLs. For the single image it fires only
     * after the load succeeds, and for the list it fires right away.
     */
    var onResize:((View, List<String>) -> Unit)? = null

    init {
        inflate(context,R.layout.tuh_dang_service_fragment_header,this)
        mBanner = findViewById(R.id.mBanner)
        mBag = findViewById(R.id.mBag)
        mBagLite = findViewById(R.id.mBagLite)
        mBannerLs = findViewById(R.id.mBannerLs)
        mBag = findViewById(R.id.mBag)

        // Both containers start hidden. upData makes at most one of them visible.
        mBagLite.visibility = View.GONE
        mBag.visibility = View.GONE
        mBannerLs.setAdapter(mAdapter)
    }

    /**
     * An empty string or a failed load hides mBagLite again, so nothing is left showing.
     */
    private fun onShowImg(banner:String){
        if (banner.isNotEmpty()){
            Log.d(TAG, "onShowImg: banner $banner")
            mBagLite.visibleAlphaAnimation()
            mBanner.netUrl(banner, object : ImgLoaderCallback{
                override fun onSuccess() {
                    Log.d(TAG, "onSuccess: ")
                    onResize?.invoke(mBagLite, listOf(banner))
                }

                override fun onError(e: Exception?) {
                    mBagLite.goneAlphaAnimation()
                }
            })
        }else{
            mBagLite.goneAlphaAnimation()
        }
    }

    private fun upDataLs(ls:List<ServiceBannerModel>):Boolean{
        if (ls.isEmpty())return false
        mBag.visibleAlphaAnimation()
        mAdapter.addAll(ls)
        // Fires with every entry's images without waiting for any of them to load.
        onResize?.invoke(mBag, ls.map { it.images })
        return true
    }

    fun upData(
        item:GiftFloatServiceList?,
        mItemClick:(ServiceBannerModel)-> Unit,
    ){
        // let is called without ?., so the block runs even when item or bannerLs is null, and that
        // null becomes an empty list.
        item?.bannerLs
            .let {
                if (!upDataLs(it ?: emptyList())){
                    onShowImg(item?.banner ?: "")
                    // Returns before the click handler is set, so the single-image path wires no
                    // click.
                    return
                }
                // Assigned after addAll, but the adapter reads mItemClick at tap time, so pages
                // that are already bound still reach it.
                mAdapter.mItemClick = mItemClick
            }
    }

    companion object{
        private const val TAG = "ServiceFragmentHeader"
    }
}
