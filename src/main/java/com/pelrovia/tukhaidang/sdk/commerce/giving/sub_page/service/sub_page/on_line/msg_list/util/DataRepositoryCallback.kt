/*
 * Lets DataRepository read the UI's first, last and unread chats to build its requests and push
 * new messages and read states back.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.util

import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.bean.ChatListBean
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean

interface DataRepositoryCallback {
    val lastChat: ChatListBean?
    val firstChat: ChatListBean?
    val chatListUnRead: List<ChatListBean>?

    fun chatListLooper(ls:List<out OnLineMsgBean>)
    /**
     * Receives older messages from history, or an empty list when that request fails.
     */
    fun chatFormer(ls:List<out OnLineMsgBean>)
    fun chatList(ls:List<out OnLineMsgBean>)
    fun refreshReadList(map: MutableMap<String, String>)
}
