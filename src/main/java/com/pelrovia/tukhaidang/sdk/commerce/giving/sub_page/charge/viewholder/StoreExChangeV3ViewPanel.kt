/*
 * Shows a paged list of records from "/kktranPayList" in a table inside a pull-to-refresh layout,
 * with loading, empty and error views. initView finds the views, sets up the table and the refresh
 * texts, and wires pull-down to doRefresh and pull-up to doLoadMore. Those two and onFirstLoading
 * each set pageIndex and then call onNetRequest. Its callback hands rows to loadListData, which
 * replaces the table on the first page and appends on later ones, and passes submitName to
 * mApplyOrderText. Every response handler reads pageIndex, so it must be set before each request.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.charge.viewholder

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import com.bin.david.form.data.CellInfo
import com.bin.david.form.data.column.Column
import com.bin.david.form.data.format.grid.BaseGridFormat
import com.blankj.utilcode.util.SizeUtils
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.charge.bean.StoreExChangeBean
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.charge.bean.StoreExChangeBeanWrapper
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.charge.bean.StoreExChangeOrderStatus
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.charge.bean.StoreExChangeTab
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.charge.view.OrderStatusDrawFormat
import com.pelrovia.tukhaidang.sdk.core.element.SmartTableFrame
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.AbsViewPanel
import com.pelrovia.tukhaidang.sdk.core.element.loading_layout.LoadingLayout
import com.pelrovia.tukhaidang.sdk.core.practical.ToastView
import com.pelrovia.tukhaidang.sdk.core.practical.http.DataModel
import com.pelrovia.tukhaidang.sdk.core.practical.http.HttpUtils
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip

class StoreExChangeV3ViewPanel(context: Context, mParentView: ViewGroup) :
  AbsViewPanel(context, mParentView) {

  /**
   * Called on each successful response with the response's submitName, or an empty string when
   * that is null.
   */
  var mApplyOrderText: ((orderText: String) -> Unit)? = null

  private var mLoading: LoadingLayout? = null
  private var mTable: SmartTableFrame<StoreExChangeTab>? = null
  private var refreshLayout: SmartRefreshLayout? = null
  /**
   * Set to true after a response with no rows and to false after a first page with rows; doRefresh
   * passes it to mTable.setSelected.
   */
  private var isEmpty = false
  /**
   * Sent as the "page" parameter and starts at pageIndexPri (1); isFirstPage compares against it
   * to choose between replacing and appending rows.
   */
  private var pageIndex = pageIndexPri

  /**
   * A reused rectangle that drawContentGrid fills for each status cell before drawing the line.
   */
  val mRect = Rect()

  companion object {
    const val pageIndexPri = 1
  }

  override fun getLayoutId(): Int {
    return R.layout.tuh_dang_store_exchange_v3_content_view_holder
  }

  override fun initView() {
    mLoading = mContentView?.findViewById(R.id.mLoading)
    refreshLayout = mContentView?.findViewById(R.id.refreshLayout)
    mTable = mContentView?.findViewById(R.id.mTable)
    mLoading?.setLoading(R.layout.tuh_dang_store_ex_change_v3_content_view_holder_loading)
    mLoading?.setEmpty(R.layout.tuh_dang_store_ex_change_v3_content_view_holder_empty)
    // The table is selected while it shows no rows: loadListData clears this when rows arrive, and
    // onEmpty and first-page failures set it again.
    mTable?.setSelected(true)
    // iniRefresh sets the static header and footer texts before the ClassicsHeader and
    // ClassicsFooter below are created.
    iniTable()
    iniRefresh()

    refreshLayout?.setRefreshHeader(ClassicsHeader(mContext))
    refreshLayout?.setRefreshFooter(ClassicsFooter(mContext))
    refreshLayout?.setOnRefreshListener { refreshLayout ->
      doRefresh()
    }
    refreshLayout?.setOnLoadMoreListener { refreshLayout ->
      doLoadMore()
    }
  }

  override fun layoutParams(): FrameLayout.LayoutParams {
    // Keeps the base params' other values and stretches the panel to fill its parent both ways.
    val params = super.layoutParams()
    params.width = FrameLayout.LayoutParams.MATCH_PARENT
    params.height = FrameLayout.LayoutParams.MATCH_PARENT
    return params
  }

  private fun doLoadMore() {
    mLoading?.showLoading()
    // The page advances before the request, so the response takes the append path in loadListData.
    pageIndex++
    onNetRequest()
  }

  /**
   * Starts again from page 1, so the response replaces all rows instead of appending.
   */
  private fun doRefresh() {
    mTable?.setSelected(isEmpty)
    mLoading?.showLoading()
    pageIndex = pageIndexPri
    onNetRequest()
  }

  private fun handColumn(column: Column<StoreExChangeOrderStatus>?) {
    // Every column gets a title from StoreExChangeTab.getColumnTitle by its id.
    column?.setColumnName(StoreExChangeTab.getColumnTitle(column.id))
    // column 5 shows the order status
    if (null != column && 5 == column.id) {
      column.setDrawFormat(OrderStatusDrawFormat())
    }
  }

  private fun iniRefresh() {
    // These fields are static on ClassicsFooter and ClassicsHeader, so the texts reach every
    // instance that reads them, not only this panel's.
    ClassicsFooter.REFRESH_FOOTER_PULLING =
        TuhDangScrip.getContext().getString(R.string.tuh_dang_july_refresh_footer_pulling)
    ClassicsFooter.REFRESH_FOOTER_RELEASE =
        TuhDangScrip.getContext().getString(R.string.tuh_dang_july_refresh_footer_release)
    ClassicsFooter.REFRESH_FOOTER_LOADING =
        TuhDangScrip.getContext().getString(R.string.tuh_dang_july_refresh_footer_loading)
    ClassicsFooter.REFRESH_FOOTER_REFRESHING =
        TuhDangScrip.getContext().getString(R.string.tuh_dang_july_refresh_footer_refreshing)
    ClassicsFooter.REFRESH_FOOTER_FINISH =
        TuhDangScrip.getContext().getString(R.string.tuh_dang_july_refresh_footer_finish)
    ClassicsFooter.REFRESH_FOOTER_FAILED =
        TuhDangScrip.getContext().getString(R.string.tuh_dang_july_refresh_footer_failed)
    ClassicsFooter.REFRESH_FOOTER_NOTHING =
        TuhDangScrip.getContext().getString(R.string.tuh_dang_july_refresh_footer_nothing)

    ClassicsHeader.REFRESH_HEADER_PULLING =
        TuhDangScrip.getContext().getString(R.string.tuh_dang_july_refresh_header_pulling)
    ClassicsHeader.REFRESH_HEADER_REFRESHING =
        TuhDangScrip.getContext().getString(R.string.tuh_dang_july_refresh_header_refreshing)
    ClassicsHeader.REFRESH_HEADER_LOADING =
        TuhDangScrip.getContext().getString(R.string.tuh_dang_july_refresh_header_loading)
    ClassicsHeader.REFRESH_HEADER_RELEASE =
        TuhDangScrip.getContext().getString(R.string.tuh_dang_july_refresh_header_release)
    ClassicsHeader.REFRESH_HEADER_FINISH =
        TuhDangScrip.getContext().getString(R.string.tuh_dang_july_refresh_header_finish)
    ClassicsHeader.REFRESH_HEADER_FAILED =
        TuhDangScrip.getContext().getString(R.string.tuh_dang_july_refresh_header_failed)
    ClassicsHeader.REFRESH_HEADER_UPDATE =
        TuhDangScrip.getContext().getString(R.string.tuh_dang_july_refresh_header_update)
    ClassicsHeader.REFRESH_HEADER_SECONDARY =
        TuhDangScrip.getContext().getString(R.string.tuh_dang_july_refresh_header_secondary)
  }

  private fun iniTable() {
    // The cast is unchecked, and a null column is skipped both here and in handColumn.
    mTable?.setColumnsHandler { column, datas -> if (null != column) handColumn(column as Column<StoreExChangeOrderStatus>) }
    mTable?.setViewSizeChange { w, h -> }
    mTable?.setTableInitExtra {
      it.config?.fixedXSequence = true
      // This grid format turns off every horizontal line through isShowHorizontalLine and draws
      // content grid only for the status column.
      it.config?.tableGridFormat = object : BaseGridFormat() {
        override fun drawContentGrid(
          canvas: Canvas?,
          col: Int,
          row: Int,
          rect: Rect?,
          cellInfo: CellInfo<*>?,
          paint: Paint?
        ) {
          if (null != cellInfo && null != cellInfo.column) {
            // draw a white 1dp line on top of the status column cells
            if (5 == cellInfo.column!!.id) {
              // A cell whose rect top is negative draws nothing; a null rect counts as top 0 and
              // is drawn.
              if ((rect?.top ?: 0) < 0) return
              // The line starts at x 0, not at the cell's left. For example, top 40 and right 300
              // give a line from (0,40) to (300,40). drawLine reads only left, top and right, so
              // the bottom at top plus 1dp is never used.
              mRect.set(
                0,
                rect?.top ?: 0,
                rect?.right ?: 0,
                (rect?.top ?: 0) + SizeUtils.dp2px(1f)
              )
              paint?.color = ContextCompat.getColor(mContext, R.color.tuh_dang_white)
              paint?.style = Paint.Style.FILL
              paint?.run {
                canvas?.drawLine(
                  mRect.left * 1f,
                  mRect.top * 1f,
                  mRect.right * 1f,
                  mRect.top * 1f,
                  this
                )
              }
            }
          }
        }

        override fun isShowHorizontalLine(col: Int, row: Int, cellInfo: CellInfo<*>?): Boolean {
          return false
        }
      }
    }
  }

  /**
   * True only when pageIndex is 1, which holds for onFirstLoading, refresh and the first page, but
   * not after a load more.
   */
  private fun isFirstPage() = pageIndex == pageIndexPri

  /**
   * A null or empty list goes to onEmpty; any other list becomes StoreExChangeTab rows, one per
   * bean.
   */
  private fun loadListData(list: List<StoreExChangeBean>?) {
    mLoading?.showContent()
    if (list.isNullOrEmpty()) {
      onEmpty()
      isEmpty = true
      return
    }
    // Both gestures are turned on here because onFirstLoading turned them off.
    if (isFirstPage()) {//第一次加载或刷新
      val rows: MutableList<StoreExChangeTab> = ArrayList()
      list.forEach { rows.add(StoreExChangeTab.create(it)) }
      mTable?.upTableData(rows)
      refreshLayout?.finishRefresh()
      refreshLayout?.setEnableLoadMore(true)
      refreshLayout?.setEnableRefresh(true)
      isEmpty = false
      mTable?.setSelected(false)
    } else {
      val rows: MutableList<StoreExChangeTab> = ArrayList()
      list.forEach { rows.add(StoreExChangeTab.create(it)) }
      // The new rows are added after the existing ones, and only the load more gesture is
      // finished.
      mTable?.addTableData(rows, true)
      mTable?.setSelected(false)
      refreshLayout?.finishLoadMore()
    }
  }

  private fun onEmpty() {
    // A later empty page keeps pageIndex, so after an empty page 3 the next load more asks for
    // page 4.
    if (isFirstPage()) {
      mTable?.setSelected(true)
      mLoading?.setEmptyText(TuhDangScrip.getContext().getString(R.string.tuh_dang_july_no_msg))
      mLoading?.showEmpty()
      refreshLayout?.finishRefresh()
    } else {
      refreshLayout?.finishLoadMore(false)
    }
  }

  private fun onNetRequest() {
    // The callback calls resetFirstLoading first, so onFirstLoading can run again after any
    // response, whether it succeeds or fails.
    HttpUtils.newInstance().onUrl("/kktranPayList")
      .addParam("page", pageIndex)
      .post(
        mContext,
        DataModel(StoreExChangeBeanWrapper::class.java)
      ) {
        resetFirstLoading()
        it?.onSuccess { dataModel ->
          loadListData(dataModel.dataS?.list)
          mApplyOrderText?.invoke(dataModel.dataS?.submitName ?: "")
        }

        it?.onFailure { e ->
          if (isFirstPage()) {
            mLoading?.setMErrorText(e.message ?: "")
            mLoading?.showError()

            mTable?.setSelected(true)
            refreshLayout?.finishRefresh(false)
          } else {
            ToastView.toastInfo(TuhDangScrip.getContext(), e.message)
            // The rows stay; the failed page is asked for again by the next load more.
            mLoading?.showContent()
            refreshLayout?.finishLoadMore(false)
            // For example, a failed page 3 puts pageIndex back to 2, and the next doLoadMore sends
            // 3 again.
            pageIndex--
          }
        }
      }
  }

  /**
   * True at the start and again after every response, through resetFirstLoading.
   */
  private var isFirstLoading = true

  /**
   * A public entry point for the first load; it resets the page to 1 and shows the loading view.
   */
  fun onFirstLoading() {
    // This is a one-shot guard, reset by resetFirstLoading.
    if (!isFirstLoading) return
    isFirstLoading = false
    mLoading?.showLoading()
    pageIndex = pageIndexPri;
    // Refresh and load more stay off until a first page arrives with rows, where loadListData
    // turns them back on.
    refreshLayout?.setEnableLoadMore(false)
    refreshLayout?.setEnableRefresh(false)
    onNetRequest()
  }

  /**
   * onNetRequest's callback calls this on every response, and outside code may call it as well.
   */
  fun resetFirstLoading() {
    isFirstLoading = true
  }
}
