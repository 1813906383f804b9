/*
 * Lets the user write an issue, attach images if they choose, and submit it as a new work order.
 * On the submit click, an upload overlay is shown. If the image panel holds any images, the panel
 * uploads them first and hands the resulting list to onUpLoadMsg; otherwise an empty list goes
 * there directly. onUpLoadMsg posts the text and media, and onSendResult hides the overlay, shows
 * a toast, and on success opens OnLineFragment for the returned work id. The image panel is built
 * and attached in onInitView, and it is cleared and detached in onDestroy.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.my_issue_history

import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonParser
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.OnLineFragment
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.AbsViewPanel
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.ViewPanelProxy
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.ViewPanelRootView
import com.pelrovia.tukhaidang.sdk.core.practical.ToastView
import com.pelrovia.tukhaidang.sdk.core.practical.http.CommentModel
import com.pelrovia.tukhaidang.sdk.core.practical.http.HttpUtils
import com.pelrovia.tukhaidang.sdk.core.theory.ui.fragment.TheoryFragment
import com.pelrovia.tukhaidang.sdk.extra.view_poss.MyIssueSendViewPanel
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip

/**
 * 历史工单列表-发起工单
 */
class MyIssueSendFragment : TheoryFragment(), View.OnClickListener, ViewPanelProxy {

    private var mIssuePicAre: ViewPanelRootView? = null

    private var mViewHolder: MyIssueSendViewPanel? = null
    private var mUpLoad: View? = null
    override fun getLayoutId(): Int {
        return R.layout.tuh_dang_my_issue_send_fragment
    }

    /**
     * Called only when a successful response cannot be read for a work id, just before this screen
     * pops; nulled in onDestroy.
     */
    var onNotify: (() -> Unit)? = null


    /**
     * 上传结果
     */
    private fun onUpLoadMsg(ls: List<String?>) {
        val content = mInputEd?.text?.toString() ?: ""
        HttpUtils.newInstance()
            .onUrl("/kkservingWorkOrAdd")
            .addParam("content", content)
            .addParam("media", ls.joinToString())
            .posString(_mActivity) { onSendResult(it) }

    }

    /**
     * 进行结果回调
     */
    private fun onSendResult(response: Result<Any>?) {

        response?.onSuccess {
            // The cast is unchecked, so the String type argument is not verified at runtime.
            @Suppress("UNCHECKED_CAST")
            val comm = it as CommentModel<String>
            ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.tuh_dang_send_success))
            mUpLoad?.visibility = View.GONE
            try {
                // Expects a body like {"info":{"work_id":42}}, which gives the id "42". A missing
                // key or a non-numeric work_id throws into the catch below.
                val obj = JsonParser().parse(comm.dataS).asJsonObject
                val id: String =
                    obj["info"].asJsonObject["work_id"].asNumber.toString()

                startWithPop(
                    OnLineFragment.newInstance(
                        TuhDangScrip.getContext()
                            .getString(R.string.tuh_dang_m_on_line_issue), id
                    )
                )

            } catch (e: Exception) {
                e.printStackTrace()
                // When no id can be read, the caller is notified and the screen closes instead of
                // opening the chat page.
                onNotify?.invoke()
                pop()
            }

        }
        response?.onFailure {
            // The overlay is hidden on failure as well as on success, so the user can submit
            // again.
            mUpLoad?.visibility = View.GONE
            ToastView.toastInfo(_mActivity, it.message)
        }

    }


    companion object {


        private const val TAG = "MyIssueSendFragment"

        private const val maxPicItem: Int = 3

        /**
         * 创建实例
         */
        fun newInstance(mTitle: String): MyIssueSendFragment {
            val args = Bundle()
            val fragment = MyIssueSendFragment()
            args.putString("mTitle", mTitle)
            fragment.arguments = args
            return fragment
        }

    }

    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.mNavBack -> pop()
            R.id.history_hand_over -> {
                // The upload overlay stays visible until onSendResult hides it on success or failure.
                mUpLoad?.visibility = View.VISIBLE
                // A missing panel counts as zero images, so the submit skips the image upload and
                // posts an empty media list.
                if ((mViewHolder?.getImgSize()
                        ?: 0) > 0
                ) mViewHolder?.uploadImg(this::onUpLoadMsg) else onUpLoadMsg(
                    mutableListOf()
                )
            }
            else -> {}
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        onNotify = null
        mViewHolder?.clear()
        // Clears the back-reference that onInitView set on the panel.
        mViewHolder?.attachFragment = null
    }

    private var mInputEd: EditText? = null
    private var mTitle = ""


    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mUpLoad = view.findViewById(R.id.mUpLoad)
        mTitle = arguments?.getString("mTitle", "") ?: ""
        view.findViewById<TextView>(R.id.mTitle)?.text = mTitle

        mInputEd = view.findViewById(R.id.mInputEd)
        // Assigning the array replaces any filters already set on the field.
        mInputEd?.filters = arrayOf<InputFilter>(CharFilter.wnrCharFilter())

        mIssuePicAre = view.findViewById(R.id.mIssuePicAre)
        mViewHolder = mIssuePicAre?.let {
            MyIssueSendViewPanel(_mActivity, it)
        }
        mIssuePicAre?.addViewHolder(this, mViewHolder as AbsViewPanel)
        mViewHolder?.attachFragment = this

        (arrayOf(R.id.mNavBack, R.id.history_hand_over)).map {
            view.findViewById<View?>(it)?.setOnClickListener(this)
        }

    }

}
