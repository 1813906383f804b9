/*
 * A bottom popup, capped at 70% of screen height, that fetches and shows the details of one
 * question. onCreate finds the title, content and state-layout views, wires the close button, then
 * starts the request, so questionId must already be set. The request posts question_id to
 * /kkservingQuInfo. Its callback parses the returned JSON into the title and HTML content and
 * switches the state layout to content, or to an error on failure. Dismissing calls hideSysUI when
 * the host is an AppCompatActivity.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.pop

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.lxj.xpopup.core.BottomPopupView
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.core.element.htmltextview.HtmlFormatter
import com.pelrovia.tukhaidang.sdk.core.element.htmltextview.HtmlFormatterBuilder
import com.pelrovia.tukhaidang.sdk.core.element.htmltextview.HtmlHttpImageGetter
import com.pelrovia.tukhaidang.sdk.core.element.statelayout.StateLayout
import com.pelrovia.tukhaidang.sdk.core.practical.hideSysUI
import com.pelrovia.tukhaidang.sdk.core.practical.http.CommentModel
import com.pelrovia.tukhaidang.sdk.core.practical.http.HttpUtils
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip

import org.json.JSONObject

/**
 * 页面介绍：更多信息
 *
 */
@SuppressLint("ViewConstructor")
class ServiceMoreMsgPop(context: Context) : BottomPopupView(context) {

    public var questionId: String = ""

    private var mTitle: TextView? = null
    private var mContent: TextView? = null
    private var mLoading: StateLayout? = null

    override fun getImplLayoutId(): Int {
        return R.layout.tuh_dang_july_service_more_msg_pop
    }

    /**
     * For example, a 2000 px screen gives a maximum height of 1400 px.
     */
    override fun getMaxHeight(): Int {
        return (TuhDangScrip.onScreenHeight() * 0.7f).toInt()
    }

    override fun onCreate() {
        super.onCreate()
        mTitle = findViewById(R.id.mTitle)
        mContent = findViewById(R.id.mContent)
        mLoading = findViewById(R.id.mLoading)

        findViewById<View>(R.id.mClear).setOnClickListener {
            this.dismiss()
        }

        getServiceMoreMsgMore()
    }

    private fun getServiceMoreMsgMore(){

        mLoading?.showLoading()

        HttpUtils.newInstance()
            .onUrl("/kkservingQuInfo")
            .addParam("question_id",questionId)
            .posString(context){
                // A null result, or a successful one with no value, leaves the loading state
                // showing.
                it?.apply {
                    if (isSuccess) {
                        getOrNull()?.apply {
                            try {
                                // dataS!! throws on a null body, and parseData throws on bad JSON
                                // or a missing info object. Both cases land in the catch and show
                                // the data-exception string.
                                parseData(dataS!!)
                                mLoading?.showContent()
                            }catch (e:Exception){
                                e.printStackTrace()
                                mLoading?.setErrorTextEx(TuhDangScrip.getContext().getString(R.string.tuh_dang_data_exception))
                                mLoading?.showError()
                            }
                        }
                    }
                }

                // A failed result shows its exception message, or empty text when the message is
                // null.
                it?.exceptionOrNull()?.apply {
                    mLoading?.setErrorTextEx(message ?: "")
                    mLoading?.showError()
                }
            }
    }

    private fun parseData(json :String){
        // getJSONObject throws if info is absent, while optString does not throw for a missing
        // title or content.
        val info = JSONObject(json).getJSONObject("info")
        mTitle?.text = info.optString("title")

        val content = info.optString("content")
        mContent?.text = HtmlFormatter.formatHtml(HtmlFormatterBuilder()
            .setHtml(content)
            .setImageGetter(HtmlHttpImageGetter(mContent, true))
        )
    }

    override fun onDismiss() {
        super.onDismiss()
        if (activity is AppCompatActivity){
            activity.hideSysUI()
        }
    }
}
