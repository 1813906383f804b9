/*
 * Shows a centered popup, 60% of the screen in each direction, that loads a contact list from
 * "/kknewsconfiguration" and shows it in a grid under an info line. onCreate attaches the adapter
 * to the grid, points the loading layout's retry at getInfo and sends the first request. The
 * response callback fills the adapter and the info text, then shows the content, or shows the
 * error view with the failure message. Each grid item has a copy control that puts its description
 * on the clipboard, and dismissal ends by calling hideSysUI on the context.
 */
package com.pelrovia.tukhaidang.sdk.commerce.logging.view_panel

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ClipboardUtils
import com.lxj.xpopup.core.CenterPopupView
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.core.element.loading_layout.LoadingLayout
import com.pelrovia.tukhaidang.sdk.core.element.xview.XGridLayout
import com.pelrovia.tukhaidang.sdk.core.element.xview.adapter.CommAdapter
import com.pelrovia.tukhaidang.sdk.core.element.xview.adapter.XQuickViewHolder
import com.pelrovia.tukhaidang.sdk.core.practical.JssSpannableString
import com.pelrovia.tukhaidang.sdk.core.practical.ToastView
import com.pelrovia.tukhaidang.sdk.core.practical.hideSysUI
import com.pelrovia.tukhaidang.sdk.core.practical.http.DataModel
import com.pelrovia.tukhaidang.sdk.core.practical.http.HttpUtils
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip

/** 联系客服 */
@SuppressLint("ViewConstructor")
class ContactSeverPop(context: Context) : CenterPopupView(context), View.OnClickListener {

    /**
     * Screen size is read once at construction, so the 60% bounds below keep these values for the
     * popup's lifetime.
     */
    private val mScreenWidth = TuhDangScrip.onScreenWidth()
    private val mScreenHeight = TuhDangScrip.onScreenHeight()

    private var mXGridLayout: XGridLayout? = null
    private var mAdapter: CommAdapter<ContactSeverBean>? = null
    private var mLoadingLayout: LoadingLayout? = null

    private var mInfo: TextView? = null

    /**
     * Width cap and fixed width both use 60% of screen width, e.g. 1920 px gives 1152 px; the
     * height uses 60% of screen height.
     */
    override fun getMaxWidth(): Int {
        return (mScreenWidth * 0.6f).toInt()
    }

    override fun getPopupHeight(): Int {
        return (mScreenHeight * 0.6f).toInt()
    }

    override fun getPopupWidth(): Int {
        return (mScreenWidth * 0.6f).toInt()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.tuh_dang_login_contact_sever_pop
    }

    override fun onCreate() {
        super.onCreate()

        mXGridLayout = findViewById(R.id.mXGridLayout)
        mLoadingLayout = findViewById(R.id.mLoadingLayout)
        mInfo = findViewById(R.id.mInfo)

        // The anonymous adapter sends each row's binding to onConvert, which can reach the popup's
        // context for the toast.
        val adapter = object : CommAdapter<ContactSeverBean>(context, R.layout.tuh_dang_login_contact_sever_item_pop) {
            override fun convert(holder: XQuickViewHolder?, item: ContactSeverBean?, position: Int) {
                onConvert(holder, item, position)
            }
        }
        mAdapter = adapter

        mXGridLayout?.setAdapter(adapter)

        // Retry calls the same getInfo, which shows the loading state again before it re-sends the
        // request.
        mLoadingLayout?.setMRetryListener {
            getInfo()
        }
        getInfo()

        for (id in intArrayOf(R.id.onDismiss, R.id.play_page_back)) {
            findViewById<View>(id)?.setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.play_page_back, R.id.onDismiss -> {
                dismiss()
            }
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        context.hideSysUI()
    }

    /**
     * Both callbacks use safe calls, so a null result runs neither branch and the loading view
     * stays up.
     */
    private fun getInfo() {
        mLoadingLayout?.showLoading()

        HttpUtils.newInstance().onUrl("/kknewsconfiguration")
            .post(context, DataModel<ContactSeverBeanWrapper>(ContactSeverBeanWrapper::class.java)) { result ->
                result?.onSuccess {
                    fillData(it.dataS)
                    mLoadingLayout?.showContent()
                }
                result?.onFailure {
                    // A null error message becomes empty text, and the error view is still shown.
                    mLoadingLayout?.setErrorText(it.message ?: "")
                    mLoadingLayout?.showError()
                }
            }
    }

    @SuppressLint("SetTextI18n")
    private fun fillData(mWrapper: ContactSeverBeanWrapper?) {
        // A null wrapper or list clears the grid by replacing its items with an empty list.
        mAdapter?.replaceAll(mWrapper?.list ?: emptyList())

        // The max item count follows the list size; a null list gives 1 and an empty list gives 0.
        mXGridLayout?.setMaxItem(mWrapper?.list?.size ?: 1)

        // The prefix up to and including the first colon is colored, with ASCII ':' checked before
        // full-width '：'. E.g. "Tel: 12345" gives the prefix "Tel:"; content with no colon is set
        // as plain text.
        var infoStr = mWrapper?.content ?: ""
        if (infoStr.indexOf(":") != -1) {
            infoStr = infoStr.substring(0, infoStr.indexOf(":") + 1)
            mInfo?.text = JssSpannableString(TuhDangScrip.getContext(), mWrapper?.content ?: "")
                .first(infoStr)
                .textColor(R.color.tuh_dang_cs_line)
        } else if (infoStr.indexOf("：") != -1) {
            infoStr = infoStr.substring(0, infoStr.indexOf("：") + 1)
            mInfo?.text = JssSpannableString(TuhDangScrip.getContext(), mWrapper?.content ?: "")
                .first(infoStr)
                .textColor(R.color.tuh_dang_cs_line)
        } else {
            mInfo?.text = mWrapper?.content ?: ""
        }
    }

    /**
     * Null fields fall back to empty strings, so a null item still binds a row with an empty icon
     * URL and title, and its copy control copies "".
     */
    private fun onConvert(holder: XQuickViewHolder?, item: ContactSeverBean?, position: Int) {
        holder?.setImgNet(R.id.mIcon, item?.images ?: "")
            ?.setText(R.id.mTitle, onDescription(item?.description ?: ""))
            ?.setOnClickListener(R.id.mCopy) {
                ClipboardUtils.copyText(item?.description ?: "")
                ToastView.toastInfo(context, TuhDangScrip.getContext().getString(R.string.tuh_dang_july_copy))
            }
    }

    /**
     * Returns its input unchanged, so the shown title and the copied text are the same string.
     */
    private fun onDescription(src: String): String {
        return src
    }
}
