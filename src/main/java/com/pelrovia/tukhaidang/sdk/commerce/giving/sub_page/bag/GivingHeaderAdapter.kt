/*
 * Feeds the gift-bag header banner. Each page inflates a full-size image item, loads the bean's
 * images URL into it, and forwards taps to the registered ItemClick. addAll replaces the whole
 * data set, or just clears it when given null, and then redraws every page.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.bag

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.bag.bean.PresentPackBannerBean
import com.pelrovia.tukhaidang.sdk.core.practical.netUrl
import com.youth.banner.adapter.BannerAdapter

class GivingHeaderAdapter(
    data: List<PresentPackBannerBean>?,
    val context: Context
) : BannerAdapter<PresentPackBannerBean, GivingHeaderAdapter.GiftBagHeaderViewHolder?>(
    data
) {

    /**
     * Stays null until setItemClick is called. Until then, taps on an image do nothing.
     */
    private var mItemClick: ItemClick? = null

    private var layoutInflater: LayoutInflater? =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    interface ItemClick {
        fun onItemClick(
            data: PresentPackBannerBean?
        )
    }

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): GiftBagHeaderViewHolder {
        val inflate = layoutInflater?.inflate(
            R.layout.tuh_dang_gift_bag_fragment_header_list_item,
            parent,
            false
        ) ?: View(context)
        // Replaces the inflated layout params with MATCH_PARENT in both directions so each item
        // fills its banner page.
        inflate.layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return GiftBagHeaderViewHolder(
            inflate
        )
    }

    override fun onBindView(
        holder: GiftBagHeaderViewHolder?,
        data: PresentPackBannerBean?,
        position: Int,
        size: Int
    ) {
        // A null bean loads an empty URL. The click passes the bean, even a null one, to the
        // listener if one is set.
        holder?.imageView?.netUrl(data?.images ?: "")
        holder?.imageView?.setOnClickListener { mItemClick?.onItemClick(data) }
    }

    fun addAll(collection: Collection<PresentPackBannerBean>?) {
        mDatas.clear()
        collection?.let { mDatas.addAll(it) }
        notifyDataSetChanged()
    }

    fun setItemClick(mItemClick: ItemClick?) {
        this.mItemClick = mItemClick
    }

    class GiftBagHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.mImage)
    }

}
