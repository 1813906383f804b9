/*
 * Row for a service message of content type 0; the companion's view type 4 goes to the base
 * constructor as itemType.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.bean

import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.bean.ChatListBean

/**
 * The service's text message.
 */
class ServiceMsgBean(mChatModel: ChatListBean? = null) : OnLineMsgBean(onItemType(), mChatModel) {
    companion object {
        fun onItemType(): Int = 4
    }
}
