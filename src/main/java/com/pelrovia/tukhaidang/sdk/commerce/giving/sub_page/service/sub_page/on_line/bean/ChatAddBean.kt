package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.bean

/**
 * A message just stored by /kkservingWoOrChAdd.
 */
class ChatAddBean : ChatListBean()
