/*
 * Binds an incoming service-side emoji message, loading the trimmed message content as an image
 * URL into the emoji view alongside sender nick, time and avatar. No child clicks are registered.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.provider

import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMsgEmjBean
import com.pelrovia.tukhaidang.sdk.core.theory.adapter.ls.RecyclerViewHolder
import com.pelrovia.tukhaidang.sdk.core.theory.adapter.multi.basic.SupperItemProvider

//对方：发出来的表情消息item provider
class ServiceMsgEmjProvider : SupperItemProvider<OnLineMsgBean, RecyclerViewHolder>() {

    override fun getItemViewType(): Int {
        return ServiceMsgEmjBean.onItemType()
    }

    override fun getLayoutId(): Int {
        return R.layout.tuh_dang_july_provider_service_emj_msg_bean
    }

    override fun convert(helper: RecyclerViewHolder?, item: OnLineMsgBean) {
        val mChatModel = item.mChatModel
        // Stores the row's layout position on the model, or 0 when there is no holder.
        mChatModel?.uiPos = helper?.layoutPosition ?: 0
        // A null model or content becomes an empty URL, and trimming strips surrounding whitespace
        // before loading.
        val url = mChatModel?.content ?: ""
        val content = url.trim()
        //处理emj链接
        helper?.setImageNetUrl(R.id.mEmj, content)
                ?.setText(R.id.mServiceName, mChatModel?.serviceNick)
                ?.setText(R.id.mTime, mChatModel?.dateStr)
                ?.setImageNetUrl(R.id.mAvatar, mChatModel?.avatarImages ?: "")
    }

}
