/*
 * Shows the detail of one question and lets the user mark it helpful or not helpful. onCreate
 * reads the question id, onViewCreated binds the views and shows the loading state, and
 * onLazyInitView wires the clicks and the retry action before calling getInfo. getInfo posts to
 * /kkservingQuInfo, and parseData fills the title, the HTML content and the vote state. A vote
 * goes through submit as "1" or "2", and a successful submit reloads through getInfo, so the
 * locked buttons always reflect what the server returned.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.issue

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.core.element.statelayout.StateLayout
import com.pelrovia.tukhaidang.sdk.core.practical.ToastView
import com.pelrovia.tukhaidang.sdk.core.practical.http.CommentModel
import com.pelrovia.tukhaidang.sdk.core.practical.http.HttpUtils
import com.pelrovia.tukhaidang.sdk.core.theory.ui.fragment.TheoryFragment
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip

class IssueDetailFragment : TheoryFragment(), View.OnClickListener {
    companion object {
        /**
         * Stores the id under "questionId", the same key onCreate reads back.
         */
        fun newInstance(questionId: String): IssueDetailFragment {
            val args = Bundle()
            args.putString("questionId", questionId)
            val fragment = IssueDetailFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Stays "" until onCreate runs; it is sent as question_id in both the info request and the
     * vote request.
     */
    private var questionId: String = ""
    private var mLoading: StateLayout? = null
    private var mTitle: TextView? = null
    private var mDes: TextView? = null
    private var mNoHelpful: FrameLayout? = null
    private var mHelpful: FrameLayout? = null
    /**
     * The main_zone view, hidden by parseData once the server reports a vote.
     */
    private var mZone: View? = null

    override fun getLayoutId(): Int {
        return R.layout.tuh_dang_july_issue_detail_fragment
    }

    /**
     * main_helpful sends "1" and mNoHelpful sends "2", the same codes parseData reads back from
     * the "types" field.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNavBack -> pop()
            R.id.main_helpful -> {
                // 有帮助
                submit("1")
            }
            R.id.mNoHelpful -> {
                // 没帮助
                submit("2")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments or a missing key both leave the id as "".
        questionId = arguments?.getString("questionId", "") ?: ""
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
         // The helpful and not-helpful targets are taken from the ids of views bound in
         // onViewCreated, so this relies on that having run first; a null view contributes id 0.
         intArrayOf( R.id.mNavBack, mHelpful?.id ?: 0, mNoHelpful?.id ?: 0).forEach{view?.findViewById<View>(it)?.setOnClickListener(this)  }

        // A retry from the error state repeats the same request with the same questionId.
        mLoading?.mRetryAction = { getInfo() }
        getInfo()
    }

    /**
     * Shows loading, then either content or an error; the success branch and the failure branch
     * are checked independently.
     */
    private fun getInfo() {
        mLoading?.showLoading()
        HttpUtils.newInstance()
                .onUrl("/kkservingQuInfo")
                .addParam("question_id", questionId)
                .posString(_mActivity) { it ->
                    if (it.isSuccess) {
                        val model = it.getOrNull() as CommentModel<String>
                        try {
                            // A null dataS, a non-JSON value or JSON without "info" throws here
                            // and ends in the data-exception error instead of content.
                            parseData(model.dataS!!)
                            mLoading?.showContent()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            mLoading?.setErrorTextEx(TuhDangScrip.getContext().getString(R.string.tuh_dang_data_exception))
                            mLoading?.showError()
                        }
                    }
                    if (it.isFailure) {
                        val e: Throwable? = it.exceptionOrNull()
                        if (e != null) {
                            // The request's exception message becomes the error text; a null
                            // message gives empty text.
                            mLoading?.setErrorTextEx(e.message.orEmpty())
                            mLoading?.showError()
                        }
                    }
                }
    }

    private fun parseData(response: String) {
        // The response must be an object with an "info" object, for example
        // {"info":{"title":"…","content":"…","types":"1"}}; anything else throws into getInfo's
        // catch.
        val mInfo = org.json.JSONObject(response).getJSONObject("info")
        // optString yields "" for a missing key, so absent fields show as empty rather than
        // failing.
        mTitle?.text = mInfo.optString("title")
        val content = mInfo.optString("content")

        // The content is treated as HTML, and its images are fetched over HTTP by the image getter
        // bound to mDes.
        mDes?.text = com.pelrovia.tukhaidang.sdk.core.element.htmltextview.HtmlFormatter.formatHtml(
                com.pelrovia.tukhaidang.sdk.core.element.htmltextview.HtmlFormatterBuilder()
                        .setHtml(content)
                        .setImageGetter(com.pelrovia.tukhaidang.sdk.core.element.htmltextview.HtmlHttpImageGetter(mDes, true))
        )

        // "1" keeps only the helpful button and selects it, and "2" keeps only the not-helpful
        // button and selects it. Both cases hide main_zone and make both buttons unclickable. Any
        // other value, such as "" when no vote exists, leaves the buttons as laid out.
        when (val types = mInfo.optString("types")) {
            "1" -> {
                mNoHelpful?.visibility = View.GONE
                mNoHelpful?.isClickable = false
                mHelpful?.isClickable = false
                mHelpful?.isSelected = true
                mZone?.visibility = View.GONE
            }
            "2" -> {
                mHelpful?.visibility = View.GONE
                mNoHelpful?.isClickable = false
                mHelpful?.isClickable = false
                mNoHelpful?.isSelected = true
                mZone?.visibility = View.GONE
            }
        }
    }

    /**
     * On success the page is not updated locally; it reloads through getInfo, so parseData applies
     * the server's recorded vote.
     */
    private fun submit(tag: String) {
        HttpUtils.newInstance()
                .onUrl("/kkservingQuInfoOperate")
                .addParam("question_id", questionId)
                .addParam("types", tag)
                .posString(_mActivity, true) { it ->
                    if (it.isSuccess) {
                        getInfo()
                    }
                    if (it.isFailure) {
                        val e: Throwable? = it.exceptionOrNull()
                        if (e != null) {
                            // A failed vote only shows a toast and leaves the page and buttons
                            // unchanged.
                            ToastView.toastInfo(_mActivity, e.message)
                        }
                    }
                }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mZone =  view.findViewById(R.id.main_zone)
        mNoHelpful =  view.findViewById(R.id.mNoHelpful)
        mHelpful =  view.findViewById(R.id.main_helpful)
        mLoading =  view.findViewById(R.id.mLoading)
        mDes =  view.findViewById(R.id.mDesTv)
        mTitle =  view.findViewById(R.id.mTitleTv)

        // The loading state is shown as soon as the views exist, before onLazyInitView starts the
        // request.
        mLoading?.setNoBackground(true)
        mLoading?.showLoading()
    }
}
