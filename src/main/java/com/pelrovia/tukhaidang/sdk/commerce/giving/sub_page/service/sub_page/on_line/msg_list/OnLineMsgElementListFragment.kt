/*
 * Shows an online support chat as a multi-type message list and keeps it in step with a
 * DataRepository that this fragment serves as callback. When the view is set up, the repository is
 * bound and the first load tries the local cache: a non-empty cache is shown and followed by the
 * repository's looper request, otherwise history comes from the service. Pull-to-refresh asks for
 * earlier history, which is put in front of the list, while looper results are appended at the
 * end. Two OnLineMsgListHeaderTwo instances, one fixed above the list and one scrolling as an
 * adapter header, trade state as the list scrolls.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.effective.android.panel.PanelSwitchHelper
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.bean.ChatAddBean
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.bean.ChatListBean
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.bean.OnLineBean
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMoreMsgProvider
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMsgEmjProvider
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMsgImgProvider
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMsgProvider
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMsgVideoProvider
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.provider.UserMsgImgProvider
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.provider.UserMsgProvider
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.provider.UserMsgVideoProvider
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.util.DataRepository
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.util.DataRepositoryCallback
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.util.OnLineMsgListTouchListener
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.util.ServiceWorkOrderChatInfo
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.util.UnfilledHeight
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.view.OnLineMsgListHeaderTwo
import com.pelrovia.tukhaidang.sdk.core.theory.adapter.ls.RecyclerViewHolder
import com.pelrovia.tukhaidang.sdk.core.theory.adapter.multi.basic.SupperItemProvider
import com.pelrovia.tukhaidang.sdk.core.theory.ui.fragment.MultiElementListFragment
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip

/**
 * Receives message batches from the repository through DataRepositoryCallback and reports its
 * unread, first and last models back to it.
 */
class OnLineMsgElementListFragment : MultiElementListFragment<OnLineMsgBean, SupperItemProvider<OnLineMsgBean,RecyclerViewHolder>>() ,
    DataRepositoryCallback
{
    // Owned by this fragment for its whole life, and given the fragment's data in onDestroy.
    private val mRepository : DataRepository = DataRepository()

    // Lives in mContent outside the list, so it stays put while the scrolling twin moves with the
    // items.
    private var mHeaderFixTwo : OnLineMsgListHeaderTwo? = null
    private var mHeaderScrollTwo : OnLineMsgListHeaderTwo? = null
    // Read only once, in onInitView, when it is handed to the touch listener, so it must be set
    // before the view is initialised.
    var mHelper : PanelSwitchHelper ? = null

    companion object{
        private const val TAG = "OnLineMsgListFragment"
        fun newInstance() : OnLineMsgElementListFragment {
            val bundle = Bundle()
            val fragment = OnLineMsgElementListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    // Eight item providers, one per message kind, cover both the user side and the service side.
    override fun listItemProviderList() : MutableList<SupperItemProvider<OnLineMsgBean, RecyclerViewHolder>> {
        val provider : MutableList<SupperItemProvider<OnLineMsgBean,RecyclerViewHolder>> = mutableListOf()
        provider.add(UserMsgProvider())
        provider.add(UserMsgImgProvider())
        provider.add(ServiceMsgProvider())
        provider.add(ServiceMoreMsgProvider())
        provider.add(ServiceMsgImgProvider())
        provider.add(UserMsgVideoProvider())
        provider.add(ServiceMsgVideoProvider())
        provider.add(ServiceMsgEmjProvider())
        return provider
    }

    // Because this header sits in the adapter, headerLayoutCount includes it, and scrollToBottom
    // and chatFormer count it in their positions.
    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        mHeaderScrollTwo = OnLineMsgListHeaderTwo(_mActivity)
        mHeaderScrollTwo?.let { mAdapter?.addHeaderView(it) }
    }
    // Loading more at the end is turned off; older messages come only from pull-to-refresh.
    override fun onCreate(savedInstanceState : Bundle ?) {
        super.onCreate(savedInstanceState)
        setMSuperBackPressedSupport(false)
        setAddDividerItemDecoration(false)
        setEnableLoadMore(false)
        setAlwaysRefresh(true)
    }

    override fun onInitView(savedInstanceState : Bundle ?) {
        super.onInitView(savedInstanceState)
        mSwipeRefreshLayout?.setProgressBackgroundColorSchemeResource(R.color.tuh_dang_cs_line_third)
        mSwipeRefreshLayout?.setColorSchemeResources(R.color.tuh_dang_cs_line,R.color.tuh_dang_cs_line,R.color.tuh_dang_cs_line)
        mSwipeRefreshLayout?.elevation = 0f
        Log.d(TAG, "onInitView: ")
        mHeaderFixTwo = OnLineMsgListHeaderTwo(_mActivity)
        mHeaderFixTwo?.onFixed()
        mHeaderFixTwo?.let { mContent?.addView(it) }
        mContent?.visibility = View.VISIBLE
        // Padding is 16dp on the left, top and right and none at the bottom; with clipToPadding
        // off, items scroll through the padded area.
        mRecyclerView?.setPadding(SizeUtils.dp2px(16f),SizeUtils.dp2px(16f),SizeUtils.dp2px(16f),0)
        mRecyclerView?.clipToPadding = false
        mRecyclerView?.overScrollMode = View.OVER_SCROLL_NEVER
        // The touch listener gets whatever mHelper holds at this moment, null included; assigning
        // mHelper later does not reach it.
        mRecyclerView?.addOnItemTouchListener(OnLineMsgListTouchListener(mHelper))
        mAdapter?.setOnItemChildClickListener(null)
        mRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView : RecyclerView,dx: Int, dy: Int) {
                super.onScrolled(recyclerView,dx, dy)
                exChanged()
                // Report the empty space left below the last visible item
                if (recyclerView.layoutManager is LinearLayoutManager) {
                    // The gap is the inner height minus the bottom of the last attached child:
                    // with height 800, no bottom padding and a last bottom of 600, need is 200.
                    // Once the list overflows, the value turns negative.
                    val childCount = recyclerView.childCount
                    if (childCount > 0) {
                        val lastView = recyclerView.getChildAt(childCount - 1)
                        val bottom : Int = lastView.bottom
                        val h : Int = recyclerView.height - recyclerView.paddingBottom
                        val need = h - bottom
                        mRepository.mUnfilledHeight?.setUnfilledHeight(need)
                    }
                }
            }
        })
        // The repository is bound and given its callback before the headers read mRepository.info.
        mRepository.withFragment(this)
        mRepository.setRepositoryCallback(this)
        onUpData()
    }

    override fun onNetRequest() {
        Log.d(TAG, "onNetRequest: ")
        try {
            // A non-empty cache is shown at once and the looper request follows; an empty cache,
            // or any exception thrown here, falls back to a non-refresh history fetch.
            mRepository.getCacheFromLocal {
                if (it.isNotEmpty()) {
                    chatList(it)
                    mRepository.chatLsLooperFromService(_mActivity)
                } else {
                    mRepository.getHistoryFromService(_mActivity, false)
                }
            }
        } catch (e : Exception) {
            e.printStackTrace()
            mRepository.getHistoryFromService(_mActivity, false)
        }
    }

    // An empty batch skips loading and only calls onEndUp; it scrolls to the bottom in both cases.
    override fun chatList(ls : List<OnLineMsgBean>) {
        Log.d(TAG, "chatList: $ls")
        if (ls.isNotEmpty()) {
            loadListData(ls)
        } else {
            onEndUp()
        }
        scrollToBottom()
    }

    override fun chatListLooper(ls : List<OnLineMsgBean>) {
        if (mData.isEmpty()) {
            chatList(ls)
        } else {
            // Whether the list is at the bottom is checked before addData, because once rows are
            // added the list could always scroll down. New messages then move the view only for a
            // reader who was already at the bottom.
            val isAutoScroll = mRecyclerView != null && !mRecyclerView!!.canScrollVertically(1)
            mAdapter?.addData(ls)
            if (isAutoScroll) {
                scrollToBottom()
            }
        }
    }

    override fun chatFormer(ls: List<OnLineMsgBean>) {
        if (mData.isEmpty()) {
            chatList(ls)
        } else {
            // Older messages go in front of the existing ones. Scrolling to their count plus the
            // headers keeps the earlier first message in place: 10 older messages and 1 header
            // give position 11. The 32dp upward scroll then shows part of the newest older
            // message.
            mAdapter?.addData(0, ls)
            mRecyclerView?.scrollToPosition(ls.size + (mAdapter?.headerLayoutCount ?: 0))
            mRecyclerView?.smoothScrollBy(0,-SizeUtils.dp2px(32f))
        }
        // onEndUp runs in both branches, so an empty first batch reaches it twice, once through
        // chatList.
        onEndUp()
    }

    // Collects the models whose isOnUserId and isUnRead are both true, in list order. Items
    // without a model are skipped.
    override val chatListUnRead : MutableList<ChatListBean> get() {
        val unreadList = mutableListOf<ChatListBean>()
        mData.forEach {
            val model = it.mChatModel
            if (model != null) {
                if (model.isOnUserId && model.isUnRead) {
                    unreadList.add((model))
                }
            }
        }
        return unreadList
    }

    // Compares every key with every item. Each item whose chatId matches the key is marked read
    // with "1", gets the value as readContent and is redrawn at its stored uiPos, or 0 when that
    // is missing.
    override fun refreshReadList(map : MutableMap<String,String>) {
        map.forEach { (key, value) ->
            mData.forEach {
                val modelTemp = it.mChatModel
                if (key == modelTemp?.chatId ?: "") {
                    modelTemp?.read = "1"
                    modelTemp?.readContent = value
                    mAdapter?.notifyItemChanged(modelTemp?.uiPos ?: 0)
                }
            }
        }
    }

    // Null when the list is empty, and also when the first item carries no model; lastChat does
    // the same for the last item.
    override val firstChat : ChatListBean? get() {
        if (mData.isEmpty()) return null
        return mData.first().mChatModel
    }

    override val lastChat : ChatListBean? get() {
        if (mData.isEmpty()) return null
        return mData.last().mChatModel
    }

    fun getChatInfo() : OnLineBean? {
        return mRepository.info
    }

    // Passes the context from TuhDangScrip, not the fragment's activity.
    fun getServiceWorkOrderChatInfo() {
        mRepository.getServiceWorkOrderChatInfo(TuhDangScrip.getContext())
    }

    // Forwards to the repository. The scroll listener reports through this object, and onDestroy
    // clears it with null.
    fun setOnUnfilledHeight(mUnfilledHeight : UnfilledHeight ?) {
        mRepository.mUnfilledHeight = mUnfilledHeight
    }

    fun setServiceWorkOrderChatInfo(mServiceWorkOrderChatInfo : ServiceWorkOrderChatInfo?) {
        mRepository.mServiceWorkOrderChatInfo = mServiceWorkOrderChatInfo
    }

    fun setWorkId(workId : String) {
        mRepository.workId = workId
    }

    // Does nothing until the repository holds info; otherwise both headers get the same data.
    fun onUpData() {
        mRepository.info?.let {
            mHeaderScrollTwo?.upData(it)
            mHeaderFixTwo?.upData(it)
        }
    }

    // Switches the header state between the fixed and the scrolling header by scroll offset
    private fun exChanged() {
        val layoutManager = mRecyclerView?.layoutManager as LinearLayoutManager
        val firstItemPosition = layoutManager.findFirstVisibleItemPosition()
        val firstView = layoutManager.findViewByPosition(firstItemPosition)
        val itemHeight = firstView?.height ?: 0
        // The scrolled distance is estimated as position times the first visible view's height,
        // minus that view's top. For example, position 0, height 300 and top -250 give 250.
        // Against a contentFraHeight of 60 the threshold is 240, so the fixed header takes the
        // state.
        val firstItemCurrentTop = firstItemPosition * itemHeight - (firstView?.top ?: 0)
        if (firstItemCurrentTop >= itemHeight - (mHeaderScrollTwo?.contentFraHeight()
                ?: 0)) {
            mHeaderFixTwo?.upDataState(mHeaderScrollTwo)
        } else {
            mHeaderScrollTwo?.upDataState(mHeaderFixTwo)
        }
    }

    // The repository converts the beans. Unlike looper updates, this always scrolls to the bottom.
    fun addChatModel(list: MutableList<ChatAddBean>?) {
        mAdapter?.addData(mRepository.addChatLs(list))
        scrollToBottom()
    }

    fun scrollToBottom() {
        val layoutManager = mRecyclerView?.layoutManager
        if (layoutManager is LinearLayoutManager) {
            // Headers count in the last position: 5 messages and 1 header scroll to position 5.
            // With no rows nothing happens.
            val count = mData.size + (mAdapter?.headerLayoutCount ?: 0)
            if (count > 0) {
                layoutManager.scrollToPosition(count - 1)
            }
        }
    }

    // The true flag separates this refresh fetch from the initial fetches in onNetRequest.
    private fun onRefreshNetRequest() {
        mRepository.getHistoryFromService(_mActivity, true)
    }

    // The page index goes back to its primary value and load-more stays off before the earlier
    // history is requested.
    override fun onRefresh() {
        mFirstRequest = false
        mAdapter?.loadMoreModule?.isEnableLoadMore = false
        pageIndex = mPrimaryPageIndex
        onRefreshNetRequest()
    }

    // The repository gets the current data before super.onDestroy; after that the height listener
    // and the panel helper are released.
    override fun onDestroy() {
        mRepository.onDestroy(mData)
        super.onDestroy()
        setOnUnfilledHeight(null)
        mHelper = null
    }

}
