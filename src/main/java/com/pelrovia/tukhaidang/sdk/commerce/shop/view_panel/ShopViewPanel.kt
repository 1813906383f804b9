/*
 * Shows a payment panel that lists pay channels fetched through PayAid, lets the user pick one and
 * an optional voucher, then starts payment. initView wires the views, registers this panel as
 * PayAid's result listener and calls getPayListChanel. That call either pays at once with the
 * content hidden, or fills mDataLs, which backs the list adapter. mCurrentPos is the shared
 * selection: list clicks set it, and the row binding, voucher area, voucher popup and toPay all
 * read it behind a bounds check. PayAid reports back through onShowDialog and onResult, and
 * onResult notifies the global pay listener and finishes the host Activity.
 */
package com.pelrovia.tukhaidang.sdk.commerce.shop.view_panel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import com.blankj.utilcode.util.GsonUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.shop.pop.VouchersListPop
import com.pelrovia.tukhaidang.sdk.commerce.web.WebViewActivity
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.AbsViewPanel
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.ViewPanelView
import com.pelrovia.tukhaidang.sdk.core.element.loading_layout.LoadingLayout
import com.pelrovia.tukhaidang.sdk.core.practical.JssSpannableString
import com.pelrovia.tukhaidang.sdk.core.practical.ToastView
import com.pelrovia.tukhaidang.sdk.core.practical.goneAlphaAnimation
import com.pelrovia.tukhaidang.sdk.core.practical.hideSysUI
import com.pelrovia.tukhaidang.sdk.core.practical.netUrl
import com.pelrovia.tukhaidang.sdk.core.practical.visibleAlphaAnimation
import com.pelrovia.tukhaidang.sdk.core.practical.listview_adapter.CommonListviewAdapter
import com.pelrovia.tukhaidang.sdk.core.practical.listview_adapter.ListviewViewHolder
import com.pelrovia.tukhaidang.sdk.core.ridge.TuhDangPath
import com.pelrovia.tukhaidang.sdk.core.tender.OnTenderResultListener
import com.pelrovia.tukhaidang.sdk.core.tender.TenderModel
import com.pelrovia.tukhaidang.sdk.core.universal_model.deal_param.PlayingModel
import com.pelrovia.tukhaidang.sdk.extra.analytics.AnalyticsEventUtil
import com.pelrovia.tukhaidang.sdk.extra.trade.PayAid
import com.pelrovia.tukhaidang.sdk.extra.trade.model.AndroidTenderModelListItem
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip

/**
 * Handles its own button clicks, list row clicks and PayAid's payment callbacks, so one instance
 * is the listener for all three.
 */
class ShopViewPanel(context: Context, mParentView:ViewGroup): AbsViewPanel(context, mParentView), View.OnClickListener, AdapterView.OnItemClickListener, OnTenderResultListener{
    /**
     * Handed to the adapter as its data; getPayListChanel clears and refills this same list in
     * place, then notifies the adapter.
     */
    private val mDataLs = mutableListOf<TenderModel>()
    private var tabMode: TextView? = null
    private var mListView: ListView? = null
    private var mLoading: LoadingLayout? = null
    private var mPayResult: ActivityResultLauncher<Intent>? = null
    private var mParam: PlayingModel? = null
    private var mListViewAdapter: CommonListviewAdapter<TenderModel>? = null
    /**
     * Non-null only while the voucher popup is open; showVouchersListPop returns early on it,
     * which blocks a second popup, and onDismiss clears it.
     */
    private var mListPop: VouchersListPop? = null
    /**
     * Starts at 0, so the first channel is selected once data arrives; every reader checks it
     * against mDataLs, so with an empty list nothing is selected and toPay only shows a toast.
     */
    private var mCurrentPos = 0

    private var mPayDialog: FrameLayout? = null
    private var mPayOrder: TextView? = null

    private fun showPayDialog(){
        mPayDialog?.visibleAlphaAnimation()
    }

    private fun dismissPayDialog(){
        mPayDialog?.goneAlphaAnimation()
    }

    /**
     * initView reads mParam for the analytics event, the order text and the channel request; if it
     * is still null then, the order shows the money as the text "null".
     */
    fun setParam(mParam: PlayingModel){
        this.mParam = mParam

    }


    private fun getPayListChanel(){
        mLoading?.showLoading()
        // Pay directly without showing the channel list
        if(PayAid.getInstance().isImmediacyToPay()){
            // The loading state was already shown above; here the whole content view is hidden and
            // payment starts without any channel list.
            getMContentView()?.visibility = View.GONE
            PayAid.getInstance().toPay(mContext, mParam)
            return
        }
        // On success the list is replaced and content shown, and the empty state is shown only
        // when the returned list is empty, not when it is null; on error the message goes to the
        // loading layout, whose retry listener from initView calls this method again.
        PayAid.getInstance().getPayListChanel(mParam,
            mISuccess = {
                mDataLs.clear()
                mDataLs.addAll(it?.list?:listOf())
                mListViewAdapter?.notifyDataSetChanged()
                mLoading?.showContent()
                if(it?.list?.isEmpty() == true){
                    mLoading?.showEmpty()
                }
            },
            mIError = {code, msg ->
                mLoading?.setMErrorText(msg)
                mLoading?.showError()
            })
    }



    private fun showVouchersListPop() {
        if(mListPop != null)return
        // Only an AndroidTenderModelListItem at the selected position is handed to the popup; any
        // other item type leaves mItem unset.
        mListPop = VouchersListPop(mContext)
        mDataLs.size.let {
            if(mCurrentPos in 0 until it){
                when(val  item = mListViewAdapter?.getItem(mCurrentPos)){
                    is AndroidTenderModelListItem -> {
                        mListPop?.mItem = item
                    }
                }
            }
        }
        mListPop?.mPlayingModel = mParam
        XPopup.Builder(mContext)
            .hasShadowBg(false)
            .hasNavigationBar(false)
            .setPopupCallback(object :SimpleCallback(){
                override fun onDismiss(popupView: BasePopupView?) {
                    super.onDismiss(popupView)
                    // Re-applies the hidden system UI once the popup closes.
                    mContext.hideSysUI()
                    mDataLs.size.let {
                        if(mCurrentPos in 0 until it){
                            when(val  item = mListViewAdapter?.getItem(mCurrentPos)){
                                is AndroidTenderModelListItem -> {
                                    // Copies back whatever voucher the popup's item holds, null
                                    // included, so closing with no voucher clears it on the
                                    // selected channel.
                                    item.mVouchers = mListPop?.mItem?.mVouchers
                                    mListViewAdapter?.notifyDataSetChanged()
                                }
                            }
                        }
                    }
                    // Runs even when the selection is out of range; upDataVouchers makes its own
                    // bounds check.
                    upDataVouchers()
                    mListPop = null
                }
            })
            .asCustom(mListPop)
            .show()

    }

    private fun toPay() {
        if(mCurrentPos in 0 until mDataLs.size){
            val item = mDataLs[mCurrentPos]
            // The chosen channel's payTypeName goes into mParam, which PayAid.toPay receives.
            mParam?.payType = item.payTypeName
            when(item){
                is AndroidTenderModelListItem -> {
                    mParam?.let {
                        // Always overwritten, with an empty string when no voucher is chosen, so
                        // an id from an earlier choice does not stay on mParam.
                        it.vouchersId = item.mVouchers?.id?:""
                    }
                    Log.d(TAG, "toPay: ${mParam?.vouchersId}")
                }
            }
            PayAid.getInstance().toPay(mContext, mParam)
        }else{
            ToastView.toastInfo(mContext, mContext.getString(R.string.tuh_dang_str_choose_pay))
        }
    }

    override fun enterInAnim(mPreView: ViewPanelView?) {
        // In immediate-pay mode the previous panel stays and the content is left as
        // getPayListChanel set it.
        if(!PayAid.getInstance().isImmediacyToPay()){
            mPreView?.goneAlphaAnimation()
            getMContentView()?.visibility = View.VISIBLE
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.tuh_dang_july_paying_view_holder
    }

    override fun initView() {
        AnalyticsEventUtil.getInstance().clickPayDialog(mParam?.money?:"")
        // PayAid is reset before this panel registers as its result listener.
        PayAid.getInstance().onDestroy()
        PayAid.getInstance().setPlayResultListener(this)
        mLoading = getMContentView()?.findViewById(R.id.mLoading)
        tabMode = getMContentView()?.findViewById(R.id.tabMode)
        mPayDialog = getMContentView()?.findViewById(R.id.mPayDialog)
        mPayOrder = getMContentView()?.findViewById(R.id.pay_order_tv)
        // A tap on the content view's own area closes the panel; child views with their own
        // listeners handle their taps first.
        getMContentView()?.setOnClickListener {
            removeFromParent()
        }
        val gameConfig = TuhDangScrip.getConfigurator().gameBackground
        tabMode?.text = gameConfig?.getCompanyInformation()?:""


        val money = "${mParam?.money}"
        mPayOrder?.let {
            // Builds info, a tab, the currency (ext, or "$" when null) and the money, e.g. info
            // "Gems", money 4.99 gives "Gems\t$4.99", and passes the money part to
            // first(...).bold().
            it.text = JssSpannableString(mContext, "${mParam?.info}\t${mParam?.ext?:UNIT}${money}")
                .first(money)
                .bold()
        }

        mListView = getMContentView()?.findViewById(R.id.mListView)

        mListViewAdapter =
            object : CommonListviewAdapter<TenderModel>(mContext, R.layout.tuh_dang_july_paying_view_holder_list_item, mDataLs){
                override fun convert(viewHolder: ListviewViewHolder?, item: TenderModel, position: Int) {
                    // Rows are filled only for items that are TenderModel.NorTenderModelListItem;
                    // other items keep the layout's defaults.
                    when(item){
                        is TenderModel.NorTenderModelListItem -> {
                            // The "gopay" key uses the bundled Google icon; any other value is
                            // passed to setImageByNorUrl as an image URL.
                            if("gopay" == item.payImg){
                                viewHolder?.setImageResource(R.id.img7, R.drawable.tuh_dang_google_icon)
                            }else{
                                viewHolder?.setImageByNorUrl(R.id.img7, item.payImg)
                            }
                            // Only the row at mCurrentPos is checked, so a selection change needs
                            // notifyDataSetChanged to redraw every row.
                            viewHolder?.setText(R.id.title, item.payName)?.setViewSelected(R.id.cb_pay_check, mCurrentPos == position)
                        }
                    }
                }
            }
        mListView?.adapter = mListViewAdapter
        mListView?.onItemClickListener = this
        intArrayOf(R.id.iv_close,
        R.id.pay_btn,
        R.id.july_pay_tip,
        R.id.mContactSever,
        R.id.mVouchersDropPop,
        ).forEach {
            getMContentView()?.findViewById<View?>(it)?.setOnClickListener(this)
        }
        mLoading?.setRetryListener {
            getPayListChanel()
        }
        getPayListChanel()
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            this.gravity = Gravity.CENTER
            // Panel height is 80% of the screen, e.g. 2400 px gives 1920 px.
            this.height = (TuhDangScrip.onScreenHeight()*0.8).toInt()
            this.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.iv_close -> {
                removeFromParent()
            }
            R.id.pay_btn -> {
                toPay()
            }
            R.id.mVouchersDropPop -> {
                showVouchersListPop()
            }
            R.id.july_pay_tip -> {
                WebViewActivity.entry(mContext, TuhDangScrip.getContext().getString(R.string.tuh_dang_str_service_terms), url = TuhDangPath.serviceIdeal())
            }
            R.id.mContactSever -> {
                // Casts mContext to Activity, so this panel relies on being built with an Activity
                // context.
                TuhDangScrip.userEvent().enterServiceCenter(mContext as Activity)
            }
        }
    }

    /**
     * Moves the selection, redraws the check marks, refreshes the voucher area for the new channel
     * and scrolls it into view.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, l: Long) {
        mCurrentPos = position
        mListViewAdapter?.notifyDataSetChanged()
        upDataVouchers()
        mListView?.smoothScrollToPosition(position)
    }

    /**
     * Looks the voucher views up on each call and fills them only for an
     * AndroidTenderModelListItem at a valid selection; other cases leave them unchanged.
     */
    private fun upDataVouchers(){
        val size = mDataLs.size
        if(mCurrentPos in 0 until size){
            val item = mListViewAdapter?.getItem(mCurrentPos)
            val mVouchers = getMContentView()?.findViewById<View?>(R.id.mVouchers)
            val mVouchersIcon = getMContentView()?.findViewById<ImageView?>(R.id.mVouchersIcon)
            val mVouchersTitle = getMContentView()?.findViewById<TextView?>(R.id.mVouchersTitle)
            val mVouchersDes = getMContentView()?.findViewById<TextView?>(R.id.mVouchersDes)
            val mVouchersDropPop = getMContentView()?.findViewById<TextView?>(R.id.mVouchersDropPop)
            val mRealPayTxt = getMContentView()?.findViewById<TextView?>(R.id.mRealPayTxt)
            when(item){
                is AndroidTenderModelListItem -> {
                    if(item.isOnVouchers){
                        mVouchers?.visibleAlphaAnimation()
                    }else{
                        mVouchers?.goneAlphaAnimation()
                    }
                    if(item.parent?.isPayISShow() == true){
                        mRealPayTxt?.visibleAlphaAnimation()
                    }else{
                        mRealPayTxt?.goneAlphaAnimation()
                    }
                    mVouchersIcon?.netUrl(item.parent?.vouchersIcon?:"")
                    mVouchersTitle?.text = item.parent?.vouchersname
                    mVouchersDes?.text = item.parent?.vouchersDec
                    mVouchersDropPop?.text = item.mVouchers?.name?:""
                    // Amount due is the channel's money minus the voucher's money, a missing value
                    // counting as 0.0, e.g. 10.0 - 3.0 = 7.0 gives "payname $7.0".
                    val money = (item.parent?.money()?:0.0) - (item.mVouchers?.money?:0.0)
                    if(money <= 0.0){
                        // A zero or negative amount hides the text even when isPayISShow is true,
                        // though the text is still set below.
                        mRealPayTxt?.goneAlphaAnimation()
                    }
                    mRealPayTxt?.text = "${item.parent?.payname} ${mParam?.ext?:UNIT}${money}"
                }
            }
        }
    }

    /**
     * Toasts PayAid's message, then on success sends mParam (a new PlayingModel if null) as JSON
     * to the global pay listener, otherwise reports an error; either way the host Activity is
     * finished.
     */
    override fun onResult(notifyStatus: Boolean, msg: String?) {
        ToastView.toastInfo(mContext, msg)
        if(notifyStatus){
            TuhDangScrip.onPaying().iPayListener?.success(GsonUtils.toJson(mParam?:PlayingModel()))
        }else{
            TuhDangScrip.onPaying().iPayListener?.error()
        }
        onVanish()
    }

    /**
     * PayAid drives the order overlay, which fades in and out while payment is in progress.
     */
    override fun onShowDialog(isShowDialog: Boolean) {
        if(isShowDialog){
            showPayDialog()
        }else{
            dismissPayDialog()
        }
    }



    override fun onVanish() {
        (mContext as Activity).finish()
    }
    companion object {
        /**
         * Currency prefix used when mParam.ext is null, in the order text and the amount due.
         */
        const val UNIT = "$"
        private const val TAG = "PaymentViewPanel"
    }

    /**
     * Like removeFromParent, PayAid's onDestroy runs after the panel leaves its parent, the same
     * reset initView does before registering.
     */
    override fun removeAllFromParent() {
        super.removeAllFromParent()
        mPayResult?.unregister()
        mPayResult = null
        PayAid.getInstance().onDestroy()
    }

    override fun removeFromParent() {
        super.removeFromParent()
        mPayResult?.unregister()
        mPayResult = null
        PayAid.getInstance().onDestroy()
    }
}
