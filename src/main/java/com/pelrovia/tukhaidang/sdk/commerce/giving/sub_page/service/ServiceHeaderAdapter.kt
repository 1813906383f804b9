/*
 * Banner adapter that loads each entry's images URL into a full-size ImageView and forwards taps
 * to mItemClick. ServiceFragmentHeader replaces its data through addAll and sets mItemClick
 * afterwards.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.core.practical.netUrl
import com.youth.banner.adapter.BannerAdapter

class ServiceHeaderAdapter(
    data: List<ServiceBannerModel>,
    val context: Context
) : BannerAdapter<ServiceBannerModel, ServiceHeaderAdapter.ServiceHeaderViewHolder>(data) {
    private var layoutInflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    class ServiceHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.mImage)
    }

    /**
     * Read when a tap happens, not when a page is bound, so setting it later still takes effect.
     * While it is null, taps do nothing.
     */
    var mItemClick:((ServiceBannerModel)-> Unit)? = null

    fun addAll(collection: Collection<ServiceBannerModel>?){
        // Replaces rather than appends: the list is cleared first, so null leaves it empty, and
        // notifyDataSetChanged rebinds every page.
        mDatas.clear()
        if (collection!=null){
            mDatas.addAll(collection)
        }
        notifyDataSetChanged()
    }

    override fun onBindView(
        holder: ServiceHeaderViewHolder?,
        data: ServiceBannerModel,
        position: Int,
        size: Int
    ) {
        holder?.imageView?.netUrl(data.images)
        // The listener is replaced on each bind, so a recycled holder reports the entry it was
        // bound to last.
        holder?.imageView?.setOnClickListener {
            mItemClick?.invoke(data)
        }
    }

    override fun onCreateHolder(
        parent: ViewGroup?,
        viewType: Int
    ): ServiceHeaderViewHolder {
        return ServiceHeaderViewHolder(
            (layoutInflater.inflate(
                R.layout.tuh_dang_main_service_fragment_header_list_item
                ,parent,
                false
            )?:View(context)).apply {
                // Forces MATCH_PARENT in both directions over whatever the inflated layout
                // declared, so each page fills the banner.
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
        )
    }

}
