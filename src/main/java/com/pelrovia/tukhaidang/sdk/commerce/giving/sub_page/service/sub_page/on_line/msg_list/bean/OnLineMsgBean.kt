package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.bean

import com.google.gson.annotations.SerializedName
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.bean.ChatListBean
import com.pelrovia.tukhaidang.sdk.core.theory.adapter.multi.MultiElementItemEntity

/**
 * A chat row: the message and the row kind. itemType is a stored field, so the cached JSON can be
 * parsed back into the right subclass.
 */
open class OnLineMsgBean(
    @SerializedName("itemType") override val itemType: Int = 0,
    @SerializedName("mChatModel") val mChatModel: ChatListBean? = null,
) : MultiElementItemEntity {

    companion object {
        /**
         * The row for a message by sender and content type; null for a kind no row shows.
         */
        fun onCreate(model: ChatListBean): OnLineMsgBean? = if (model.isOnUserId) {
            when (model.contenttype) {
                "0" -> UserMsgBean(model)
                "1" -> UserMsgImgBean(model)
                "2" -> UserVideoBean(model)
                else -> null
            }
        } else {
            when (model.contenttype) {
                "0" -> ServiceMsgBean(model)
                "1" -> ServiceMsgImgBean(model)
                "2" -> ServiceMsgVideoBean(model)
                "3" -> ServiceMsgEmjBean(model)
                "4" -> ServiceMoreMsgBean(model)
                else -> null
            }
        }

        /**
         * One instance of each row kind.
         */
        fun modelList(): List<OnLineMsgBean> = listOf(
            UserMsgBean(), UserMsgImgBean(), UserVideoBean(),
            ServiceMsgBean(), ServiceMoreMsgBean(), ServiceMsgImgBean(), ServiceMsgVideoBean(), ServiceMsgEmjBean()
        )
    }
}
