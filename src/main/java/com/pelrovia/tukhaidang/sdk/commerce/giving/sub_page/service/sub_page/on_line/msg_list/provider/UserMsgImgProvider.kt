/*
 * Draws a chat row for an image sent by the user, and opens an image preview popup when the image
 * is tapped. The adapter picks this provider by getItemViewType, and convert fills the time, read
 * status, image and avatar from the item's chat model. Taps on the image are registered in init
 * and handled in onChildClick. The model's content string is the image URL both in the row and in
 * the preview.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.provider

import android.view.View
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.bean.UserMsgImgBean
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.pop.ImgPreviewPop
import com.pelrovia.tukhaidang.sdk.core.theory.adapter.ls.RecyclerViewHolder
import com.pelrovia.tukhaidang.sdk.core.theory.adapter.multi.basic.SupperItemProvider
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip

/**
 *  用户图片
 */
class UserMsgImgProvider
    : SupperItemProvider<OnLineMsgBean,RecyclerViewHolder>()
{
    init {
        // Lets taps on the image view reach onChildClick. Other views in the row are not
        // registered.
        addChildClickViewIds(R.id.mImg)
    }
    
    override fun getItemViewType(): Int
    {
       return UserMsgImgBean.onItemType()
    }
    
    override fun getLayoutId(): Int
    {
        return R.layout.tuh_dang_july_provider_user_msg_img
    }
    
    override fun convert(helper: RecyclerViewHolder?, item: OnLineMsgBean)
    {
        val model = item.mChatModel
        
        // Saves the row's layout position on the model, or 0 when the holder is null.
        model?.uiPos = helper?.layoutPosition ?: 0
        
     helper
         ?.setText(R.id.mTime,model?.dateStr)
         ?.setText(R.id.mReadingStatus,model?.isReadContent)
         ?.setImageNetUrlNor(R.id.mImg,(model?.content ?: "").trim())
         ?.setImageNetUrl(R.id.mAvatar,model?.avatarImages ?: "")
    }
    
    override fun onChildClick(
        helper: BaseViewHolder, view: View, data: OnLineMsgBean,
        position: Int
    )
    {
        super.onChildClick(helper, view, data, position)
        when(view.id)
        {
            R.id.mImg ->
            {
                // Taps repeated inside the debounce window return before any popup is built.
                if(!DebouncingUtils.isValid(view))return
                
                val model = data.mChatModel
    
                val pop = ImgPreviewPop(context).also {
                    it.imgUrl = (model?.content ?: "").trim()
                }
    
                val fragment = adapter?.attachFragment
    
                // Unlike the video rows, a missing fragment does not cancel the preview. The width
                // falls back to 70% of the screen width, so a 1080 px wide screen gives (1080 *
                // 0.7f).toInt() = 756 px.
                val width = if(fragment == null)
                {
                    (TuhDangScrip.onScreenWidth() * 0.7f).toInt()
                }else
                {
                    fragment.requireView().width
                }
                
                // The popup height is the screen height less 40 dp. At a density of 3, a 2340 px
                // screen gives 2340 - 120 = 2220 px, which is used both as the cap and as the
                // fixed popup height.
                val height = TuhDangScrip.onScreenHeight()
                
                XPopup.Builder(context)
                    .hasStatusBar(false)
                    .hasNavigationBar(false)
                    .maxWidth(width)
                    .maxHeight(height - SizeUtils.dp2px(40f))
                    .popupHeight(height - SizeUtils.dp2px(40f))
                    .asCustom(pop)
                    .show()
            }
            else ->
            {
            
            }
        }
    }
    
}
