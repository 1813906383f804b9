/*
 * Draws a chat row for a video sent by the service side, and opens a full-height video popup when
 * its thumbnail is tapped. The adapter picks this provider through getItemViewType, inflates
 * getLayoutId, and calls convert to fill the row from the item's chat model. The thumbnail is
 * registered for child clicks in init, so taps on it reach onChildClick. The model's content
 * string is both the row thumbnail and the popup cover, and its video field goes to the popup as
 * the video path.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.provider

import android.view.View
import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMsgVideoBean
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.pop.VideoViewPop
import com.pelrovia.tukhaidang.sdk.core.theory.adapter.ls.RecyclerViewHolder
import com.pelrovia.tukhaidang.sdk.core.theory.adapter.multi.basic.SupperItemProvider
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip

class ServiceMsgVideoProvider
    : SupperItemProvider<OnLineMsgBean, RecyclerViewHolder>()
{
    init {
        // Without this registration, taps on the thumbnail would not be routed to onChildClick.
        addChildClickViewIds(R.id.mVideo)
    }
    
    override fun getItemViewType(): Int
    {
       return ServiceMsgVideoBean.onItemType()
    }
    
    override fun getLayoutId(): Int
    {
        return R.layout.tuh_dang_july_provider_service_video_bean
    }
    
    override fun convert(helper: RecyclerViewHolder?, item: OnLineMsgBean)
    {
        val model = item.mChatModel
    
        // Stores the row's current layout position on the model, or 0 when there is no holder.
        model?.uiPos = helper?.layoutPosition ?: 0
    
        // A missing model or content gives an empty string, which is trimmed before use as the
        // thumbnail URL.
        val video = model?.content ?: ""
        
        // Unlike the user rows, this row shows the service nickname and no read status.
        helper
            ?.setText(R.id.mServiceName,model?.serviceNick)
            ?.setText(R.id.mTime,model?.dateStr)
            ?.setImageNetUrlNor(R.id.mVideo,video.trim())
            ?.setImageNetUrl(R.id.mAvatar,model?.avatarImages ?: "")
        
        
    }
    
    override fun onChildClick(helper: BaseViewHolder, view: View, data: OnLineMsgBean, position: Int)
    {
        super.onChildClick(helper,view,data,position)
        
        when(view.id)
        {
            R.id.mVideo ->
            {
                val fragment = adapter?.attachFragment
                // Repeated taps inside the debounce window are dropped, and no popup opens when
                // the adapter has no attached fragment, because the width comes from that
                // fragment's view.
                if(!DebouncingUtils.isValid(view) || fragment == null)
                {
                    return
                }
    
                // The popup is as wide as the host fragment's view, not the screen, and as tall as
                // the full screen height. Status and navigation bars are not reserved.
                val width = fragment.requireView().width
                val height = TuhDangScrip.onScreenHeight()
                
                XPopup.Builder(context)
                    .hasStatusBar(false)
                    .hasNavigationBar(false)
                    .maxWidth(width)
                    .maxHeight(height)
                    .popupHeight(height)
                    .asCustom(VideoViewPop(context)
                        .also {
                            val model = data.mChatModel
                            // the cover is the thumbnail the row shows
                            val coverPath = model?.content ?: ""
                            it.mVideoCoverPath = coverPath.trim()
                            // A missing video field gives an empty path after trimming.
                            it.mVideoPath = (model?.video ?: "").trim()
                        })
                    .show()
            }
            else ->
            {}
        }
    }
}
