/*
 * Shows a bottom popup listing the vouchers that can be applied to one payment and records the
 * user's pick into the caller's AndroidTenderModelListItem. The caller must set mPlayingModel and
 * mItem before the popup is created, because onCreate immediately requests the list using the
 * payment amount and mItem's payType. The server response is filtered against the amount and
 * copied into the list behind the adapter. The LoadingLayout switches between loading, content,
 * empty and error states. Tapping a voucher writes or clears mItem.mVouchers and dismisses the
 * popup.
 */
package com.pelrovia.tukhaidang.sdk.commerce.shop.pop

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ListView
import com.blankj.utilcode.util.SizeUtils
import com.lxj.xpopup.core.BottomPopupView
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.core.element.loading_layout.LoadingLayout
import com.pelrovia.tukhaidang.sdk.core.practical.http.CommentModel
import com.pelrovia.tukhaidang.sdk.core.practical.http.DataModel
import com.pelrovia.tukhaidang.sdk.core.practical.http.GameError
import com.pelrovia.tukhaidang.sdk.core.practical.http.HttpUtils
import com.pelrovia.tukhaidang.sdk.core.practical.listview_adapter.CommonListviewAdapter
import com.pelrovia.tukhaidang.sdk.core.practical.listview_adapter.ListviewViewHolder
import com.pelrovia.tukhaidang.sdk.core.universal_model.deal_param.PlayingModel
import com.pelrovia.tukhaidang.sdk.extra.trade.model.AndroidTenderModelListItem
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip

class VouchersListPop(context: Context) : BottomPopupView(context) {

    /*  -------------------------------------------------------------------
        -------------------------------------------------------------------
                                   VARIABLES
        -------------------------------------------------------------------
        ------------------------------------------------------------------- */

    // 参数，用于判定条件
    var mPlayingModel: PlayingModel? = null

    // 对应 item ，选中状态
    var mItem: AndroidTenderModelListItem? = null

    // 列表
    private var mList: ListView? = null

    /**
     * The adapter is given this same list instance, so the list is changed in place and never
     * reassigned.
     */
    private var mListData = mutableListOf<VouchersItem>()
    private var mAdapter: CommonListviewAdapter<VouchersItem>? = null

    // 反馈块
    private var mLoading: LoadingLayout? = null

    /*  -------------------------------------------------------------------
        -------------------------------------------------------------------
                                      生命
        -------------------------------------------------------------------
        ------------------------------------------------------------------- */

    // 布局 id
    override fun getImplLayoutId(): Int {
        return R.layout.tuh_dang_pop_vouchers_list
    }

    override fun onCreate() {
        super.onCreate()

        // 背景点击
        findViewById<View>(R.id.mBackground)?.setOnClickListener {
            dismiss()
        }

        // 60%
        findViewById<View>(R.id.mFrame)?.also { v ->
            val lp = v.layoutParams!!
            // The frame takes 60% of the screen width. With the 240dp popup height it is 220dp
            // tall.
            lp.width = (TuhDangScrip.onScreenWidth() * 0.6).toInt()
            lp.height = popupHeight - SizeUtils.dp2px(20.0f)
            v.layoutParams = lp
        }

        // controller
        mLoading = findViewById(R.id.mLoading)
        mList = findViewById(R.id.mListView)
        mAdapter = object : CommonListviewAdapter<VouchersItem>(
            context,
            R.layout.tuh_dang_pop_vouchers_list_item,
            mListData,
        ) {
            override fun convert(
                viewHolder: ListviewViewHolder?,
                item: VouchersItem?,
                position: Int,
            ) {
                // mText and mText2 both show the name. mText is visible only for nonzero money,
                // and mText2 only for zero money.
                viewHolder?.also { vh ->
                    val preText = item?.id ?: ""
                    vh.setText(R.id.mText, item?.name ?: "")?.also {
                        it.setText(R.id.mText2, item?.name ?: "")?.also {
                            it.setVisible(R.id.mText, item?.money != 0.0)?.also {
                                it.setVisible(R.id.mText2, item?.money == 0.0)?.also {
                                    // An item is marked selected when its id is nonempty and
                                    // equals the id of the voucher already stored in mItem.
                                    it.setViewSelected(
                                        R.id.mText,

                                        (item?.id ?: "") == (mItem?.mVouchers?.id ?: "") &&
                                            preText.isNotEmpty()
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }.also {
            mList?.adapter = it
        }
        // position indexes mListData directly, which matches the adapter because both use the same
        // list.
        mList?.setOnItemClickListener { parent, view, position, id ->
            val item = mListData[position]

            // 金额为 0 的票券不可选
            if (item.money == 0.0) {
                // Zero-money vouchers are ignored, and the popup stays open.
                return@setOnItemClickListener
            }

            // 再次点击已选中的票券则取消选择
            if ((item.id ?: "") == (mItem?.mVouchers?.id ?: "") &&
                (item.id ?: "").isNotEmpty()
            ) {
                mItem?.mVouchers = null
                dismiss()
                return@setOnItemClickListener
            }

            // With mItem null, the tap only dismisses the popup and nothing is recorded.
            mItem?.mVouchers = item
            dismiss()
        }

        // 请求
        requestInfo()

        // Retry reruns the whole request, reading the amount and payType again.
        mLoading?.setRetryListener {
            requestInfo()
        }
    }

    // 高度
    override fun getPopupHeight(): Int {
        // This height also sets the inner frame's height in onCreate, minus 20dp.
        return SizeUtils.dp2px(240.0f)
    }

    override fun getPopupWidth(): Int {
        return TuhDangScrip.onScreenWidth()
    }

    /*  -------------------------------------------------------------------
        -------------------------------------------------------------------
                                      业务
        -------------------------------------------------------------------
        ------------------------------------------------------------------- */

    // 可用的票券列表；
    private fun requestInfo() {
        // 参考 Money
        val valueOfMoney = VouchersItem().getPayParamMoney(mPlayingModel?.money ?: "")

        // Progress
        mLoading?.also {
            it.showLoading()
        }

        // Request
        HttpUtils.newInstance()
            .onUrl("/kk/vouchersList")
            .addParam("payType", mItem?.payType ?: "")
            .post(
                TuhDangScrip.getContext(),
                DataModel<VouchersWrapper>(
                    VouchersWrapper::class.java,
                    false
                )
            ) { result ->
                // Success
                result?.onSuccess { data ->
                    mLoading?.showContent()
                    // The success payload is cast to CommentModel and its dataS to
                    // VouchersWrapper. A missing list gives no vouchers, and null entries are
                    // dropped.
                    val response = (data as CommentModel)
                    val selectList = mutableListOf<VouchersItem>()
                    val data: List<VouchersItem> =
                        (response.dataS as VouchersWrapper?)?.list?.filterNotNull() ?: emptyList()

                    // 选择
                    for (voucher in data) {
                        // Keeps vouchers worth less than the amount, plus zero-money ones. With an
                        // amount of 100, vouchers of 30 and 0 stay, while 100 and 150 are dropped.
                        // With an amount of 0, only zero-money vouchers stay.
                        if (valueOfMoney - voucher.money > 0 ||
                            valueOfMoney - voucher.money == valueOfMoney
                        ) {
                            selectList.add(voucher)
                        }
                    }

                    // The previous list is replaced, not merged, so a retry shows only the latest
                    // response.
                    mListData.clear()
                    mListData.addAll(selectList)
                    mAdapter?.notifyDataSetChanged()

                    // 特殊，具有一个无效
                    if (selectList.isEmpty() || invalid(selectList)) {
                        // A list whose only entry is a zero-money voucher counts as empty. The
                        // empty state is shown even though that entry stays in mListData.
                        Log.d(TAG, "requestInfo: ")
                        mLoading?.setMEmptyText(TuhDangScrip.getContext().getString(R.string.tuh_dang_no_vouchers))
                        mLoading?.showEmpty()
                    }

                }

                // Failure
                result?.onFailure { err ->
                    if (err is GameError){
                        // Only GameError failures switch to the error state. Any other failure
                        // leaves the loading state as it is.
                        Log.d(TAG, "requestInfo: failure")
                        mLoading?.showError()
                    }
                }
            }
    }

    /**
     * Recomputes the amount the same way as requestInfo. Returns true only for a one-item list
     * whose money is zero, since the amount minus zero equals the amount.
     */
    private fun invalid(selectList: List<VouchersItem>): Boolean {
        if (selectList.size == 1) {
            val mStandardValue = VouchersItem().getPayParamMoney(mPlayingModel?.money ?: "")
            selectList[0].also { if (mStandardValue - it.money == mStandardValue) return true }
        }
        return false
    }

    /*  -------------------------------------------------------------------
        -------------------------------------------------------------------
                                       群
        -------------------------------------------------------------------
        ------------------------------------------------------------------- */

    companion object {
        private const val TAG = "VouchersListPop"
    }
}
