/*
 * Shows a header for an online message list: a waiting or queue text, a title whose line count is
 * tracked, and a grid of numbered labels, one per media item. upData fills the view and records
 * the bean, whether there are any media items (picEmpty) and the title's line count
 * (textViewLines). Together these decide whether the open text is shown and whether a tap does
 * anything. Tapping the open text or the content frame opens a popup over the content frame with
 * the full message. onFixed restyles the header, and upDataState swaps visibility with another
 * header instance.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.blankj.utilcode.util.SizeUtils
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.bean.OnLineBean
import com.pelrovia.tukhaidang.sdk.core.element.xview.XGridLayout
import com.pelrovia.tukhaidang.sdk.core.element.xview.adapter.CommAdapter
import com.pelrovia.tukhaidang.sdk.core.element.xview.adapter.XQuickViewHolder
import com.pelrovia.tukhaidang.sdk.core.practical.inflate
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip

class OnLineMsgListHeaderTwo @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {
    /**
     * This block must stay above the findViewById properties, because Kotlin runs init blocks and
     * property initializers in declaration order, and the views only exist once the layout is
     * inflated.
     */
    init {
        inflate(R.layout.tuh_dang_on_line_msg_list_header_two, true)
    }

    private val headerRoot: View = findViewById(R.id.headerRoot)
    private val mContentFra: View = findViewById(R.id.mContentFra)
    private val mWaitingTxt: TextView = findViewById(R.id.mWaitingTxt)

    private val openText: TextView = findViewById(R.id.main_open_text)
    private val mExtraFra: View = findViewById(R.id.main_extraFra)
    private val mExtra: XGridLayout = findViewById(R.id.main_extra)

    private val mTitleTxt: LineTextView = findViewById(R.id.mTitleTxt)

    private var info: OnLineBean? = null

    private val mExtraAdapter = object : CommAdapter<String>(context, R.layout.tuh_dang_on_line_msg_list_header_two_sub) {
        override fun convert(holder: XQuickViewHolder?, item: String?, position: Int) {
            // The label ignores the item's value and formats the string resource with a 1-based
            // index, so position 0 shows "1".
            holder?.setText(R.id.text, TuhDangScrip.getContext().getString(R.string.tuh_dang_july_extra_file, (position + 1).toString()))
        }
    }

    private var picEmpty = false
    /**
     * Starts at 1, so until the title reports a line count, a message with no media counts as one
     * line and the open text stays hidden.
     */
    private var textViewLines = 1

    init {
        // Reapplies the same rule as upData each time the title reports a line count: open is
        // hidden only when there are no media items and the title fits on one line.
        mTitleTxt.setLineCountChange { lineCount ->
            textViewLines = lineCount
            //无图且没有超出一行的话隐藏open
            if (picEmpty && lineCount <= 1) {
                openText.visibility = View.GONE
            } else {
                openText.visibility = View.VISIBLE
            }
        }

        mExtra.setAdapter(mExtraAdapter)
        openText.setOnClickListener {
            doOpen()
        }

        mContentFra.setOnClickListener {
            doOpen()
        }
    }

    private fun doOpen() {
        // Matches the visibility rule, so tapping the content frame does nothing when the open
        // text is hidden.
        if (picEmpty && textViewLines <= 1) {
            return
        }
        showPop()
    }

    private fun showPop() {
        val popView = OnLineMsgListHeaderTwoPop(context).apply {
            setData(info)
        }
        // The popup is as wide as the content frame and as tall as its content needs.
        val popupWindow = PopupWindow(popView, mContentFra.width, ViewGroup.LayoutParams.WRAP_CONTENT)
        popView.onClose = {
            popupWindow.dismiss()
        }
        popupWindow.isOutsideTouchable = true
        popupWindow.isTouchable = true
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // A window animation style: it fades in and out, as a toast does.
        popupWindow.animationStyle = android.R.style.Animation_Toast
        // showAsDropDown places the popup below the anchor, so the y offset of minus the frame's
        // height moves its top up to the frame's top and it covers the frame.
        popupWindow.showAsDropDown(mContentFra, 0, -mContentFra.height, Gravity.TOP)
    }

    fun contentFraHeight(): Int {
        return mContentFra.height
    }

    /**
     * Hides the waiting text, sets a black background and adds 16dp left and right padding with no
     * top or bottom padding.
     */
    fun onFixed() {
        mWaitingTxt.visibility = View.GONE
        headerRoot.setBackgroundResource(R.color.tuh_dang_black)
        val dp16 = SizeUtils.dp2px(16f)
        headerRoot.setPadding(dp16, 0, dp16, 0)
    }

    fun upData(info: OnLineBean?) {
        this.info = info
        // The waiting text is hidden only here; when info is null or still waiting, its visibility
        // is left as it was.
        if (info != null && !info.onWaiting()) {
            mWaitingTxt.visibility = View.GONE
        }
        mWaitingTxt.text = info?.queueContent ?: ""
        mTitleTxt.text = info?.content ?: ""

        val ls = info?.mediaLs() ?: listOf()
        mExtraAdapter.replaceAll(ls)
        // Limits the grid to exactly the number of media items.
        mExtra.setMaxItem(ls.size)

        picEmpty = ls.isEmpty()
        if (picEmpty) {
            mExtraFra.visibility = View.GONE
        } else {
            mExtraFra.visibility = View.VISIBLE
        }

        if (picEmpty && textViewLines <= 1) {
            openText.visibility = View.GONE
        } else {
            openText.visibility = View.VISIBLE
        }
    }

    fun upDataState(mHeaderTarget: OnLineMsgListHeaderTwo?) {
        // Returns early only when the target is already hidden and this view is visible. With a
        // null target the check fails, so this view is still made visible.
        if (mHeaderTarget?.visibility == INVISIBLE || mHeaderTarget?.visibility == GONE) {
            if (visibility == VISIBLE) {
                return
            }
        }
        mHeaderTarget?.visibility = View.INVISIBLE
        visibility = View.VISIBLE
    }
}
