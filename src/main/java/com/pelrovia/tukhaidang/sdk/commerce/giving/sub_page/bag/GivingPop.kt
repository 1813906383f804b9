/*
 * Shows a centered popup that, once created, posts the stored gift id to /kkpack and fills three
 * text views from the JSON reply. The user can then copy the returned code to the clipboard.
 * setGiftId has to be called before the popup is created, because onCreate sends whatever id is
 * stored at that time, which is an empty string by default. A StateLayout switches between
 * loading, content and error while the request runs. The code field links parseGift to the click
 * handler.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.bag

import android.content.Context
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.ClipboardUtils
import com.lxj.xpopup.core.CenterPopupView
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.core.element.statelayout.StateLayout
import com.pelrovia.tukhaidang.sdk.core.practical.ToastView
import com.pelrovia.tukhaidang.sdk.core.practical.http.HttpUtils
import com.pelrovia.tukhaidang.sdk.core.practical.hideSysUI
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip

import org.json.JSONException
import org.json.JSONObject

class GivingPop(context: Context) : CenterPopupView(context), View.OnClickListener {

    private var mGiftId: String = ""
    private var mStateLayout: StateLayout? = null
    private var info: TextView? = null
    private var methods: TextView? = null
    private var copy: TextView? = null
    /**
     * Screen sizes are read once, at construction, and size the popup from then on.
     */
    private var mScreenWidth: Int = TuhDangScrip.onScreenWidth()
    private var mScreenHeight: Int = TuhDangScrip.onScreenHeight()
    private var code: String = ""

    override fun getImplLayoutId(): Int = R.layout.tuh_dang_gift_bag_pop

    override fun getMaxWidth(): Int {
        // A 1920-pixel-wide screen, for example, caps the popup at 960 pixels.
        return (mScreenWidth * 0.5f).toInt()
    }

    override fun getMinimumHeight(): Int {
        // A 1080-pixel-tall screen, for example, gives a minimum height of 432 pixels.
        return (mScreenHeight * 0.4f).toInt()
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.cs_gb_item_get) {
            // The code is empty until a reply has been parsed, so taps before that copy nothing
            // and show no toast.
            if (code.isEmpty()) return
            ClipboardUtils.copyText(code)
            ToastView.toastInfo(
                TuhDangScrip.getContext(),
                TuhDangScrip.getContext().getString(R.string.tuh_dang_july_copy)
            )
        }
    }


    override fun onCreate() {
        super.onCreate()
        mStateLayout = findViewById(R.id.mLoading)
        info = findViewById(R.id.cs_gb_dia_info)
        methods = findViewById(R.id.cs_gb_dia_methods)
        copy = findViewById(R.id.cs_gb_item_get)
        findViewById<View>(R.id.cs_gb_item_get).setOnClickListener(this)
        // Runs only after the views above are bound, because the result callbacks write into them.
        getGift()
    }

    private fun getGift() {
        mStateLayout?.showLoading()
        HttpUtils.newInstance().onUrl("/kkpack").addParam("id", mGiftId).posString(
            context
        ) {
                it?.onSuccess {
                    // A null dataS, a non-JSON dataS or a missing explain or code field throws
                    // here and shows the error state.
                    try {
                        parseGift(it.dataS!!)
                        mStateLayout?.showContent()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mStateLayout?.showError()
                    }
                }

                it?.onFailure {
                    // The message is stored before showError so the error state can display it,
                    // and a null message becomes empty text.
                    mStateLayout?.errorTextEx = it.message ?: ""
                    mStateLayout?.showError()
                }
        }
    }

    // 解析礼包内容
    @Throws(JSONException::class)
    private fun parseGift(response: String) {
        val json = JSONObject(response)
        // Uses optString, so a missing content field gives an empty string, while explain and code
        // use getString and throw if they are missing.
        val content = json.optString("content")
        val explain = json.getString("explain")
        code = json.getString("code")
        copy?.text =
            TuhDangScrip.getContext().getString(R.string.tuh_dang_str_copy_conversion_code_1, code)
        methods?.text = explain
        info?.text = content
    }

    fun setGiftId(mGiftId: String): GivingPop {
        this.mGiftId = mGiftId
        return this
    }

    override fun onDismiss() {
        super.onDismiss()
        hideSysUI(context)
    }

}
