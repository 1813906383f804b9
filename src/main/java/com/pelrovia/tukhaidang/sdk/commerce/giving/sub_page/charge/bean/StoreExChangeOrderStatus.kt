package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.charge.bean

/**
 * Value of the status column: the server's state code and the text shown for it.
 */
data class StoreExChangeOrderStatus(val code: Int, val text: String) {

    override fun toString(): String = text

    companion object {
        const val WAITING = 0
        const val HANDLING = 1
        const val DONE = 2
    }
}
