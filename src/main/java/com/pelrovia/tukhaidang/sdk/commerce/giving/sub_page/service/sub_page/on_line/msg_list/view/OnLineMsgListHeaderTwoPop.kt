/*
 * Holds the popup content for an expanded message: the full title and a grid of images loaded from
 * the network. setData fills the title and grid from the bean. The close text calls onClose, which
 * the owner sets; the header uses it to dismiss its popup window.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.bean.OnLineBean
import com.pelrovia.tukhaidang.sdk.core.element.xview.XGridLayout
import com.pelrovia.tukhaidang.sdk.core.element.xview.adapter.CommAdapter
import com.pelrovia.tukhaidang.sdk.core.element.xview.adapter.XQuickViewHolder
import com.pelrovia.tukhaidang.sdk.core.practical.ImgLoaderCallback
import com.pelrovia.tukhaidang.sdk.core.practical.inflate

class OnLineMsgListHeaderTwoPop @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {
    init {
        // Must run before the findViewById properties below, which Kotlin initializes in
        // declaration order.
        inflate(R.layout.tuh_dang_on_line_msg_list_header_two_pop, true)
    }

    private val closeText: TextView = findViewById(R.id.main_close_text)
    private val mExtraFra: View = findViewById(R.id.main_extraFra)
    private val mExtra: XGridLayout = findViewById(R.id.main_extra)

    private val mTitleTxt: TextView = findViewById(R.id.mTitleTxt)

    /**
     * Set by the owner. While it is null, the close text does nothing.
     */
    var onClose: (() -> Unit)? = null

    private val mExtraAdapter = object : CommAdapter<String>(context, R.layout.tuh_dang_on_line_msg_list_header_two_sub_pop) {
        override fun convert(holder: XQuickViewHolder?, item: String?, position: Int) {
            // A null item becomes an empty string and the URL is trimmed. Load success and failure
            // are only logged.
            holder?.setImgNet(R.id.mImag, (item ?: "").trim(), object : ImgLoaderCallback {
                override fun onSuccess() {
                    Log.d(TAG, "onSuccess: position$position")
                }

                override fun onError(e: Exception?) {
                    Log.d(TAG, "onError: ${e?.message}")
                }
            })
        }
    }

    init {
        mExtra.setAdapter(mExtraAdapter)
        // Lifts the item limit so every media item is shown.
        mExtra.setMaxItem(Int.MAX_VALUE)
        closeText.setOnClickListener {
            doClose()
        }
    }

    private fun doClose() {
        onClose?.invoke()
    }

    fun setData(info: OnLineBean?) {
        mTitleTxt.text = info?.content ?: ""

        val ls = info?.mediaLs() ?: listOf()
        mExtraAdapter.replaceAll(ls)

        // The frame is only ever hidden here; when there are media items it keeps whatever
        // visibility the layout gives it.
        if (ls.isEmpty()) {
            mExtraFra.visibility = View.GONE
        }
    }

    companion object {
        private const val TAG = "OnLineMsgListHeaderTwoP"
    }
}
