package com.pelrovia.tukhaidang.sdk.core.theory.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelrovia.tukhaidang.sdk.R;
import com.pelrovia.tukhaidang.sdk.core.element.loading_layout.LoadingLayout;
import com.pelrovia.tukhaidang.sdk.core.theory.adapter.ls.RecyclerViewHolder;

import java.util.Collections;
import java.util.List;

/**
 * A page of one list, loaded page by page: the first page comes when the page is first seen or
 * pulled to refresh, the next ones when the list is scrolled to its end (load more).
 * onNetRequest asks for page getPageIndex() and hands the rows to loadListData (or the failure to
 * onFailed). Fixed views can be set above (header), below (foot), over (content) and behind (bag)
 * the list.
 */
public abstract class TheoryListFragment<T, A extends BaseQuickAdapter<T, RecyclerViewHolder>> extends TheoryFragment {

    protected A mAdapter;
    protected RecyclerView mRecyclerView;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected LoadingLayout mLoading;
    protected ViewGroup headerFixed;
    protected ViewGroup footerFixed;
    protected ViewGroup mContent;
    protected View listEmptyView;
    private ViewGroup mBagLayout;

    /**
     * The page number of the first page.
     */
    protected int mPrimaryPageIndex = 1;
    /**
     * The page the next request asks for.
     */
    protected int pageIndex = mPrimaryPageIndex;
    /**
     * True while the rows of the next loadListData replace the list instead of adding to it.
     */
    protected boolean mFirstRequest = true;
    /**
     * Whether scrolling to the end loads the next page.
     */
    protected boolean enableLoadMore = true;
    /**
     * Whether the list can be pulled to refresh.
     */
    protected boolean alwaysRefresh = true;

    protected abstract A createAdapter();

    /**
     * Requests page getPageIndex(); answers through loadListData or onFailed.
     */
    public abstract void onNetRequest();

    @Override
    public int getLayoutId() {
        return R.layout.tuh_dang_theory_list_fragment;
    }

    @LayoutRes
    public int getListEmptyLayout() {
        return R.layout.tuh_dang_theory_list_empty_view;
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    /**
     * Adds the list's own header and footer rows to mAdapter.
     */
    public void addHeaderAndFooterInList() {
    }

    /**
     * Fills listEmptyView for an empty first page.
     */
    public void preEmptyView() {
        setTip(getString(R.string.tuh_dang_theory_list_empty));
    }

    /**
     * Fills listEmptyView for a first page that failed.
     */
    public void preFailedView(@Nullable String failedText) {
        setTip(failedText);
    }

    private void setTip(String text) {
        TextView tip = listEmptyView == null ? null : listEmptyView.findViewById(R.id.mTipTv);
        if (tip != null) tip.setText(text);
    }

    @Override
    public void onInitView(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mBagLayout = view.findViewById(R.id.mBagLayout);
        headerFixed = view.findViewById(R.id.mHeaderFixed);
        footerFixed = view.findViewById(R.id.mFooterFixed);
        mContent = view.findViewById(R.id.mContent);
        mLoading = view.findViewById(R.id.mLoading);
        mSwipeRefreshLayout = view.findViewById(R.id.mSwipeRefreshLayout);
        mRecyclerView = view.findViewById(R.id.mRecyclerView);

        mRecyclerView.setLayoutManager(getLayoutManager());
        mAdapter = createAdapter();
        listEmptyView = LayoutInflater.from(view.getContext()).inflate(getListEmptyLayout(), mRecyclerView, false);
        mAdapter.setEmptyView(listEmptyView);
        // the empty view waits for the first answer
        mAdapter.setUseEmpty(false);
        addHeaderAndFooterInList();
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.getLoadMoreModule().setOnLoadMoreListener(this::onNetRequest);
        mAdapter.getLoadMoreModule().setEnableLoadMore(enableLoadMore);

        mSwipeRefreshLayout.setOnRefreshListener(this::onRefresh);
        mSwipeRefreshLayout.setEnabled(alwaysRefresh);
        mLoading.setRetryListener(v -> {
            mLoading.showLoading();
            firstRequest();
        });
        super.onInitView(view, savedInstanceState);
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
        mLoading.showLoading();
        firstRequest();
    }

    private void firstRequest() {
        mFirstRequest = true;
        pageIndex = mPrimaryPageIndex;
        onNetRequest();
    }

    /**
     * Pull to refresh: asks for the first page again.
     */
    public void onRefresh() {
        mAdapter.getLoadMoreModule().setEnableLoadMore(false);
        firstRequest();
    }

    /**
     * Shows the rows of the page just asked for: they replace the list after a first request (or
     * always, on a page without paging) and are added to it otherwise. An empty or null page ends
     * the paging.
     */
    public void loadListData(@Nullable List<T> list) {
        boolean first = mFirstRequest || !enableLoadMore;
        boolean empty = list == null || list.isEmpty();
        mFirstRequest = false;
        if (first) {
            mAdapter.setUseEmpty(true);
            if (empty) preEmptyView();
            mAdapter.setList(list);
        } else if (!empty) {
            mAdapter.addData(list);
        }
        // after setList, which turns load more back on
        onEndUp();
        if (!empty) pageIndex++;
        if (enableLoadMore) {
            if (empty) {
                mAdapter.getLoadMoreModule().loadMoreEnd(first);
            } else {
                mAdapter.getLoadMoreModule().loadMoreComplete();
            }
        }
    }

    /**
     * A request failed: an empty list shows the failure, a longer one lets load more be retried.
     */
    public void onFailed(@Nullable String failedText) {
        mFirstRequest = false;
        onEndUp();
        if (mAdapter.getData().isEmpty()) {
            mAdapter.setUseEmpty(true);
            preFailedView(failedText);
            mAdapter.notifyDataSetChanged();
        } else if (enableLoadMore) {
            mAdapter.getLoadMoreModule().loadMoreFail();
        }
    }

    /**
     * Ends the waiting: refresh spinner and loading view go, load more is back as set.
     */
    public void onEndUp() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(alwaysRefresh);
        }
        if (mLoading != null) mLoading.showContent();
        if (mAdapter != null) mAdapter.getLoadMoreModule().setEnableLoadMore(enableLoadMore);
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * The rows of the list.
     */
    public List<T> getMData() {
        return mAdapter == null ? Collections.emptyList() : mAdapter.getData();
    }

    public void addFixedHeader(@LayoutRes int layoutId) {
        inflateInto(layoutId, headerFixed);
    }

    public void addFixedFoot(@LayoutRes int layoutId) {
        inflateInto(layoutId, footerFixed);
    }

    /**
     * Fills the view over the list (hidden until shown).
     */
    public void addFixedContent(@LayoutRes int layoutId) {
        inflateInto(layoutId, mContent);
    }

    /**
     * Fills the background behind the page.
     */
    public void addBagLayout(@LayoutRes int layoutId) {
        inflateInto(layoutId, mBagLayout);
    }

    private void inflateInto(@LayoutRes int layoutId, ViewGroup parent) {
        LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, true);
    }

    public ViewGroup getHeaderFixed() {
        return headerFixed;
    }

    public ViewGroup getMContent() {
        return mContent;
    }

    public SwipeRefreshLayout getMSwipeRefreshLayout() {
        return mSwipeRefreshLayout;
    }

    public boolean isAlwaysRefresh() {
        return alwaysRefresh;
    }

    public void setAlwaysRefresh(boolean alwaysRefresh) {
        this.alwaysRefresh = alwaysRefresh;
    }

    public void setEnableLoadMore(boolean enableLoadMore) {
        this.enableLoadMore = enableLoadMore;
    }
}
