/*
 * Notified after chat info or a poll succeeds, or on error.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.util

interface ServiceWorkOrderChatInfo {
    fun onSuccess()
    fun onError(msg: String)

}
