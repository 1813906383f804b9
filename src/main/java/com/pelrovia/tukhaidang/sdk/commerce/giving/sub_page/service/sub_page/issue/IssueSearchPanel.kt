/*
 * Overlay panel that queries the server for its search text as soon as its view is initialised and
 * lists the matches. Picking a row hands that IssueSearchBean to the listener set through
 * setItemClickListener, while tapping mZone hands it null; either way the panel then detaches
 * itself. A failed response, a null list or an empty list also detaches it, so the panel stays up
 * only while there are results. The two setters return the panel for chaining.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.issue

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ListView
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.issue.bean.IssueSearchBean
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.issue.bean.IssueSearchListBean
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.AbsViewPanel
import com.pelrovia.tukhaidang.sdk.core.element.statelayout.StateLayout
import com.pelrovia.tukhaidang.sdk.core.practical.http.DataModel
import com.pelrovia.tukhaidang.sdk.core.practical.http.HttpUtils

class IssueSearchPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView), AdapterView.OnItemClickListener, View.OnClickListener {

    private var mLoading: StateLayout? = null
    private var mListView: ListView? = null
    private var mSearchText: String = ""
    /**
     * Receives the picked result, or null when mZone is tapped; it runs before the panel removes
     * itself.
     */
    private var mItemClickListener: ((IssueSearchBean?) -> Unit)? = null
    private var mAdapter: ArrayAdapter<IssueSearchBean>? = null

    override fun getLayoutId(): Int {
        return R.layout.tuh_dang_issue_search_pop
    }

    override fun initView() {
        // Asks the parent not to intercept touch events, so gestures over the panel stay with it.
        mContentView?.parent?.requestDisallowInterceptTouchEvent(true)
        mLoading = mContentView?.findViewById(R.id.mLoading)
        mListView = mContentView?.findViewById(R.id.mListView)
        mLoading?.setNoBackground(true)
        // ArrayAdapter fills the mIconText view of each row with the item's toString(), so that is
        // the text each result shows.
        mAdapter = ArrayAdapter(
            mContext,
            R.layout.tuh_dang_issue_search_pop_list_item,
            R.id.mIconText
        )
        mListView?.adapter = mAdapter
        mListView?.onItemClickListener = this
        intArrayOf(R.id.mZone).forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }
        // The query uses whatever mSearchText holds at the moment initView runs.
        getSearch()
    }

    private fun getSearch() {
        mLoading?.showLoading()
        HttpUtils.newInstance()
            .onUrl("/kkservingQuSearch")
            .addParam("search", mSearchText)
            .post(
                mContext,
                DataModel<IssueSearchListBean>(IssueSearchListBean::class.java)
            ) {
                it?.onSuccess {
                    val dataS: IssueSearchListBean? = it.dataS
                    // an empty result closes the panel
                    if (dataS?.list?.isNotEmpty() ?: true) {
                        if (dataS?.list != null) {
                            mLoading?.showContent()
                            mAdapter?.addAll(dataS?.list ?: emptyList())
                        } else {
                            removeFromParent()
                        }
                    } else {
                        removeFromParent()
                    }
                }
                it?.onFailure {
                    removeFromParent()
                }
            }
    }

    /**
     * Full width and height, pinned to the top of the parent.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        val lp = super.layoutParams()
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT
        lp.gravity = Gravity.TOP
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT

        return lp
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        mItemClickListener?.invoke(mAdapter?.getItem(position))
        removeFromParent()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mZone -> {
                mItemClickListener?.invoke(null)
                removeFromParent()
            }
        }
    }

    /**
     * Affects the query only if set before initView calls getSearch.
     */
    fun setSearchText(mSearchText: String): IssueSearchPanel {
        this.mSearchText = mSearchText
        return this
    }

    fun setItemClickListener(mItemClickListener: ((IssueSearchBean?) -> Unit)?): IssueSearchPanel {
        this.mItemClickListener = mItemClickListener
        return this
    }

}
