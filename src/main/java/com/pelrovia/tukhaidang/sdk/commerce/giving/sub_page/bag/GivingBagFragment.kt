/*
 * Shows the gift-bag page as a single list. It posts to "/kkgiftcode" and fills the list with the
 * returned gifts. Only after that succeeds does it post to "/kkgameBanner" to fill the banner
 * header. That header is created in addHeaderAndFooterInList and kept in mHeader, so the banner
 * callbacks reach it through that field. Banner images are measured one after another so the
 * header frame takes the largest image proportions, and taps open either a GivingPop for a gift or
 * a banner link chosen by its type.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.bag

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.Size
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.lxj.xpopup.XPopup
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.GivingPageIdeal
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.bag.bean.GivingEntity
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.bag.bean.GivingEntity.GiftBagPackage
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.bag.bean.PresentPackBannerBean
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.bag.bean.PresentPackBannerBeanLs
import com.pelrovia.tukhaidang.sdk.commerce.web.WebViewActivity
import com.pelrovia.tukhaidang.sdk.core.element.loading_layout.LoadingLayout
import com.pelrovia.tukhaidang.sdk.core.practical.ToastView
import com.pelrovia.tukhaidang.sdk.core.practical.computerImgSize
import com.pelrovia.tukhaidang.sdk.core.practical.goneAlphaAnimation
import com.pelrovia.tukhaidang.sdk.core.practical.visibleAlphaAnimation
import com.pelrovia.tukhaidang.sdk.core.practical.http.DataModel
import com.pelrovia.tukhaidang.sdk.core.practical.http.HttpUtils
import com.pelrovia.tukhaidang.sdk.core.theory.adapter.ls.RecyclerViewHolder
import com.pelrovia.tukhaidang.sdk.core.theory.ui.fragment.SoleListFragment
import com.pelrovia.tukhaidang.sdk.extra.analytics.AnalyticsEventUtil
import com.pelrovia.tukhaidang.sdk.flyer.cracker.WindowBabysitters
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip

import kotlin.math.max

class GivingBagFragment : SoleListFragment<GiftBagPackage>(), GivingPageIdeal,
    OnItemChildClickListener {

    /**
     * Value returned by isPageOpened. It starts true and changes only through onPageOpenedStatus.
     */
    private var onViewOpened = true

    /**
     * Set in addHeaderAndFooterInList and null before that. The safe calls in the banner callbacks
     * do nothing while it is unset.
     */
    private var mHeader: GivingHeaderView? = null

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)

        // The fixed header layout is added before the title and broadcast text views are looked up
        // from the root view.
        addFixedHeader(R.layout.tuh_dang_gift_bag_v2_fragment_fixed_header)

        val mTitle = view.findViewById<TextView>(R.id.mTitle)
        mTitle?.setText(title())

        (mRecyclerView?.itemAnimator as DefaultItemAnimator).let {
            it.supportsChangeAnimations = false
        }

        val gameBackground = TuhDangScrip.getConfigurator().gameBackground
        val mGiftBagBroadHorn = view.findViewById<TextView>(R.id.mGiftBagBroadHorn)
        // The broadcast line is hidden when the configurator's gamePackageDes is null or empty.
        // Otherwise it shows that text with a fade-in.
        if (gameBackground?.gamePackageDes.isNullOrEmpty()) {
            mGiftBagBroadHorn.goneAlphaAnimation()
        } else {
            mGiftBagBroadHorn?.text = gameBackground?.gamePackageDes
            mGiftBagBroadHorn.visibleAlphaAnimation()
        }

        // Only the cs_gb_item_get view in each row reports child clicks, and onItemChildClick
        // handles them.
        mAdapter?.addChildClickViewIds(R.id.cs_gb_item_get)
        mAdapter?.setOnItemChildClickListener(this)

        mAdapter?.run {
            // headerWithEmptyEnable keeps the banner header visible while the empty view is shown.
            headerWithEmptyEnable = true
            animationEnable = false
        }
    }

    override fun icon(): Int {
        return R.drawable.tuh_dang_gift_floating_gift_bag
    }

    //标题
    override fun title(): Int {
        return R.string.tuh_dang_gift_floating_gift_bag
    }

    /**
     * Puts the no-gift-bag text on the LoadingLayout inside the list empty view and switches that
     * layout to its empty state.
     */
    override fun preEmptyView() {
        val mStateLayout = listEmptyView?.findViewById<LoadingLayout>(R.id.mStateLayout)
        mStateLayout?.setMEmptyText(TuhDangScrip.getContext().getString(R.string.tuh_dang_str_not_gift_bag))
        mStateLayout?.showEmpty()
    }

    /**
     * Every row shows the same local icon. Only the title and info text come from the item.
     */
    override fun convertItem(holder: RecyclerViewHolder?, item: GiftBagPackage) {
        holder?.setText(R.id.cs_gb_item_title, item.name)
            ?.setText(R.id.cs_gb_item_info, item.info)
            ?.setImageResource(R.id.cs_gb_item_icon, R.mipmap.tuh_dang_july_gift_icon)
    }

    override fun getItemLayout(): Int {
        return R.layout.tuh_dang_gift_bag_fragment_list_item
    }

    override fun pageId(): Int {
        return 1
    }

    override fun onRootView(): View {
        return requireView()
    }

    override fun onNetRequest() {
        HttpUtils.newInstance().onUrl("/kkgiftcode").post<GivingEntity>(
            _mActivity,
            DataModel(GivingEntity::class.java)
        ) {
            // A null gift list is loaded as an empty list. The banner request is chained here so
            // it starts only after the gift list succeeds. The user's yz and vip values, or 0 for
            // each when missing, are then passed to WindowBabysitters.setFloat.
            it?.onSuccess { model ->
                model.run {
                    loadListData(dataS?.gift ?: emptyList())
                    getGiftBanner()
                    //设置可用元宝数量和vip等级
                    WindowBabysitters.getInstance().setFloat(dataS?.user?.yz ?: 0, dataS?.user?.vip ?: 0)
                }
            }
            // On failure the loading layout shows the error with the throwable's message, or an
            // empty text if it has none.
            it?.onFailure {
                mLoading?.run {
                    setErrorText(it.message ?: "")
                    showError()
                }
            }
        }
    }


    override fun getListEmptyLayout(): Int {
        return R.layout.tuh_dang_gift_bag_v2_july_list_empty_view
    }

    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()

        // The banner starts hidden and is shown only when getGiftBanner receives a non-empty list.
        // Taps on banner pages are sent to onHandlerItemClick.
        GivingHeaderView(_mActivity).also {
            mAdapter?.addHeaderView(it)
            it.setBannerVisibility(View.GONE)

            mHeader = it

            it.adapter?.setItemClick(object : GivingHeaderAdapter.ItemClick {
                override fun onItemClick(data: PresentPackBannerBean?) {
                    onHandlerItemClick(data = data)
                }
            })
        }
    }

    private fun getGiftBanner() {
        Log.d("getGiftBanner", "onSuccess")
        HttpUtils.newInstance().onUrl("/kkgameBanner").post(
            _mActivity,
            DataModel(PresentPackBannerBeanLs::class.java)
        ) {
            it?.onSuccess { model ->
                model.run {
                    // A null list counts as empty, so it also hides the banner.
                    val isNullOrEmpty = (dataS?.list ?: emptyList()).isEmpty()
                    if (isNullOrEmpty) {
                        mHeader?.setBannerVisibility(View.GONE)
                    } else {
                        mHeader?.setBannerVisibility(View.VISIBLE)
                        mHeader?.adapter?.run {
                            // addAll replaces any banner data already in the adapter instead of
                            // appending to it.
                            addAll(dataS?.list)
                        }
                        // The frame view is the one whose height onResize sets from the sizes of
                        // the banner images.
                        mHeader?.getFrameView()?.let {
                            //这里需要去获取屏幕宽度，然后实现图片等比填充
                            onResize(it, (dataS?.list ?: emptyList()).map { it.images })
                        }
                    }
                }
            }
            // A failed banner request leaves the header in place with only the banner hidden.
            it?.onFailure {
                mHeader?.setBannerVisibility(View.GONE)
            }
        }
    }

    /**
     * The app and web types both build the URL with the bean's toMap parameters and open it with
     * ACTION_VIEW. If nothing can handle it, they show a retry toast. The web_view type opens the
     * built URL in WebViewActivity under the app name. Null data, or a type matching none of the
     * three, does nothing.
     */
    private fun onHandlerItemClick(data: PresentPackBannerBean?) {
        data?.run {
            when (type) {
                PresentPackBannerBean.app -> {
                    HttpUtils.newInstance().onUrl(url)
                        .addParams(toMap())
                        .webPath().also {
                            LogUtils.dTag("PresentPackFragment", it)
                            val mIntent = Intent(Intent.ACTION_VIEW, Uri.parse(it))
                            // resolveActivity returns null when no installed app can handle the
                            // intent. Checking it avoids the ActivityNotFoundException that
                            // startActivity would otherwise throw.
                            if (mIntent.resolveActivity(requireContext().packageManager) != null) {
                                requireContext().startActivity(mIntent)
                            } else {
                                ToastView.toastInfo(
                                    TuhDangScrip.getContext(), TuhDangScrip.getContext()
                                        .getString(R.string.tuh_dang_str_url_error_and_retry_hint)
                                )
                            }
                        }
                }

                PresentPackBannerBean.web -> {
                    HttpUtils.newInstance().onUrl(url).addParams(toMap())
                        .webPath().also {
                            LogUtils.dTag("PresentPackFragment", it)
                            val mIntent = Intent(Intent.ACTION_VIEW, Uri.parse(it))
                            if (mIntent.resolveActivity(requireContext().packageManager) != null) {
                                requireContext().startActivity(mIntent)
                            } else {
                                ToastView.toastInfo(
                                    TuhDangScrip.getContext(), TuhDangScrip.getContext()
                                        .getString(R.string.tuh_dang_str_url_error_and_retry_hint)
                                )
                            }
                        }
                }

                PresentPackBannerBean.web_view -> {
                    HttpUtils.newInstance().onUrl(url).addParams(toMap())
                        .webPath()
                        .also {
                            LogUtils.dTag("PresentPackFragment", it)
                            WebViewActivity.entry(requireContext(), AppUtils.getAppName(), url = it)
                        }
                }
            }
        }
    }

    /**
     * Starts the measuring from a 0x0 size. If both dimensions are still zero at the end, the view
     * is left untouched. Otherwise height = view width × max height / max width. For example, a
     * 1080-pixel-wide view with a largest size of 750x300 gets a height of 1080×300/750 = 432.
     * max(1, …) keeps the divisor at least 1.
     */
    private fun onResize(view: View, mls: List<String>) {
        onReSizeBanner(
            mls,
            0,
            Size(0, 0)
        ) { size ->
            if (size.height <= 0 && size.width <= 0) return@onReSizeBanner
            // forceGetViewSize runs the block once the view has a measured size, so view.width is
            // the laid-out width.
            SizeUtils.forceGetViewSize(view) {
                view.layoutParams = view.layoutParams.apply {
                    height = view.width.times(size.height) / max(1, size.width)
                }
            }
        }
    }

    /**
     * Measures the images one at a time by recursion. Each computerImgSize callback merges that
     * image's width and height into the running maximum, taking each dimension separately, then
     * moves on to the next index. When the index is out of range or the list is empty, the
     * accumulated size goes to mSizeCall. For example, 600x200 followed by 500x300 gives 600x300.
     */
    private fun onReSizeBanner(
        mls: List<String>,
        index: Int,
        mSize: Size,
        mSizeCall: (Size) -> Unit
    ) {
        if (mls.isEmpty() || index >= mls.size || index < 0) {
            mSizeCall.invoke(mSize)
            return
        }
        val item: String = mls[index]
        TuhDangScrip.getContext().computerImgSize(
            item
        ) {
            val mNewSize = Size(max(it.width, mSize.width), max(it.height, mSize.height))
            onReSizeBanner(mls, index + 1, mNewSize, mSizeCall)
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // DebouncingUtils.isValid ignores repeated taps on the same view within its debounce
        // window.
        if (view.id == R.id.cs_gb_item_get && DebouncingUtils.isValid(view)) {
            LogUtils.d("position $position", TAG)
            val item = mAdapter?.getItem(position)
            // A missing item or id sends an empty id to both the popup and the analytics event.
            val id: String = item?.id ?: ""
            getGift(id)
            //礼包id
            AnalyticsEventUtil.getInstance().platformPackageEvent(id)
        }

    }

    private fun getGift(id: String?) {
        // The popup is shown without status bar or navigation bar handling, with the gift id set
        // on GivingPop.
        XPopup.Builder(_mActivity).hasStatusBar(false)
            .hasNavigationBar(false)
            .asCustom(
                GivingPop(_mActivity).setGiftId(id ?: "")
            ).show()
    }

    override fun isPageOpened(): Boolean {
        return onViewOpened
    }

    /**
     * Stores the open state that isPageOpened reports.
     */
    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        this.onViewOpened = mOpenedStatus
    }

    /**
     * After the base visibility handling, the page hook is notified. The invisible path below
     * mirrors this.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        onPageSupportVisible()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        onPageSupportInvisible()
    }

    /**
     * Turns off the base class's back-press support, refresh on every visit, and load-more. This
     * page loads one unpaged list.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //强制关闭
        setMSuperBackPressedSupport(false)
        setAlwaysRefresh(false)
        setEnableLoadMore(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the init-view and loaded flags held by the base class when the fragment is
        // destroyed.
        setInitView(false)
        setLoaded(false)
    }

    companion object {
        private const val TAG = "PresentPackFragment"


        /**
         * The arguments bundle is empty, so no parameters are passed in.
         */
        fun newInstance(): GivingBagFragment {
            val args = Bundle()
            val fragment = GivingBagFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
