package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.charge.bean

/**
 * Value of the status column: the server's code and the text shown for it.
 */
data class StoreExChangeOrderStatus(val code: Int, val text: String) {

    override fun toString(): String = text

    companion object {
        const val WAITING = 0
        const val DONE = 1
        const val REFUSED = 2
    }
}
