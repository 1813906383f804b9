/*
 * Runs a recharge screen: it loads recharge options from "/kkpayMain", shows them in a six-column
 * grid below a fixed header, and collects proof images in a list footer before submitting to
 * "/kkpayAddNew". The header (mListHeader) holds the selected account type and the set of selected
 * items, and the grid is reloaded from that type's money list whenever the header calls back. Taps
 * on cells and their child views change item counts or selection, then ask the header to recompute
 * the total and redraw the grid. A custom-amount cell first converts the typed amount through
 * "/kkpayRa". The submit button is marked selected only when at least one item is selected and at
 * least one image is present.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.charge

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.charge.bean.ChargeBean
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.charge.bean.ChargeBeanFameAccountType
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.charge.bean.ChargeItem
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.charge.viewholder.ChargeFragmentHeader
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.ViewPanelProxy
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.ViewPanelRootView
import com.pelrovia.tukhaidang.sdk.core.practical.ToastView
import com.pelrovia.tukhaidang.sdk.core.practical.http.DataModel
import com.pelrovia.tukhaidang.sdk.core.practical.http.HttpUtils
import com.pelrovia.tukhaidang.sdk.core.theory.adapter.ls.RecyclerViewHolder
import com.pelrovia.tukhaidang.sdk.core.theory.ui.fragment.SoleListFragment
import com.pelrovia.tukhaidang.sdk.extra.view_poss.ChargeFragmentFooterViewPanel

//充值页面
class ChargeFragmentTheoretic : SoleListFragment<ChargeItem>(), ViewPanelProxy ,
    OnItemChildClickListener {

    /**
     * newInstance always attaches an empty Bundle as arguments, so the fragment takes no launch
     * parameters.
     */
    companion object {
        private const val TAG: String = "ChargeFragment"
        /**
         * Number of grid columns passed to GridLayoutManager in getLayoutManager.
         */
        private const val spanCount = 6
        fun newInstance(): ChargeFragmentTheoretic {
            val args = Bundle()

            val fragment = ChargeFragmentTheoretic()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Submit button taken from the fixed footer in onInitView; its selected state is the readiness
     * flag kept by handOverBtnRefresh.
     */
    private var mHandOver: View? = null

    /**
     * Marks the submit button selected only if the header's current account type has a non-empty
     * selected list and the footer panel reports imgSize > 0; for example, two selected items but
     * imgSize 0 leaves it unselected. A missing footer panel counts as zero images.
     */
    private fun handOverBtnRefresh() {
        val imgSize: Int = mFooterViewHolder?.imgSize ?: 0
        val iSelectedAccountTypeItem: ChargeBeanFameAccountType? =
            mListHeader?.accountTypeSelectedItem()
        mHandOver?.isSelected = (
                iSelectedAccountTypeItem?.getChargeItemSelectedList() != null
                        && iSelectedAccountTypeItem.getChargeItemSelectedList()?.isNotEmpty()
                        ?: false
                        && imgSize > 0)
    }

    /**
     * Header view built in onInitView; it stores the selected account type and items, the
     * membership test used by convertItem, and the total shown via upDataMoney.
     */
    internal var mListHeader: ChargeFragmentHeader? = null

    /**
     * Last payload from "/kkpayMain", assigned in onFills; the header reads it through the
     * supplier lambda set in onInitView, not a copy.
     */
    private var mChargeBean: ChargeBean? = null

    /**
     * Inflates the footer layout with attachToRoot false and hands it to the adapter, so it
     * scrolls as the list's last row. The footer panel's callback refreshes the submit button
     * whenever the panel invokes it.
     */
    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        LayoutInflater.from(_mActivity)
            .inflate(R.layout.tuh_dang_charge_fragment_footer, requireView() as ViewGroup, false)
            .apply {
                mAdapter?.addFooterView(this)
                // Inside this block `it` is the footer's ViewPanelRootView container, which
                // receives the panel together with this fragment.
                findViewById<ViewPanelRootView>(R.id.mChargeFootContainer).also {
                    mFooterViewHolder =
                        ChargeFragmentFooterViewPanel(_mActivity, it)
                    mFooterViewHolder?.mCallback = { handOverBtnRefresh() }
                    mFooterViewHolder?.attachFragment = this@ChargeFragmentTheoretic
                    mFooterViewHolder?.let { holder ->
                        it.addViewHolder(
                            this@ChargeFragmentTheoretic,
                            holder
                        )
                    }

                }
            }
    }

    /**
     * Builds the fixed chrome (title, back, header, submit bar, loading overlay, background)
     * around the list supplied by SoleListFragment.
     */
    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        addFixedHeader(R.layout.tuh_dang_charge_fragment_header)
        //title
        view.findViewById<TextView>(R.id.mTitle)?.setText(R.string.tuh_dang_gift_floating_charge)
        //返回上一页
        view.findViewById<View>(R.id.mNavBack)
            ?.setOnClickListener { pop() }
        //list
        mAdapter
            ?.headerViewAsFlow = false
        mAdapter
            ?.footerViewAsFlow = false
        // Only these child ids are delivered to onItemChildClick; a tap elsewhere in a cell goes
        // to onItemClick.
        mAdapter?.addChildClickViewIds(
            R.id.mCusLay,
            R.id.dis_num,
            R.id.add_num,
            R.id.num_text,
        )
        mAdapter?.setOnItemChildClickListener(this)
        // A zero change duration drops the cross-fade that would otherwise run on every redraw
        // from notifyItem.
        mRecyclerView?.itemAnimator?.changeDuration = 0

        //header
        mListHeader = ChargeFragmentHeader(_mActivity).also {
            // The header gets the bean through a lambda, so it sees the value that onFills assigns
            // after the network call, not the null present now.
            it.setMEntityIdeal { mChargeBean }
        }
        headerFixed?.addView(mListHeader)
        // When the header calls back, the grid is reloaded with the selected type's money list; an
        // index of -1 (no selection) keeps the current rows but still scrolls to the top and
        // refreshes the button.
        mListHeader?.setMCallback {
            val iAccountTypeIndex: Int = mListHeader?.accountTypeListIndexOfSelected() ?: -1
            if (iAccountTypeIndex >= 0) {
                loadListData(mChargeBean?.getInfo()?.getAccountTypeList()?.get(iAccountTypeIndex)?.getMoneyList());
            }
            if (mAdapter?.data?.isNotEmpty() == true) {
                mRecyclerView?.scrollToPosition(0)
            }
            handOverBtnRefresh()
        }

        //submit btn
        addFixedFoot(R.layout.tuh_dang_charge_fragment_footer_submit)
        // Lookup happens after addFixedFoot, because the button lives in that inflated layout.
        mHandOver = footerFixed?.findViewById(R.id.mHandOver)
        mHandOver
            ?.setOnClickListener {
                // The debounce check drops rapid repeat taps so a single press starts only one
                // upload and submit.
                if (DebouncingUtils.isValid(it)) {
                    onHandOver()
                }
            }
        //loading
        addFixedContent(R.layout.tuh_dang_charge_fragment_footer_submit_loading)
        // The loading layout stays hidden until onHandOver shows it, and each submit outcome hides
        // it again.
        mContent?.visibility = View.GONE
        //引入背景
        addBagLayout(R.layout.tuh_dang_cs_bg_layout)
    }

    override fun getItemLayout(): Int {
        return R.layout.tuh_dang_charge_fragment_list_item
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return GridLayoutManager(_mActivity, spanCount);
    }

    /**
     * Custom-amount items show the mCusLay box with their money, and other items show the count
     * controls. The cell frame is drawn selected only when the header currently holds the item.
     */
    override fun convertItem(holder: RecyclerViewHolder?, item: ChargeItem) {
        holder?.setText(R.id.textMoney, item.getName())
            ?.setText(R.id.mValueTv, item.onMoney())
            ?.setText(R.id.num_text, item.goodsNumText())
            ?.setText(R.id.mCusTv, "${item.getMoney()}")
            ?.setViewVisible(R.id.mCusLay, item.isCus())
            ?.setViewVisible(R.id.num_lay, !item.isCus())
            ?.setViewSelect(
                R.id.mItemPanelFrame,
                mListHeader?.containItem(item) ?: false
            )

    }

    /**
     * Load-more is off because the whole list arrives in one response, and back presses are not
     * handled by the parent class.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        mSuperBackPressedSupport = false
        enableLoadMore = false
        alwaysRefresh = false
    }

    /**
     * On success the payload fills the screen, header and submit bar become visible, and the
     * description pop appears once. On failure the loading view shows the message (empty if none)
     * and header and submit bar are hidden.
     */
    override fun onNetRequest() {
        HttpUtils.newInstance()
            .onUrl("/kkpayMain")
            .post(_mActivity, DataModel(ChargeBean::class.java)) { result ->
                result?.onSuccess {
                    onFills(it.dataS)
                    mListHeader?.visibility = View.VISIBLE
                    footerFixed?.visibility = View.VISIBLE
                    showDesPop()
                }
                result?.onFailure {
                    mLoading?.setMErrorText(it.message ?: "")
                    mLoading?.showError()
                    mListHeader?.visibility = View.GONE
                    footerFixed?.visibility = View.GONE
                }
            }
    }

    /**
     * Adapter positions include header rows, so the data index is position minus
     * headerLayoutCount; for example, with one header row a tap at position 3 reads item 2.
     * Positions at or past the data size (the footer) are ignored. The unadjusted position is
     * stored on the item for later single-row refreshes.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val iSubPosition: Int =
            position - (mAdapter?.headerLayoutCount ?: 0)
        if (iSubPosition >= mAdapter?.data?.size ?: 0) {
            return
        }
        val item: ChargeItem? = mAdapter?.getItem(iSubPosition)
        item?.setUi_pos(position)
        when (view.id) {
            R.id.mCusLay -> {
                if (DebouncingUtils.isValid(view)) {
                    setCustom(item)
                }
            }
            // Opens the numeric pop in GoodsNum mode to type a count for this item directly.
            R.id.num_text -> {
                if (DebouncingUtils.isValid(view)) {
                    val mNumberInputPop = NumberInputPop(_mActivity)
                    mNumberInputPop.mSelectedItem = item
                    mNumberInputPop.mType = NumberInputPop.GoodsNum
                    XPopup.Builder(_mActivity)
                        .hasStatusBar(false)
                        .hasNavigationBar(false)
                        .maxWidth(requireView().width)
                        .autoOpenSoftInput(true)
                        .setPopupCallback(
                            object : SimpleCallback() {
                                // Only a non-empty text changes the count, but the item is
                                // re-added and the total recomputed on every dismiss.
                                override fun onDismiss(popupView: BasePopupView?) {
                                    super.onDismiss(popupView)
                                    // Only a confirmed count is written; a pop closed otherwise
                                    // leaves the text empty.
                                    if (mNumberInputPop.text.isNotEmpty()) {
                                        item?.setGoodsNum(mNumberInputPop.text)
                                    }
                                    mListHeader?.addItem(item)
                                    mListHeader?.upDataMoney(item)
                                    notifyItem(item)
                                }
                            }
                        )
                        .asCustom(mNumberInputPop)
                        .show()

                }
            }
            // Changes the count by one without opening a pop, then re-registers the item with the
            // header and recomputes the total, as the increment branch does.
            R.id.dis_num -> {
                //减数量
                item?.setGoods_num(item.getGoods_num() - 1)
                mListHeader?.addItem(item)
                mListHeader?.upDataMoney(item)
                notifyItem(item)
            }
            R.id.add_num -> {
                //增数量
                item?.setGoods_num(item.getGoods_num() + 1)
                mListHeader?.addItem(item)
                mListHeader?.upDataMoney(item)
                notifyItem(item)
            }
            else -> {}
        }
    }

    /**
     * A position past the data (the footer) only refreshes the button. A custom item with no
     * amount yet opens amount entry instead of toggling. Any other tap toggles selection: removing
     * an item also resets its count to 0, and adding keeps its count.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        val iSubPosition: Int =
            position - (mAdapter?.headerLayoutCount ?: 0)
        if (iSubPosition >= mAdapter?.data?.size ?: 0) {
            handOverBtnRefresh()
            return
        }
        val item: ChargeItem? = mAdapter?.getItem(iSubPosition)
        item?.setUi_pos(position)
        if (item?.isCus() == true && item.isCusMoneyZero()) {
            setCustom(item)
            return
        }

        if (mListHeader?.containItem(item) == true) {
            mListHeader?.removeItem(item)
            item?.setGoods_num(0)
        } else {
            mListHeader?.addItem(item)
        }

        mListHeader?.upDataMoney(item)
        notifyItem(item)
        handOverBtnRefresh()
    }

    /**
     * Asks for a custom amount; a dismissed pop with empty text leaves the item unchanged and
     * sends no request.
     */
    private fun setCustom(item: ChargeItem?) {
        NumberInputPop(_mActivity)
            .apply { mSelectedItem = item }
            .let { pop ->
                XPopup.Builder(_mActivity)
                    .hasStatusBar(false)
                    .hasNavigationBar(false)
                    .maxWidth(requireView().width)
                    .autoOpenSoftInput(true)
                    .setPopupCallback(object : SimpleCallback() {
                        override fun onDismiss(popupView: BasePopupView?) {
                            super.onDismiss(popupView)
                            if (pop.text.length > 0) {
                                upDataCus(pop.text, item)
                            }
                        }
                    })
                    .asCustom(pop)
                    .show()
            }
    }

    /**
     * Sends the selected type's currency (empty if none) and the typed amount for conversion. A
     * parse exception or a request failure clears the item's amount and rate, recomputes the
     * total, and redraws only that item's row when its stored position is at least 0.
     */
    internal fun upDataCus(iConvertValue: String, item: ChargeItem?) {
        val iSelectedAccountTypeItem: ChargeBeanFameAccountType? =
            mListHeader?.accountTypeSelectedItem()
        HttpUtils.newInstance()
            .onUrl("/kkpayRa")
            .addParam("currency", "${iSelectedAccountTypeItem?.getCurrency() ?: ""}")
            .addParam("money", iConvertValue)
            .posString(_mActivity) { result ->
                result?.onSuccess {
                    try {
                        onParse(it.dataS!!, iConvertValue, item)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        item?.setMCusMoney("")
                        item?.setMCusMoneyRate("")
                        mListHeader?.upDataMoney(item)
                        // A null item yields -1 here, so no row refresh is attempted.
                        if ((item?.getUi_pos() ?: - 1) >= 0)
                            mAdapter?.notifyItemChanged(item?.getUi_pos() ?: 0)
                        handOverBtnRefresh()
                    }
                }
                result?.onFailure {
                    ToastView.toastInfo(_mActivity, it.message)
                    item?.setMCusMoney("")
                    item?.setMCusMoneyRate("")
                    mListHeader?.upDataMoney(item)
                    if ((item?.getUi_pos() ?: - 1) >= 0)
                        mAdapter?.notifyItemChanged(item?.getUi_pos() ?: 0)
                    handOverBtnRefresh()
                }
            }
    }

    /**
     * Expects a body shaped like {"info":{"usdMoney":…,"currencyUsd":…}}; a missing field or wrong
     * shape throws, and upDataCus catches it and clears the amount. On success the typed amount,
     * the converted value and its unit are stored before the item is added to the header.
     */
    private fun onParse(response: String, iConvertValue: String, item: ChargeItem?) {
        val info: JsonObject =
            JsonParser().parse(response).asJsonObject
                .get("info")
                .asJsonObject
        val usdMoney: String = info.get("usdMoney").asString
        val currencyUsd: String = info.get("currencyUsd").asString

        item?.setMCusMoney(iConvertValue)
        item?.setMCusMoneyRate(usdMoney)
        item?.setMCusMoneyUnit(currencyUsd)

        mListHeader?.addItem(item)
        mListHeader?.upDataMoney(item)

        notifyItem(item)
        handOverBtnRefresh()
    }

    /**
     * The item argument is not used: every row is redrawn, so selection highlights change in all
     * cells at once.
     */
    internal fun notifyItem(item: ChargeItem?) {
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * Footer image panel created in addHeaderAndFooterInList; it provides the image count, the
     * upload and the reset after a successful submit.
     */
    private var mFooterViewHolder: ChargeFragmentFooterViewPanel? = null

    /**
     * Stops with a toast only when the selected list is present and empty; otherwise it shows the
     * loading overlay, uploads the images and passes the returned strings to submitted.
     */
    private fun onHandOver() {
        val item: ChargeBeanFameAccountType? = mListHeader?.accountTypeSelectedItem()
        if (item?.getChargeItemSelectedList()?.isEmpty() == true) {
            ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.tuh_dang_game_leve))
            return
        }
        mContent?.visibility = View.VISIBLE
        mFooterViewHolder
            ?.uploadImg {
                submitted(it)
            }
    }

    /**
     * Keeps the description pop to one showing per fragment instance, even if onNetRequest runs
     * again.
     */
    private var isShowDesPop = false
    /**
     * pay_id is built from each selected item as "payId:count", joined with commas; for example,
     * items 11 ×2 and 12 ×1 give "11:2,12:1". When the type has a custom item, pay_id is that
     * item's payId alone and money is its custom amount; otherwise money is empty. Image strings
     * are comma-joined into pic.
     */
    private fun submitted(imgLs: List<String>) {
        val openItem: ChargeBeanFameAccountType? = mListHeader?.accountTypeSelectedItem()
        val selectedList: List<ChargeItem> =
            openItem?.getChargeItemSelectedList() ?: emptyList<ChargeItem>()
        val payId: MutableList<String> = ArrayList<String>()
        for (mItem in selectedList) {
            payId.add("${mItem.payId()}:${mItem.goodsNumText()}")
        }

        val cusPayId =
            if (openItem?.cusItem() == null) payId.joinToString(",") else openItem.cusItem()?.payId() ?: ""

        HttpUtils.newInstance()
            .onUrl("/kkpayAddNew")
            .addParam(
                "transfer_id",
                "${openItem?.getTransfer_id() ?: ""}"
            )
            .addParam("pay_id", cusPayId)
            .addParam("money", "${openItem?.cusItem()?.getMCusMoney() ?: ""}")
            .addParam("pic", imgLs.joinToString(","))
            .posString(_mActivity) { result ->
                result?.onSuccess {
                    // Success hides the overlay, clears the footer images, leaves the screen, then
                    // shows the toast.
                    mContent?.visibility = View.GONE
                    mFooterViewHolder?.clear()
                    pop()
                    ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.tuh_dang_send_success))
                }
                result?.onFailure {
                    mContent?.visibility = View.GONE
                    ToastView.toastInfo(_mActivity, it.message);
                }
            }

    }

    /**
     * The pop gets the same bean reference that the header reads, and it opens over a blurred
     * background.
     */
    private fun showDesPop() {
        if (isShowDesPop) {
            return
        }
        isShowDesPop = true
        val mChargeFragmentDesPop = ChargeFragmentDesPop(_mActivity)
        mChargeFragmentDesPop.mChargeBean = mChargeBean
        XPopup.Builder(_mActivity)
            .hasStatusBar(false)
            .hasNavigationBar(false)
            .hasBlurBg(true)
            .asCustom(mChargeFragmentDesPop)
            .show()
    }

    /**
     * For each account type with a non-empty money list, preselects its first non-custom item and
     * points every item back to its type. When the list is null nothing is prepared, but the bean
     * is still stored and the header is still told to refresh.
     */
    private fun onFills(mChargeBean: ChargeBean?) {
        if (mChargeBean?.getInfo()?.getAccountTypeList() == null) {
        } else {
            mChargeBean.getInfo()?.getAccountTypeList()?.let {
                for (type in it) {
                    if (type.getMoneyList() != null && type.getMoneyList()?.isNotEmpty() == true) {
                        //select the first non-custom item
                        for (item in type.getMoneyList() !!) {
                            if (! item.isCus()) {
                                type.addItem(item)
                                break
                            }
                        }

                        //set parent
                        for (item in type.getMoneyList() !!) {
                            item.setParent(type)
                        }
                    }
                }
            }
        }

        // The parameter shadows the field, so the explicit this is what stores the payload.
        this.mChargeBean = mChargeBean
        mListHeader?.upData()
    }

}
