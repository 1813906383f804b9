/*
 * Draws a chat row for a video sent by the user, and opens a full-height video popup when its
 * thumbnail is tapped. The adapter picks this provider by getItemViewType and fills it in convert
 * with the time, read status, thumbnail and avatar. The thumbnail is registered in init so taps on
 * it reach onChildClick. The model's content string is the thumbnail URL in the row and the popup
 * cover, and its video field goes to the popup as the video path.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.provider

import android.view.View
import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.bean.UserVideoBean
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.pop.VideoViewPop
import com.pelrovia.tukhaidang.sdk.core.theory.adapter.ls.RecyclerViewHolder
import com.pelrovia.tukhaidang.sdk.core.theory.adapter.multi.basic.SupperItemProvider
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip

/**
 *  user video
 */
class UserMsgVideoProvider
    : SupperItemProvider<OnLineMsgBean,RecyclerViewHolder>()
{
    init {
        addChildClickViewIds(R.id.mVideo)
    }
    override fun getItemViewType(): Int
    {
       return UserVideoBean.onItemType()
    }
    
    override fun getLayoutId(): Int
    {
        return R.layout.tuh_dang_july_provider_user_video
    }
    
    override fun convert(helper: RecyclerViewHolder?, item: OnLineMsgBean)
    {
        val model = item.mChatModel
    
        // Records the current layout position on the model, or 0 with no holder.
        model?.uiPos = helper?.layoutPosition ?: 0
        
        // Empty content gives a blank thumbnail URL after trimming. This row shows the read
        // status, unlike the service video row.
        helper
            ?.setText(R.id.mTime,model?.dateStr)
            ?.setText(R.id.mReadingStatus,model?.isReadContent)
            ?.setImageNetUrlNor(R.id.mVideo,(model?.content ?: "").trim())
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
                // Repeated taps and a missing attached fragment both return early, so no popup
                // opens without a fragment to size it.
                if(!DebouncingUtils.isValid(view) || fragment == null)
                {
                    return
                }
            
                // Width follows the host fragment's view and height the full screen, with status
                // and navigation bars not reserved, so the popup can cover the page.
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
                            // A missing video field becomes an empty path.
                            it.mVideoPath = (model?.video ?: "").trim()
                        })
                    .show()
            }
            else ->
            {}
        }
    }
}
