package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page

import android.view.View

/**
 * Every page in GivingFragment must implement this, or the cast there fails. pageId() is matched
 * against the configuration ids and the requested page index.
 */
interface GivingPageIdeal {

    fun pageId(): Int
    fun icon(): Int
    fun title(): Int

    fun onRootView(): View

    fun onPageSupportVisible() {}
    fun onPageSupportInvisible() {}

    fun animateDuration(): Long = 500

    fun isPageOpened(): Boolean = false

    /** Hides the root view while the page is opened, shows it otherwise. */
    fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        onRootView().alpha = if (mOpenedStatus) 0f else 1f
    }

}
