/*
 * Shows a paged list of issues with a search box whose text drives an overlay of live results.
 * Each edit calls showPop, which replaces any open IssueSearchPanel inside the content container
 * mPanelView and fades that container in or out. The ViewPanelProxy overrides tear panels down and
 * restore swipe refresh. Picking a search result tags it in the list header and opens
 * IssueDetailFragment, as do taps on header or list items. onNetRequest feeds each page into
 * loadListData.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.issue

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.issue.bean.IssueBean
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.issue.bean.IssueBeanList
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.ViewPanelProxy
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.ViewPanelRootView
import com.pelrovia.tukhaidang.sdk.core.practical.goneAlphaAnimation
import com.pelrovia.tukhaidang.sdk.core.practical.visibleAlphaAnimation
import com.pelrovia.tukhaidang.sdk.core.practical.http.DataModel
import com.pelrovia.tukhaidang.sdk.core.practical.http.HttpUtils
import com.pelrovia.tukhaidang.sdk.core.theory.adapter.ls.RecyclerViewHolder
import com.pelrovia.tukhaidang.sdk.core.theory.ui.fragment.SoleListFragment

class IssueFragmentTheoretic : SoleListFragment<IssueBean>(), View.OnClickListener,
    ViewPanelProxy {

    private var mTitle: String = ""
    private var mSearch: EditText? = null
    private var mPanelView: ViewPanelRootView? = null
    private var mHeader: IssueFragmentListHeaderView? = null

    //Search
    private var mIssueSearchHolder: IssueSearchPanel? = null

    companion object {

        private const val TAG = "IssueFragment"

        /**
         * Stores the title under the key "mTitle", which onCreate reads back; without arguments
         * the title falls back to an empty string.
         */
        fun newInstance(mTitle: String): IssueFragmentTheoretic {
            val args = Bundle()
            args.putString("mTitle", mTitle)
            val fragment = IssueFragmentTheoretic()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getItemLayout(): Int {
        return R.layout.tuh_dang_issue_fragment_list_item
    }

    override fun convertItem(holder: RecyclerViewHolder?, item: IssueBean) {
        holder?.setText(R.id.mTitle, item.getTitle())?.setText(R.id.mDes, item.getDescription())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mTitle = arguments?.getString("mTitle", "") ?: ""
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        addBagLayout(R.layout.tuh_dang_cs_bg_layout)
        addFixedHeader(R.layout.tuh_dang_issue_fragment_header)
        addFixedContent(R.layout.tuh_dang_issue_fragment_content)
        getHeaderFixed()?.findViewById<TextView>(R.id.mNavBack)?.text = mTitle
        // mContainer sits inside the fixed content; search panels are attached here, and the back
        // and remove overrides look up its last view.
        mPanelView = getMContent()?.findViewById(R.id.mContainer)
        intArrayOf(R.id.mNavBack)
            .forEach { view?.findViewById<View>(it)?.setOnClickListener(this) }
        mSearch = view?.findViewById(R.id.mSearchTv)
        mSearch?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Runs on every edit, including the clear after a result is picked, so each change
            // either rebuilds or closes the panel.
            override fun afterTextChanged(s: Editable?) {
                showPop()
            }

        })
    }

    private fun showPop() {
        // At most one search panel is kept: the previous one is detached first, so each keystroke
        // starts a fresh search.
        mIssueSearchHolder?.removeFromParent()
        val text = (mSearch?.text ?: "").toString()
        // Empty text hides the overlay; for example, deleting "ab" down to "" fades the content
        // out and leaves no panel attached.
        if (text.isEmpty()) {
            getMContent()?.goneAlphaAnimation()
        } else {
            getMContent()?.visibleAlphaAnimation()
            // Pull-to-refresh stays off while results overlay the list; removeAllFromParent turns
            // it back on according to isAlwaysRefresh().
            getMSwipeRefreshLayout()?.isEnabled = false
            mIssueSearchHolder = IssueSearchPanel(_mActivity, mPanelView as ViewGroup)
                .setSearchText(text)
                .setItemClickListener {
                    hideSoftInput()
                    // A null item comes from tapping the panel's outside zone; it is neither
                    // tagged nor opened, but the search is still cleared.
                    it?.let { mHeader?.addTag(it) }
                    // The debounce key matches the one in onItemClick, so opening the same
                    // question from search and from the list within 2000 ms starts it once.
                    if (DebouncingUtils.isValid("IssueFragment-${it?.question_id}", 2_000)) {
                        it?.let { start(IssueDetailFragment.newInstance(it.question_id)) }
                    }
                    // Clearing fires afterTextChanged, which calls showPop with empty text and
                    // detaches this panel.
                    mSearch?.setText("")
                    getMContent()?.goneAlphaAnimation()
                }.also { it.addToParent(this) }
        }
    }

    /**
     * Back first closes the topmost panel in mPanelView and consumes the event; only with no panel
     * open does it fall through to the default.
     */
    override fun onBackPressedSupport(): Boolean {
        return mPanelView?.getLastViewHolderContentView()?.let {
            it.mCurrentProxy?.removeFromParent()
            return@let true
        } ?: return super.onBackPressedSupport()
    }

    /**
     * After the proxy's teardown, drops the last panel view, resets refresh and hides the overlay
     * container.
     */
    override fun removeAllFromParent() {
        super<ViewPanelProxy>.removeAllFromParent()
        mPanelView?.getLastViewHolderContentView()?.let { mPanelView?.removeView(it) }
        getMSwipeRefreshLayout()?.isEnabled = isAlwaysRefresh()
        getMContent()?.goneAlphaAnimation()
    }

    /**
     * Unlike removeAllFromParent, this leaves refresh state and container visibility unchanged.
     */
    override fun removeFromParent() {
        super<ViewPanelProxy>.removeFromParent()
        mPanelView?.getLastViewHolderContentView()?.let { mPanelView?.removeView(it) }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNavBack -> {
                pop()
            }
        }
    }

    /**
     * Requests the current page index; a failure still calls loadListData(null) before reporting
     * the message.
     */
    override fun onNetRequest() {
        HttpUtils.newInstance()
            .onUrl("/kkservingQuList")
            .addParam("page", getPageIndex())
            .post(
                _mActivity,
                DataModel<IssueBeanList>(IssueBeanList::class.java)
            ) {
                it?.onSuccess {
                    val dataS: IssueBeanList? = it.dataS
                    loadListData(dataS?.list)
                }
                it?.onFailure {
                    loadListData(null)
                    onFailed(it.message)
                }
            }
    }

    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        mHeader = IssueFragmentListHeaderView(_mActivity)
        // Header taps are debounced per view rather than per question id.
        mHeader?.onItemClick = {
            if (DebouncingUtils.isValid(requireView())) {
                it?.let { start(IssueDetailFragment.newInstance(it.question_id)) }
            }
        }
        mAdapter?.addHeaderView(mHeader!!)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        val item: IssueBean? = mAdapter?.getItem(position)
        if (DebouncingUtils.isValid("IssueFragment-${item?.question_id}", 2_000)) {
            // A null item yields an empty question id.
            start(IssueDetailFragment.newInstance(item?.question_id ?: ""))
        }
    }

}
