/*
 * Shows a paged list of system messages. Each page request posts the current page index to the
 * message endpoint, and the parsed list goes to the base list fragment, which binds each row
 * through convertItem. onInitView adds a fixed header with a back button and a background layout.
 * On success the loading view shows its content; on failure it shows an error state with the
 * exception message. The empty and failed states write different strings into the same tip text
 * view.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.profile.sys_msg

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.core.practical.http.DataModel
import com.pelrovia.tukhaidang.sdk.core.practical.http.HttpUtils
import com.pelrovia.tukhaidang.sdk.core.theory.adapter.ls.RecyclerViewHolder
import com.pelrovia.tukhaidang.sdk.core.theory.ui.fragment.SoleListFragment
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip

class SysMsgFragmentTheoretic : SoleListFragment<SysMsgBean>() {

    companion object {
        /**
         * The arguments bundle is empty because the fragment takes no parameters.
         */
        fun newInstance(): SysMsgFragmentTheoretic {
            val args = Bundle()
            val fragment = SysMsgFragmentTheoretic()
            fragment.arguments = args
            return fragment
        }
    }


    override fun convertItem(holder: RecyclerViewHolder?, item: SysMsgBean) {
        // Every binding is reached through ?., so a null holder skips all of them.
        holder?.setImageNetUrl(R.id.mAvatar, item.avatarImages)
            ?.setText(R.id.mTitle,item.title)
            ?.setText(R.id.mDate,item.date)
            ?.setText(R.id.mDes,item.content)
    }


    override fun getItemLayout(): Int {
        return R.layout.tuh_dang_sys_msg_fragment_item
    }


    override fun getListEmptyLayout(): Int {
        return R.layout.tuh_dang_sys_msg_fragment_empty_view
    }


    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)

        addFixedHeader(R.layout.tuh_dang_sys_msg_fragment_header)
        addBagLayout(R.layout.tuh_dang_cs_bg_layout)

        // The back view is looked up in the header added above, so this must come after
        // addFixedHeader.
        getHeaderFixed()?.findViewById<View>(R.id.mNavBack)?.setOnClickListener {
            pop()
        }

    }


    override fun onNetRequest() {
        // The page parameter comes from getPageIndex, so each call fetches the page the base
        // fragment is on.
        HttpUtils.newInstance().onUrl("/kksysMeList").addParam("page", getPageIndex()).post(
            _mActivity,
            DataModel(SysMsgBeanFrame::class.java)
        ) {
            result ->
            result?.onSuccess {
                mLoading?.showContent()
                // If the data or its list is null, null is passed on to loadListData.
                loadListData((it.dataS as SysMsgBeanFrame?)?.list)
            }

            result?.onFailure {
                // A null exception message becomes an empty error text.
                mLoading?.setMErrorText(it.message ?: "")
                mLoading?.showError()
            }
        }
    }

    override fun preEmptyView() {
        listEmptyView?.findViewById<TextView>(R.id.mTipTv)?.text =
            TuhDangScrip.getContext().getText(R.string.tuh_dang_july_no_msg)
    }

    override fun preFailedView(failedText: String?) {
        // Writes to the same tip view as preEmptyView, but sets the no-network string.
        listEmptyView?.findViewById<TextView>(R.id.mTipTv)?.text =
            TuhDangScrip.getContext().getText(R.string.tuh_dang_str_not_network)

    }

}
