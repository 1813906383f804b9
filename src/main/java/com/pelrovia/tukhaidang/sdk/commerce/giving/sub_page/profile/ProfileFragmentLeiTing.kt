/*
 * Shows a profile page: each time the page becomes visible it posts to "/kkuserMainList" and
 * passes the parsed UserProfileBean to a header view and to the menu list below it. mList is the
 * one list that both upData and the adapter use. upData refills it in place, and convert reads its
 * size to style the first, middle and last rows. A tap on a row is matched by the entry's id and
 * opens a sub-page; for id "5" it clears ACache and fetches the data again. mProfileBean stays
 * null until the first success, and until then the loading and error states are shown.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.profile

import android.os.Bundle
import android.text.format.Formatter
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import com.blankj.utilcode.util.DebouncingUtils
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.GivingPageIdeal
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.profile.account_band.AccountBandSettingFragment
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.profile.account_setting.AccountSettingFragmentLeiTing
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.profile.password_setting.PasswordSettingFragmentLeiTing
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.profile.sys_msg.SysMsgFragmentTheoretic
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.my_issue_history.MyHistoryFragment
import com.pelrovia.tukhaidang.sdk.core.element.statelayout.StateLayout
import com.pelrovia.tukhaidang.sdk.core.practical.ACache
import com.pelrovia.tukhaidang.sdk.core.practical.http.DataModel
import com.pelrovia.tukhaidang.sdk.core.practical.http.HttpUtils
import com.pelrovia.tukhaidang.sdk.core.practical.listview_adapter.CommonListviewAdapter
import com.pelrovia.tukhaidang.sdk.core.practical.listview_adapter.ListviewViewHolder
import com.pelrovia.tukhaidang.sdk.core.theory.ui.fragment.TheoryFragment
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip

class ProfileFragmentLeiTing: TheoryFragment(), GivingPageIdeal, AdapterView.OnItemClickListener {

    companion object {
        private const val TAG = "ProfileFragment"

        /**
         * The fragment gets an empty argument Bundle.
         */
        fun newInstance(): ProfileFragmentLeiTing {
            val args = Bundle()

            val fragment = ProfileFragmentLeiTing()
            fragment.arguments = args
            return fragment
        }
    }

    private var mLoading: StateLayout? = null

    private var mListView: ListView? = null
    private var mListViewAdapter: CommonListviewAdapter<UserProfileFun>? = null
    /**
     * This same instance is handed to the adapter, so upData must clear and refill it rather than
     * replace it.
     */
    val mList = mutableListOf<UserProfileFun>()
    private var mProfileHeaderView: ProfileHeaderView? = null


    /**
     * While this is null, getUserProfile shows the spinner and the error state; once set, later
     * refreshes keep the old content on screen.
     */
    private var mProfileBean: UserProfileBean? = null


    /**
     * Written by onPageOpenedStatus and read back by isPageOpened.
     */
    private var onViewOpened: Boolean = false



    override fun getLayoutId(): Int = R.layout.tuh_dang_profile_fragment

    override fun pageId(): Int = 4

    override fun title(): Int = R.string.tuh_dang_gift_floating_profile

    override fun icon(): Int = R.drawable.tuh_dang_gift_floating_profile

    override fun onPageOpenedStatus(isOpened: Boolean) {
        onViewOpened = isOpened
    }

    override fun isPageOpened(): Boolean = onViewOpened

    override fun onRootView(): View = requireView()



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isMSuperBackPressedSupport = false

    }



    override fun onDestroy() {
        super.onDestroy()
        isInitView = false
        isLoaded = false

    }


    override fun onInitView(parent: View, savedInstanceState: Bundle?) {
        super.onInitView(parent, savedInstanceState)

        mLoading = parent.findViewById(R.id.mLoading)
        mListView = parent.findViewById(R.id.mListView)

        // The header is built on _mActivity, which its account-switch code casts to Activity.
        mProfileHeaderView = ProfileHeaderView(_mActivity)

        mLoading?.setNoBackground(true)


        mListViewAdapter = object: CommonListviewAdapter<UserProfileFun>(requireActivity(), R.layout.tuh_dang_profile_fragment_item_list, mList) {
            override fun convert(holder: ListviewViewHolder?, t: UserProfileFun?, position: Int) {
                // The divider shows on every row but the last, and mZone only on the last; with 3
                // rows, positions 0 and 1 get the divider and position 2 gets mZone.
                holder?.setImageByUrl(R.id.mAvatar, t?.images)
                    ?.setText(R.id.mTitle, t?.name)
                    ?.setText(R.id.mTitleEx, t?.description)
                    ?.setVisible(R.id.mLine, position in 0 until mList.size - 1)
                    ?.setVisible(R.id.mZone, position >= mList.size - 1)

                    ?.setBgResource(R.id.mPanelView,
                        when (position) {
                            // The branches are checked in order, so a lone row (position 0, which
                            // is also size - 1) gets the first-row background.
                            0 -> R.drawable.tuh_dang_profile_fragment_item_bg_first
                            mList.size - 1 -> R.drawable.tuh_dang_profile_fragment_item_bg_end
                            else -> R.drawable.tuh_dang_profile_fragment_item_bg_mid
                        })
            }
        }
        mListView?.adapter = mListViewAdapter
        // The header takes list position 0, which is why onItemClick subtracts headerViewsCount.
        mListView?.addHeaderView(mProfileHeaderView)


        // Taps on the header's notification icon are debounced against the fragment's root view
        // before the system-message page opens.
        mProfileHeaderView?.mIntoSysMsg = {
            if (DebouncingUtils.isValid(requireView())) start(SysMsgFragmentTheoretic.newInstance())
        }

        mListView?.onItemClickListener = this

    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Header rows shift the list position; clicks on the header are ignored
        val index = position - (mListView?.headerViewsCount ?: 0)
        if (index < 0) return
        val bean = mList[index]
            // Ids "1" to "4" are debounced against the tapped row, or against the root view when
            // view is null; other ids do nothing.
            when (bean.id) {
                "1" -> if (DebouncingUtils.isValid(view ?: requireView())) {
                    start(AccountSettingFragmentLeiTing.newInstance(bean.name))
                }
                "2" -> if (DebouncingUtils.isValid(view ?: requireView())) {
                    start(PasswordSettingFragmentLeiTing.newInstance())
                }
                "3" -> if (DebouncingUtils.isValid(view ?: requireView())) {
                    start(AccountBandSettingFragment.newInstance())
                }
                "4" -> if (DebouncingUtils.isValid(view ?: requireView())) {
                    start(MyHistoryFragment.newInstance(TuhDangScrip.getContext().getString(R.string.tuh_dang_m_on_line_issue)))
                }
                "5" -> {
                    // No debounce here; after the cache is cleared, the refetch runs upData again,
                    // which rewrites the cache-size text.
                    ACache.get().clear()
                    getUserProfile()
                }
            else -> {}
        }
    }




    private fun getUserProfile() {
        // The spinner shows only on the first load.
        if (mProfileBean == null) mLoading?.showLoading()
        HttpUtils.newInstance().onUrl("/kkuserMainList").post(_mActivity, DataModel(UserProfileBean::class.java)) { result ->
            result?.onSuccess {

                mLoading?.showContent()
                upData(it.dataS)
            }
            result?.onFailure {
                if (mProfileBean == null) {
                    // A failure with no message shows an empty error text.
                    mLoading?.setErrorTextEx(it.message ?: "")
                    mLoading?.showError()
                }
            }
        }
    }


    private fun upData(response: UserProfileBean?) {
        mProfileBean = response

        // The header receives the bean even when it is null.
        mProfileHeaderView?.upData(response)



        mList.clear()
        // The entry with id "5" shows the current cache size
        response?.list?.forEach {
            if (it.id == "5")
                it.description = Formatter.formatFileSize(
                    TuhDangScrip.getContext(),
                    ACache.get().cacheSize()
                )
        }
        // A null list leaves mList empty; the adapter is notified either way.
        mList.addAll(response?.list ?: mutableListOf())
        mListViewAdapter?.notifyDataSetChanged()


    }



    override fun onSupportInvisible() {
        super.onSupportInvisible()
        onPageSupportInvisible()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        onPageSupportVisible()



        // Refetches on every visible event, so coming back from a sub-page reloads the header and
        // the list.
        getUserProfile()

    }


}
