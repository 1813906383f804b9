/*
 * Shows the user's service work orders as a paged list loaded over HTTP, with pull-to-refresh,
 * load-more, a button that opens a new-order screen, and a tap on each row that opens
 * OnLineFragment for that order. onInitView wires the views, the adapter, the click handlers, a
 * refresh event and the refresh listener, then starts the first load. Every load goes through
 * getWorkOrderList, whose result reaches handingList, onEmpty or the failure branch. The shared
 * pageIndex decides whether rows replace or extend the list and which refresh-layout call finishes
 * the gesture. mTitle is read in onCreate before onInitView and the child screens use it.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.my_issue_history

import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.DebouncingUtils
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.charge.view.SevenPlayLoadingView
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.charge.view.SevenPlaySinaRefreshView
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.my_issue_history.bean.MyHistoryBean
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.my_issue_history.bean.MyHistoryListBean
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.OnLineFragment
import com.pelrovia.tukhaidang.sdk.core.element.statelayout.StateLayout
import com.pelrovia.tukhaidang.sdk.core.practical.EventNotify
import com.pelrovia.tukhaidang.sdk.core.practical.http.DataModel
import com.pelrovia.tukhaidang.sdk.core.practical.http.HttpUtils
import com.pelrovia.tukhaidang.sdk.core.practical.listview_adapter.CommonListviewAdapter
import com.pelrovia.tukhaidang.sdk.core.practical.listview_adapter.ListviewViewHolder
import com.pelrovia.tukhaidang.sdk.core.theory.ui.fragment.TheoryFragment
import java.util.regex.Pattern

class MyHistoryFragment : TheoryFragment(), View.OnClickListener {

    // Strips all whitespace and line breaks
    fun replaceBlank(str: String?): String {
        // A null description gives an empty string, so the row's description view shows nothing.
        str ?: return ""
        // For example, "a b\n\tc" becomes "abc".
        val p = Pattern.compile("\\s*|\t|\r|\n")
        val m = p.matcher(str)// 获得一个 matcher 对象
        return m.replaceAll("")
    }

    private fun enterMsg(item: MyHistoryBean?, view: View) {
        // isValid rejects a quick repeat tap on the same view, so one tap pushes only one detail
        // screen.
        if (DebouncingUtils.isValid(view)) {
            // A null item or a null work_id passes an empty id.
            start(OnLineFragment.newInstance(mTitle, item?.work_id.orEmpty()))
        }
    }

    companion object {
        /**
         * Number of the first page. isFirstPage compares against it, and refresh and first loading
         * reset pageIndex to it.
         */
        const val pageIndexPri = 1

        fun newInstance(mTitle: String) = MyHistoryFragment().apply {
            arguments = bundleOf(
                "mTitle" to mTitle
            )
        }
    }

    /**
     * doLoadMore increments it, while doRefresh and onFirstLoading reset it to 1. Its value at the
     * moment of the request picks replace or append and which refresh-layout call finishes the
     * gesture.
     */
    private var pageIndex = pageIndexPri

    private var refreshLayout: TwinklingRefreshLayout? = null
    private var mLoading: StateLayout? = null
    private var mListView: ListView? = null

    override fun getLayoutId(): Int = R.layout.tuh_dang_my_history_fragment

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNavBack -> pop()
            R.id.history_hand_over -> {
                if (DebouncingUtils.isValid(v)) {
                    //这里要回主动触发refresh
                    val sendFragment = MyIssueSendFragment.newInstance(mTitle)
                    // The callback reloads the list from page 1, where the new order heads it.
                    sendFragment.onNotify = {
                        doRefresh()
                    }
                    start(sendFragment)
                }
            }
        }
    }

    private var mTitle = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument or a null value both leave mTitle as an empty string.
        mTitle = arguments?.getString("mTitle", "") ?: ""
    }

    private var mListViewAdapter: CommonListviewAdapter<MyHistoryBean>? = null

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)

        refreshLayout = view.findViewById(R.id.refreshLayout)
        mLoading = view.findViewById(R.id.mLoading)
        mListView = view.findViewById(R.id.mListView)


        // Tapping retry on the state layout restarts from the full-screen loading state on page 1.
        mLoading?.run {
            setNoBackground(true)
            setMRetryAction {
                onFirstLoading()
            }
        }


        // The adapter starts empty. onDataFill fills it, and the item click listener reads rows
        // back from it.
        mListViewAdapter = object : CommonListviewAdapter<MyHistoryBean>(
            _mActivity, R.layout.tuh_dang_my_history_fragment_item_list,
            arrayListOf()
        ) {
            override fun convert(viewHolder: ListviewViewHolder?, item: MyHistoryBean?, position: Int) {
                viewHolder?.let {
                    // Each setter returns the holder, so the calls chain. The unread badge is
                    // shown only when onReadNum is non-empty, and setImageByUrl gets a different
                    // drawable depending on whether state equals MyHistoryBean.state_handed.
                    it.setText(R.id.orderNumTv, item?.orderNum?.trim())
                        ?.setText(R.id.dateTv, item?.date)
                        ?.setText(R.id.descriptionTv, replaceBlank(item?.description))
                        ?.setText(R.id.stateName, item?.stateName)
                        ?.setText(R.id.unReading, item?.onReadNum())
                        ?.setVisible(R.id.unReading, item?.onReadNum()?.isNotEmpty() == true)
                        ?.setImageByUrl(
                            R.id.mUserAvatar,
                            item?.avatarImages.orEmpty(),
                            if (item?.state.equals(MyHistoryBean.state_handed)){
                                R.mipmap.tuh_dang_july_service_icon_true
                            } else {
                                R.mipmap.tuh_dang_july_service_icon_false
                            }
                        )
                }
            }
        }.also {
            mListView?.adapter = it
        }

        // position indexes the adapter's current rows, so the tapped row's bean gives the work_id.
        mListView?.setOnItemClickListener { parent, view, position, id ->
            enterMsg(mListViewAdapter?.getItem(position), view)
        }

        mLoading?.run {
            setNoBackground(true)
            setMRetryAction {
                onFirstLoading()
            }
        }

        view.findViewById<TextView>(R.id.mTitle)?.text = mTitle

        listOf(R.id.mNavBack, R.id.history_hand_over).forEach {
            view.findViewById<View>(it).setOnClickListener(this)
        }

        // Registered with this fragment as owner; each To_Refresh event reloads the list from page
        // 1.
        EventNotify
            .getInstance()
            .with(MyHistoryListBean.To_Refresh)
            .observerSticky(this, true, Observer {
                // Each "To_Refresh" event reloads the list from page 1.
                doRefresh()
            })

        refreshLayout?.setHeaderView(SevenPlaySinaRefreshView(_mActivity))
        refreshLayout?.setBottomView(SevenPlayLoadingView(_mActivity))
        refreshLayout?.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)
                doLoadMore()
            }

            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                doRefresh()
            }
        })
        // Runs last, after the adapter and listeners exist, so the first result has somewhere to
        // land.
        onFirstLoading()
    }

    private fun doLoadMore() {
        // After page 1 this sends page 2 with pagesize 10, and a non-empty result is appended to
        // the existing rows.
        pageIndex++
        getWorkOrderList()
    }

    private fun doRefresh() {
        pageIndex = pageIndexPri
        getWorkOrderList()
    }

    /**
     * pageIndex is read when the request is built, so callers set it first.
     */
    private fun getWorkOrderList() {
        HttpUtils.newInstance()
            .onUrl("/kkservingWoOrList")
            .addParam("pagesize", 10)
            .addParam("page", pageIndex)
            .post(_mActivity, DataModel(MyHistoryListBean::class.java)) {
                it?.onSuccess {
                    handingList(it.dataS)
                }
                it?.onFailure { exception ->
                    if (isFirstPage()) {
                        mLoading?.errorText = exception.message.orEmpty()
                        mLoading?.showError()
                        refreshLayout?.finishRefreshing()
                    } else {
                        refreshLayout?.finishLoadmore()
                        // A failed later page turns load-more off. It comes back only after a
                        // non-empty first page in handingList.
                        refreshLayout?.setEnableLoadmore(false)
                    }
                }
            }
    }

    private fun handingList(response: MyHistoryListBean?) {
        // A null response, a null list and an empty list all become null here and go to onEmpty.
        val list = response?.list?.takeIf { it.isNotEmpty() }
        if (list == null) {
            onEmpty()
        } else {
            mLoading?.showContent()
            // Rows are filled before the gesture is finished, so the list is already updated when
            // the header or footer closes.
            onDataFill(response)   //1-1.传递实体
            if (isFirstPage()) {
                //第一次刷新
                refreshLayout?.finishRefreshing()      //2-1.完成刷新
                // Load-more and refresh are re-enabled here because onFirstLoading, onEmpty or a
                // failure may have turned them off.
                refreshLayout?.setEnableLoadmore(true) //2-2.重置支持上拉加载更多
                refreshLayout?.setEnableRefresh(true)  //2-3.重置支持下拉刷新
            } else {
                //上拉加载更多
                refreshLayout?.finishLoadmore()      //2-4.完成加载更多
            }
        }
    }

    private fun isFirstPage() = pageIndex == pageIndexPri


    private fun onDataFill(response: MyHistoryListBean?) {
        // Page 1 replaces every row, which drops stale orders after a refresh. Later pages append.
        if (isFirstPage()) {
            //第一次刷新: 更新/数据/列表
            mListViewAdapter?.replace(
                response?.list ?: emptyList()
            )
        } else {
            //上拉加载更多: 追加/数据/列表
            mListViewAdapter?.addAll(
                response?.list ?: emptyList()
            )
        }
    }

    private fun onEmpty() {
        // An empty first page shows the empty view with load-more off. An empty later page means
        // no more data: the existing rows stay and only load-more is turned off.
        if (isFirstPage()) {
            mLoading?.setNoBackground(true)
            mLoading?.showEmpty()
            refreshLayout?.finishRefreshing()      //2-1.完成刷新
            refreshLayout?.setEnableLoadmore(false) //2-2.重置支持上拉加载更多
            refreshLayout?.setEnableRefresh(true)  //2-3.重置支持下拉刷新
        } else {
            //上拉加载更多=>没数据被禁用
            refreshLayout?.finishLoadmore()      //2-4.完成加载更多
            refreshLayout?.setEnableRefresh(true)  //2-3.重置支持下拉刷新
            refreshLayout?.setEnableLoadmore(false) //2-2.重置支持上拉加载更多
        }
    }

    private fun onFirstLoading() {
        //初始化：首次显示/加载/状态布局
        mLoading?.showLoading()
        pageIndex = pageIndexPri
        // Both gestures stay off while the full-screen loading view shows. handingList or onEmpty
        // re-enable refresh, while a failed first page leaves them off and the error view's retry
        // starts over.
        refreshLayout?.setEnableLoadmore(false)
        refreshLayout?.setEnableRefresh(false)
        getWorkOrderList()
    }

}
