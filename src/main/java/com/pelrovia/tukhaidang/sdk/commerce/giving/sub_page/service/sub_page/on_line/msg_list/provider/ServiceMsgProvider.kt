/*
 * Binds an incoming service-side text message and copies it to the clipboard when the text is
 * tapped. convert shows the trimmed content with nick, time and avatar, and tags the bubble with
 * it. onChildClick is registered in init for the title view only. It copies the same trimmed
 * content and shows a copy toast.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.provider

import android.view.View
import com.blankj.utilcode.util.ClipboardUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMsgBean
import com.pelrovia.tukhaidang.sdk.core.element.ChatBubbleView
import com.pelrovia.tukhaidang.sdk.core.practical.ToastView
import com.pelrovia.tukhaidang.sdk.core.theory.adapter.ls.RecyclerViewHolder
import com.pelrovia.tukhaidang.sdk.core.theory.adapter.multi.basic.SupperItemProvider
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip

//对方：发出来的文本消息item provider

class ServiceMsgProvider : SupperItemProvider<OnLineMsgBean, RecyclerViewHolder>() {

    init {
        // Registers the text view as the sole click target for copying.
        addChildClickViewIds(R.id.mTitle)
    }

    override fun getItemViewType(): Int {
        return ServiceMsgBean.onItemType()
    }

    override fun getLayoutId(): Int {
        return R.layout.tuh_dang_july_provider_service_msg_bean
    }

    override fun convert(helper: RecyclerViewHolder?, item: OnLineMsgBean) {
        val mChatModel = item.mChatModel
        // The position is written back to the model, or 0 if there is no holder.
        mChatModel?.uiPos = helper?.layoutPosition ?: 0
        // A null model or content shows an empty string; e.g. " ok\n" displays as "ok".
        val content = (mChatModel?.content ?: "").trim()
        helper?.setText(R.id.mTitle, content)
                ?.setText(R.id.mServiceName, mChatModel?.serviceNick)
                ?.setText(R.id.mTime, mChatModel?.dateStr)
                ?.setImageNetUrl(R.id.mAvatar, mChatModel?.avatarImages ?: "")
        (helper?.getView(R.id.mBubbleLayout) as ChatBubbleView?)?.tag = "ServiceMsgProvider $content"
    }

    /**
     * The bubble is measured again with unspecified specs on every attach.
     */
    override fun onViewAttachedToWindow(holder: RecyclerViewHolder) {
        super.onViewAttachedToWindow(holder)
        (holder.getView(R.id.mBubbleLayout) as ChatBubbleView).measure(0, 0)
    }


    //======>点击复制
    override fun onChildClick(helper: BaseViewHolder, view: View, data: OnLineMsgBean, position: Int) {
        super.onChildClick(helper, view, data, position)
        when (view.id) {
            // The copied text is trimmed the same way as the displayed one, then a toast built
            // from a string resource confirms the copy.
            R.id.mTitle -> {
                val mChatModel = data.mChatModel
                //======>拷贝
                ClipboardUtils.copyText((mChatModel?.content ?: "").trim())
                //======>提示复制成功
                ToastView.toastInfo(TuhDangScrip.getContext(), TuhDangScrip.getContext().getString(R.string.tuh_dang_july_copy))
            }
        }
    }

}
