/*
 * Row for the user's message of content type 1; the companion's view type 2 goes to the base
 * constructor as itemType.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.bean

import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.bean.ChatListBean

/**
 * The user's image.
 */
class UserMsgImgBean(mChatModel: ChatListBean? = null) : OnLineMsgBean(onItemType(), mChatModel) {
    companion object {
        fun onItemType(): Int = 2
    }
}
