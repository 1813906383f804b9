/*
 * Binds an incoming service-side image message and opens a full-height preview popup when the
 * image is tapped. convert loads the trimmed content as the image URL, together with nick, time
 * and avatar. onChildClick is reached only for the image id registered in init. It passes that
 * same trimmed URL to ImgPreviewPop, so the preview and the row load the same address.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.provider

import android.view.View
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMsgImgBean
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.pop.ImgPreviewPop
import com.pelrovia.tukhaidang.sdk.core.theory.adapter.ls.RecyclerViewHolder
import com.pelrovia.tukhaidang.sdk.core.theory.adapter.multi.basic.SupperItemProvider
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip

//对方：发出来的图片消息item provider

class ServiceMsgImgProvider : SupperItemProvider<OnLineMsgBean, RecyclerViewHolder>() {

    init {
        // mImg is the only clickable child, so other taps never reach onChildClick.
        addChildClickViewIds(R.id.mImg)
    }

    override fun getItemViewType(): Int {
        return ServiceMsgImgBean.onItemType()
    }

    override fun getLayoutId(): Int {
        return R.layout.tuh_dang_july_provider_service_img_msg_bean
    }

    override fun convert(helper: RecyclerViewHolder?, item: OnLineMsgBean) {
        val mChatModel = item.mChatModel
        // Saves the bound position on the model, defaulting to 0 when the holder is null.
        mChatModel?.uiPos = helper?.layoutPosition ?: 0
        helper?.setText(R.id.mServiceName, mChatModel?.serviceNick)
            ?.setText(R.id.mTime, mChatModel?.dateStr)
            ?.setImageNetUrlNor(R.id.mImg, (mChatModel?.content ?: "").trim())
            ?.setImageNetUrl(R.id.mAvatar, mChatModel?.avatarImages ?: "")
    }


    override fun onChildClick(helper: BaseViewHolder, view: View, data: OnLineMsgBean, position: Int) {
        super.onChildClick(helper, view, data, position)
        when (view.id) {
            R.id.mImg -> {
                // Taps repeated on the image inside the debounce window are ignored.
                if (DebouncingUtils.isValid(view)) {
                    // The width is capped at the fragment view's width or 70% of screen width. The
                    // height cap and the fixed popup height are both screen height minus 40dp,
                    // e.g. 2340 px minus 120 px at density 3 gives 2220 px.
                    val mChatModel = data.mChatModel
                    //======>显示弹框
                    XPopup.Builder(context).hasStatusBar(false).hasNavigationBar(false)
                            .maxWidth(((adapter?.attachFragment?.requireView()?.width) ?: (TuhDangScrip.onScreenWidth() * 0.7f).toInt()))
                            .maxHeight(TuhDangScrip.onScreenHeight() - SizeUtils.dp2px(40f))
                            .popupHeight(TuhDangScrip.onScreenHeight() - SizeUtils.dp2px(40f))
                            .asCustom(ImgPreviewPop(context).apply {
                                imgUrl = (mChatModel?.content ?: "").trim()
                            }).show()
                }
            }
        }
    }

}
