/*
 * Shows the gift pages as swipeable screens under a bottom tab bar. It reads a requested page id
 * from the arguments and builds the candidate pages, or only the service page when the user is
 * logged out. Those pages are filtered and ordered by the configurator's button list, and each
 * kept page gets one tab in the same order before the list is handed to the adapter. Two listeners
 * keep the bar and the ViewPager2 in step: a page change moves the bar, and a tab selection moves
 * the pager. Each side only acts when the other is at a different position.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.os.bundleOf
import androidx.viewpager2.widget.ViewPager2
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.bag.GivingBagFragment
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.charge.StoreExChangeV2Fragment
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.profile.ProfileFragmentLeiTing
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.ServiceV2FragmentTheoretic
import com.pelrovia.tukhaidang.sdk.core.element.bottom_bar.BottomBar
import com.pelrovia.tukhaidang.sdk.core.element.bottom_bar.BottomBarTab
import com.pelrovia.tukhaidang.sdk.core.theory.ui.fragment.TheoryFragment
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip

class GivingFragment : TheoryFragment(), BottomBar.OnTabSelectedListener {

    private var mBottomBar: BottomBar? = null
    private var mViewPager: ViewPager2? = null
    private var mAdapter: ViewPagerAdapter? = null
    private val mFragments: MutableList<TheoryFragment> = ArrayList()

    /**
     * Position in the bar and pager of the tab selected first; it stays 0 when the requested id is
     * not among the kept pages.
     */
    private var mShowIndex: Int = 0

    /**
     * Page id requested through newInstance, compared with pageId() and not a position; it is 1
     * when the arguments or key are absent.
     */
    private var mPageIndex: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mPageIndex = arguments?.getInt(PROPERTY_PAGE_INDEX, 1) ?: 1

        Log.d(
            LOG_TAG, "onCreate: mPageIndex " + mPageIndex
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registration made in onInitView.
        mViewPager?.unregisterOnPageChangeCallback(changeCallback)
    }

    /**
     * Each call creates four new page instances; their final order comes from the button
     * configuration, not from this list.
     */
    private fun pageLs(): List<TheoryFragment> {
        return ArrayList<TheoryFragment>().apply {
            add(
                GivingBagFragment.newInstance()
            )
            add(ServiceV2FragmentTheoretic.newInstance())
            add(StoreExChangeV2Fragment.newInstance())
            add(
                ProfileFragmentLeiTing.newInstance()
            )
        }
    }

    private fun pageLsV2(): List<TheoryFragment> {
        return ArrayList<TheoryFragment>().apply {
            add(
                ServiceV2FragmentTheoretic.newInstance()
            )
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.tuh_dang_gift_bag_v2_frame_fragment
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        // Repeats the read done in onCreate with the same default of 1.
        mPageIndex = arguments?.getInt(PROPERTY_PAGE_INDEX, 1) ?: 1

        Log.d(
            LOG_TAG, "onCreate: mPageIndex " + mPageIndex
        )

        mBottomBar = view.findViewById(R.id.mBottomBar)
        mViewPager = view.findViewById(R.id.mViewPager)

        mAdapter =
            ViewPagerAdapter(
                this
            )

        mViewPager?.adapter = mAdapter

        mViewPager?.setPageTransformer(
            ViewPagerTransformer()
        )
        mViewPager?.registerOnPageChangeCallback(changeCallback)

        // A logged-out user only gets the service page, and the bar frame is hidden further down.
        val mPageLs = if (TuhDangScrip.userEvent().isLogOut) pageLsV2() else pageLs()

        // Keep only the pages enabled by the game's menu button configuration, in its order; a view
        // made again (the fragment kept) starts from none, as the new bar has no tabs.
        mFragments.clear()
        // If gameBackground or its button list is null, no page is kept and both the bar and the
        // pager stay empty. If an id is listed twice, the same page instance is added twice.
        TuhDangScrip.configurator.gameBackground?.buttonConfigLs?.forEach { buttonConfig ->
            mPageLs.forEach { page ->
                if ((page as GivingPageIdeal).pageId() == buttonConfig.id) {
                    if (!buttonConfig.isOnHide()) {
                        mFragments.add(
                            page
                        )
                    }
                }
            }
        }

        // Unread flags are keyed by the page id as a string.
        val mapUnReadData =
            TuhDangScrip.configurator.gameReadSatu?.toMap() ?: HashMap()

        // Counts tab positions in mFragments order from 0, so mShowIndex ends up as a position, not
        // an id.
        mShowIndex = 0
        var tabPosition: Int = mShowIndex

        for (page in mFragments) {
            val pageIdeal = page as GivingPageIdeal
            // Example: with kept ids [2, 3, 4] and mPageIndex 3, the match happens at tabPosition
            // 1, so mShowIndex becomes 1.
            if (mPageIndex == pageIdeal.pageId()) {
                mShowIndex = tabPosition
            }
            // Advances even when _mActivity is null and no tab is added, so positions still follow
            // mFragments.
            tabPosition++
            _mActivity?.let {
                mBottomBar?.addItem(
                    BottomBarTab(it)
                        .setIconRes(pageIdeal.icon())
                        .setTitleRes(pageIdeal.title())
                        .setUnreadCountVisible(mapUnReadData[pageIdeal.pageId().toString()] != "0")
                )
            }
        }
        // Uses the same order as the tabs, so tab i and page i are the same page.
        mAdapter?.addAll(mFragments)
        mBottomBar?.setOnTabSelectedListener(this)
        mBottomBar?.setCurrentItem(mShowIndex)

        if (TuhDangScrip.userEvent().isLogOut) {
            view.findViewById<View?>(R.id.mBottomBarFrame)?.visibility =
                View.GONE
        }
    }

    private val changeCallback: ViewPager2.OnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // When the bar is null, -1 never equals a valid position, but the call below then does
            // nothing.
            if ((mBottomBar?.currentItemPosition ?: -1) != position) {
                mBottomBar?.setCurrentItem(position)
            }
        }
    }

    override fun onTabSelected(position: Int, prePosition: Int) {
        if ((mViewPager?.currentItem ?: -1) != position) {
            // Passing false jumps straight to the page instead of scrolling through the pages
            // between.
            mViewPager?.setCurrentItem(position, false)
        }
    }

    override fun onTabUnselected(position: Int) {

    }

    override fun onTabReselected(position: Int) {

    }

    companion object {

        private const val LOG_TAG = "HandoutFragment"

        private const val PROPERTY_PAGE_INDEX = "mPageIndex"

        /**
         * bottomIndex is a page id matched against pageId(), not a tab position.
         */
        fun newInstance(
            bottomIndex: Int
        ): GivingFragment {
            return GivingFragment().apply {
                arguments = bundleOf(
                    PROPERTY_PAGE_INDEX to bottomIndex
                )
            }
        }
    }
}
