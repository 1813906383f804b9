/*
 * Binds an incoming service-side message that carries details, showing title, sender nick, time,
 * description and avatar, and opens a details popup when the bubble or the pop text is tapped. The
 * adapter routes items of ServiceMoreMsgBean's type here through getItemViewType, inflates
 * getLayoutId, then calls convert on each bind. onChildClick fires only for the two view ids
 * registered in init. The popup receives the bound message's questionId and is sized to the host
 * fragment's view when one is reachable.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.provider

import android.util.Log
import android.view.View
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMoreMsgBean
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.pop.ServiceMoreMsgPop
import com.pelrovia.tukhaidang.sdk.core.element.ChatBubbleView
import com.pelrovia.tukhaidang.sdk.core.theory.adapter.ls.RecyclerViewHolder
import com.pelrovia.tukhaidang.sdk.core.theory.adapter.multi.basic.SupperItemProvider
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip

//对方：发出来的带详情的消息item provider

class ServiceMoreMsgProvider : SupperItemProvider<OnLineMsgBean, RecyclerViewHolder>() {

    init {
        // Only views registered here reach onChildClick, so removing an id disables its tap.
        addChildClickViewIds(R.id.mPopTv, R.id.mBubbleLayout)
    }

    override fun getItemViewType(): Int {
        return ServiceMoreMsgBean.onItemType()
    }

    override fun getLayoutId(): Int {
        return R.layout.tuh_dang_july_provider_service_more_msg_bean
    }

    override fun convert(helper: RecyclerViewHolder?, item: OnLineMsgBean) {
        val mChatModel = item.mChatModel
        // Records the row's current layout position on the chat model, falling back to 0 when
        // there is no holder.
        mChatModel?.uiPos = helper?.layoutPosition ?: 0
        // 标题为空时用内容代替
        val title = if (mChatModel != null && mChatModel.title != null && mChatModel.title.isEmpty()) {
            mChatModel.content.trim()
        } else {
            mChatModel?.title
        }
        // The bubble's tag becomes TAG plus the title, so a null title gives a tag ending in
        // "null".
        helper?.setText(R.id.mTitle, title)
            ?.setText(R.id.mServiceName, mChatModel?.serviceNick)
            ?.setText(R.id.mTime, mChatModel?.dateStr)
            ?.setText(R.id.mDes, mChatModel?.description)
            ?.setImageNetUrl(R.id.mAvatar, mChatModel?.avatarImages ?: "")
        (helper?.getView(R.id.mBubbleLayout) as ChatBubbleView?)?.tag = "$TAG $title"
    }


    /**
     * Each time the row is attached, the bubble is measured again with unspecified size specs (0,
     * 0).
     */
    override fun onViewAttachedToWindow(holder: RecyclerViewHolder) {
        super.onViewAttachedToWindow(holder)
        (holder.getView(R.id.mBubbleLayout) as ChatBubbleView).measure(0, 0)
    }


    override fun onChildClick(helper: BaseViewHolder, view: View, data: OnLineMsgBean, position: Int) {
        super.onChildClick(helper, view, data, position)
        when (view.id) {
            R.id.mBubbleLayout,
            R.id.mPopTv -> {
                Log.d(TAG, "onChildClick: ")
                // Repeated taps on the same view within the debounce window are dropped.
                if (DebouncingUtils.isValid(view)) {
                    // The width cap is the host fragment view's width, else 70% of the screen
                    // (1080 px gives 756). The height cap is the fragment view's height, else the
                    // screen height, minus 42dp.
                    val mChatModel = data.mChatModel
                    //======>显示弹框
                    XPopup.Builder(context).hasStatusBar(false).hasNavigationBar(false)
                            .maxWidth(((adapter?.attachFragment?.requireView()?.width) ?: (TuhDangScrip.onScreenWidth() * 0.7f).toInt()))
                            .maxHeight(((adapter?.attachFragment?.requireView()?.height) ?: TuhDangScrip.onScreenHeight()) - SizeUtils.dp2px(42f))
                            .asCustom(ServiceMoreMsgPop(context).apply {
                                // A missing model or questionId passes an empty string to the
                                // popup.
                                questionId = mChatModel?.questionId ?: ""
                            }).show()
                }
            }
        }
    }


    companion object {
        private const val TAG = "ServiceMoreMsgProvider"
    }

}
