/*
 * Shows a customer-service list page with one server request, and routes taps on its rows and
 * header banners. onNetRequest posts to one of two endpoints, depending on whether the user is
 * logged out. It feeds the row list to the base list and hands the same response to a
 * ServiceFragmentHeader created in addHeaderAndFooterInList. Tapping a row with a message badge
 * stores its position in mFreshPos. The badge is then cleared the next time the page becomes
 * visible or resumes. onResize sizes the header view to the largest banner image, found by
 * measuring each image URL in turn.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.Size
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.GivingPageIdeal
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.issue.IssueFragmentTheoretic
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.my_issue_history.MyHistoryFragment
import com.pelrovia.tukhaidang.sdk.commerce.web.WebViewActivity
import com.pelrovia.tukhaidang.sdk.core.practical.ToastView
import com.pelrovia.tukhaidang.sdk.core.practical.computerImgSize
import com.pelrovia.tukhaidang.sdk.core.practical.http.DataModel
import com.pelrovia.tukhaidang.sdk.core.practical.http.HttpUtils
import com.pelrovia.tukhaidang.sdk.core.theory.adapter.ls.RecyclerViewHolder
import com.pelrovia.tukhaidang.sdk.core.theory.ui.fragment.SoleListFragment
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip
import com.pelrovia.tukhaidang.sdk.practical.JumpToThirdApp
import kotlin.math.max

class ServiceV2FragmentTheoretic : SoleListFragment<GiftFloatServiceItemList>(), GivingPageIdeal {

    private var mHeader: ServiceFragmentHeader? = null
    override fun icon(): Int = R.drawable.tuh_dang_gift_floating_service

    override fun title(): Int = R.string.tuh_dang_gift_floating_service

    override fun pageId(): Int = 2

    /**
     * These base-class flags are set in onCreate, before the view is built: load-more and
     * always-refresh are turned off.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableLoadMore = false
        alwaysRefresh = false
        mSuperBackPressedSupport = false
    }

    override fun onRootView(): View = requireView()

    /**
     * Both this and onResume call onFreshPos. Because onFreshPos resets mFreshPos to -1 after use,
     * whichever runs second does nothing.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        onPageSupportVisible()
        onFreshPos()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        onPageSupportInvisible()
    }

    /**
     * 页面是否处于打开状态
     */
    private var onViewOpened = true
    /**
     * Starts true and changes only through onPageOpenedStatus.
     */
    override fun isPageOpened(): Boolean = onViewOpened
    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        onViewOpened = mOpenedStatus
    }

    /**
     * Measures the URLs one after another and keeps the largest width and largest height
     * separately, so the two may come from different images. For example, 300x100 and 200x150 give
     * Size(300,150), and a view 600 px wide then gets height 600*150/300 = 300.
     */
    private fun onResize(view: View, mls: List<String>) {
        fun onReSizeBanner(index: Int, mSize: Size, mSizeCall: (Size) -> Unit) {
            // This ends the recursion and reports the size gathered so far. An empty list reports
            // Size(0,0), which the caller below ignores.
            if (mls.isEmpty() || index >= mls.size || index < 0) {
                mSizeCall.invoke(mSize)
            } else {
                // The next image is requested only inside this callback, so measurements run in
                // sequence. If a callback never fires, the final size callback is never reached
                // either.
                TuhDangScrip.getContext().computerImgSize(mls[index]) {
                    onReSizeBanner(
                        index + 1,
                        Size(
                            /* width = */ max(it.width, mSize.width),
                            /* height = */ max(it.height, mSize.height)
                        ),
                        mSizeCall
                    )
                }
            }
        }
        onReSizeBanner(0, Size(0, 0)) { mSize ->
            if (mSize.height <= 0 && mSize.width <= 0) {
                return@onReSizeBanner//如果什么都获取不到！
            }
            // The view's own width is read once forceGetViewSize calls back.
            SizeUtils.forceGetViewSize(view) {
                val width = view.width
                val par = view.layoutParams
                // The multiplication comes before the division so integer truncation happens once.
                // max(..., 1) keeps the division defined when the largest width is 0 but the
                // height is not.
                par.height = width * mSize.height / max(mSize.width, 1)
                view.layoutParams = par
            }
        }
    }

    private fun onHeader(response: GiftFloatServiceList?) {
        // The resize hook is set before upData, so the header can call it while it binds this
        // response.
        mHeader?.onResize = { v, ls ->
            Log.d(TAG, "onResize: ")
            onResize(v, ls)
        }
        // The lambda passes a ServiceBannerModel from the header to handleBanner. While mHeader is
        // still null, neither this call nor the hook above does anything.
        mHeader?.upData(response) {
            handleBanner(it)
        }
    }

    companion object {
        /**
         * Arguments are an empty Bundle; no values are read from it in this class.
         */
        fun newInstance(): ServiceV2FragmentTheoretic {
            val args = Bundle()
            val fragment = ServiceV2FragmentTheoretic()
            fragment.arguments = args
            return fragment
        }

        private const val TAG = "ServiceV2Fragment"
    }

    override fun onNetRequest() {
        // The endpoint depends on the logout state reported by TuhDangScrip.userEvent().
        val url = if (TuhDangScrip.userEvent().isLogOut) "/serviceMainListNew" else "/kkservingMainList"
        HttpUtils.newInstance()
            .onUrl(url)
            .post(_mActivity, DataModel(GiftFloatServiceList::class.java)) { result ->
                result?.onSuccess {
                    // The list is loaded before the header is bound. A null dataS passes null to
                    // both calls.
                    loadListData(it.dataS?.list)
                    onHeader(it.dataS)
                }
                result?.onFailure {
                    // A failure with no message shows an empty error text.
                    mLoading?.setErrorText(it.message ?: "")
                    mLoading?.showError()
                }
            }
    }

    override fun getItemLayout(): Int = R.layout.tuh_dang_service_fragment_list_item

    /**
     * The read icon is shown only while item.isOnMessage() is true. That is the same check
     * onItemClick uses to remember the row.
     */
    override fun convertItem(holder: RecyclerViewHolder?, item: GiftFloatServiceItemList) {
        holder
            ?.setText(R.id.mTitle, item.name)
            ?.setText(R.id.mTitleEx, item.description)
            ?.setImageNetUrl(R.id.mLeftIcon, item.images)
            ?.setViewVisible(R.id.mReadIcon, item.isOnMessage())
    }

    /**
     * After destruction the base class's init and loaded flags are cleared.
     */
    override fun onDestroy() {
        super.onDestroy()
        setInitView(false)
        setLoaded(false)
    }

    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        // The header is kept in mHeader so onHeader can bind every later response to it.
        val header = ServiceFragmentHeader(_mActivity)
        mHeader = header
        mAdapter?.addHeaderView(header)
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        // The fixed header layout is added before mTitle is looked up, and the title text comes
        // from the same resource as title().
        addFixedHeader(R.layout.tuh_dang_service_fragment_fixed_header)
        val mTitle = view.findViewById<TextView>(R.id.mTitle)
        mTitle?.setText(title())
    }

    override fun onResume() {
        super.onResume()
        onFreshPos()
    }

    /**
     * -1 means no row is waiting for its badge to be reset. Otherwise it holds a data index that
     * does not count header views.
     */
    private var mFreshPos = -1

    /**
     * 重置已点击条目的消息提示并刷新该条目
     */
    private fun onFreshPos() {
        if (mFreshPos != -1) {
            val item = mAdapter?.getItem(mFreshPos)
            item?.resetMessage()
            // The adapter's positions include header views, so the header count is added. For
            // example, data index 2 with one header notifies position 3.
            mAdapter?.notifyItemChanged(mFreshPos + (mAdapter?.headerLayoutCount ?: 0))
            mFreshPos = -1
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        Log.d(TAG, "onItemClick: position $position")
        // The position is stored as given and only offset by the header count later, in
        // onFreshPos.
        val item = mAdapter?.getItem(position)
        if (item?.isOnMessage() == true) {
            mFreshPos = position
        }
        when (item?.id) {
            GiftFloatServiceItemList.ON_LINE_ID->{//我的问题
                // Each row id has its own debounce key. A second tap on the same row within 2000
                // ms does not start another page.
                if (DebouncingUtils.isValid("ServiceV2Fragment-${item.id}", 2000)) {
                    start(MyHistoryFragment.newInstance(item.name))
                }
            }
            GiftFloatServiceItemList.ISSUE_ID->{//意见反馈
                if (DebouncingUtils.isValid("ServiceV2Fragment-${item.id}", 2000)) {
                    start(IssueFragmentTheoretic.newInstance(item.name))
                }
            }
            GiftFloatServiceItemList.Line_ID->{
                // The description is copied before the popup opens. When the popup closes, the
                // Line jump runs only if the popup's onIntent is true. An exception from the jump
                // is printed instead of escaping the dismiss callback.
                val mCopy = ServiceCopyPop(_mActivity)
                mCopy.mTitle = item.name
                ClipboardUtils.copyText(item.description)
                XPopup.Builder(_mActivity)
                    .hasStatusBar(false)
                    .hasNavigationBar(false)
                    .setPopupCallback(object : SimpleCallback() {
                        override fun onDismiss(popupView: BasePopupView?) {
                            super.onDismiss(popupView)
                            if (mCopy.onIntent) {
                                try {//防止各种崩溃
                                    JumpToThirdApp.onJumpToLineAdd( item.description)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }).asCustom(mCopy).show()
            }
            GiftFloatServiceItemList.Email_ID->{
                // Email rows only copy the description and show the copied toast.
                ClipboardUtils.copyText(item.description)
                ToastView.toastInfo(
                    TuhDangScrip.getContext(),
                    TuhDangScrip.getContext().getString(R.string.tuh_dang_july_copy)
                )
            }
            GiftFloatServiceItemList.WE_CHAT_ID->{
                // This works like the Line branch, but the jump on dismiss targets WeChat.
                val mCopy = ServiceCopyPop(_mActivity)
                mCopy.mTitle = item.name
                ClipboardUtils.copyText(item.description)
                XPopup.Builder(_mActivity)
                    .hasStatusBar(false)
                    .hasNavigationBar(false)
                    .setPopupCallback(object : SimpleCallback() {
                        override fun onDismiss(popupView: BasePopupView?) {
                            super.onDismiss(popupView)
                            if (mCopy.onIntent) {
                                try {//防止各种崩溃
                                    JumpToThirdApp.onJumpToWechatAdd( item.description)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }).asCustom(mCopy).show()
            }
            else -> {
                // This branch covers any other id and also a null item, whose missing description
                // is copied as an empty string.
                ClipboardUtils.copyText(item?.description ?: "")
                ToastView.toastInfo(
                    TuhDangScrip.getContext(),
                    TuhDangScrip.getContext().getString(R.string.tuh_dang_july_copy)
                )
            }
        }
    }

    private fun handleBanner(item: ServiceBannerModel?) {
        // A null item or any other type does nothing. Both branches build the URL from item.url
        // plus the parameters from item.toMap() and log it.
        when (item?.type) {
            ServiceBannerModel.web -> {
                val webUrl = HttpUtils.newInstance().onUrl(item.url).addParams(item.toMap()).webPath()
                LogUtils.dTag("ServiceV2Fragment", webUrl)
                val uri: Uri = Uri.parse(webUrl)
                val intent: Intent = Intent(Intent.ACTION_VIEW, uri)
                // The external view intent is started only if some activity can handle it.
                // Otherwise a retry hint toast is shown.
                if (intent.resolveActivity(requireContext().packageManager) != null) {
                    requireContext().startActivity(intent)
                } else {
                    ToastView.toastInfo(
                        TuhDangScrip.getContext(),
                        TuhDangScrip.getContext().getString(R.string.tuh_dang_str_url_error_and_retry_hint)
                    )
                }
            }
            ServiceBannerModel.web_view -> {
                val webUrl = HttpUtils.newInstance().onUrl(item.url).addParams(item.toMap()).webPath()
                LogUtils.dTag("ServiceV2Fragment", webUrl)
                // Opens the URL inside the app's WebViewActivity, with the app name passed as the
                // title.
                WebViewActivity.entry(requireContext(), AppUtils.getAppName(), "", webUrl)
            }
        }
    }
}
