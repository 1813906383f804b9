/*
 * Draws a plain-text chat row sent by the user, with the message, time, read status and avatar
 * taken from the item's chat model. The adapter picks it by getItemViewType and fills it in
 * convert. It registers no child clicks, so the row has no tap handling here.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.provider

import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.bean.UserMsgBean
import com.pelrovia.tukhaidang.sdk.core.element.ChatBubbleView
import com.pelrovia.tukhaidang.sdk.core.theory.adapter.ls.RecyclerViewHolder
import com.pelrovia.tukhaidang.sdk.core.theory.adapter.multi.basic.SupperItemProvider

/**
 *  user
 */
class UserMsgProvider
    : SupperItemProvider<OnLineMsgBean,RecyclerViewHolder>()
{
    override fun getItemViewType(): Int
    {
        return UserMsgBean.onItemType()
    }
    
    override fun getLayoutId(): Int
    {
        return R.layout.tuh_dang_july_provider_user_msg
    }
    
    override fun onViewAttachedToWindow(holder: RecyclerViewHolder)
    {
        super.onViewAttachedToWindow(holder)
        // Each time the row is attached, the bubble is measured with zero specs, which are
        // UNSPECIFIED mode, so it takes its own wanted size.
        val mb = holder.getView<ChatBubbleView>(R.id.mBubbleLayout)
        mb.measure(0,0)
        
    }
    
    override fun convert(helper: RecyclerViewHolder?, item: OnLineMsgBean)
    {
        val model = item.mChatModel
    
        // Records the row's layout position on the model, or 0 with no holder.
        model?.uiPos = helper?.layoutPosition ?: 0
    
        val msg = model?.content ?: ""
    
        // The trimmed text is used for both the title and the bubble tag.
        val msgNor = msg.trim()
        
       helper
           ?.setText(R.id.mTitle,msgNor)
           ?.setText(R.id.mTime,model?.dateStr)
           ?.setText(R.id.mReadingStatus,model?.isReadContent)
           ?.setImageNetUrl(R.id.mAvatar,model?.avatarImages ?: "")
        
        // Tags the bubble with the provider name and the trimmed message, so "  hello " gives
        // "UserMsgProvider hello".
        helper?.getView<ChatBubbleView>(R.id.mBubbleLayout)?.tag = "UserMsgProvider $msgNor"

    }
}
