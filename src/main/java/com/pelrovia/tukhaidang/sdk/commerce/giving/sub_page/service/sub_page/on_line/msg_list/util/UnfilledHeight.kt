/*
 * Single-method listener that receives a new unfilled height value.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.util

interface UnfilledHeight {
    fun setUnfilledHeight(newUnfilledHeight: Int)

}
