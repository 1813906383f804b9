/*
 * Shows an agreement prompt whose text is a protocol string from the game API config followed by a
 * formatted login message. Inside that message, the policy name is styled and opens the policy
 * page when tapped. Both the agree and disagree buttons record the choice in isAgree and then call
 * removeAllFromParent, so isAgree holds the last choice once the panel has gone.
 */
package com.pelrovia.tukhaidang.sdk.commerce.logging.view_panel

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import android.widget.TextView
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.web.view_holder.UserDealPanel
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.AbsViewPanel
import com.pelrovia.tukhaidang.sdk.core.practical.JssSpannableString
import com.pelrovia.tukhaidang.sdk.core.ridge.TuhDangPath
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip

class GamerLoginTipsHolder(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView), View.OnClickListener {

    /**
     * true  同意条约, false 不同意条约
     */
     var isAgree: Boolean = false

    /**
     * Opens the policy page as a panel added over this prompt.
     */
    private fun onPolicy() {
        UserDealPanel(mContext, mParentView).setWebUrl(TuhDangPath.policyIdeal()).addToParent(mContentView)
    }

    override fun getLayoutId(): Int {
        return R.layout.tuh_dang_identify_tips_holder
    }

    override fun initView() {
        val ids = intArrayOf(R.id.btn_agree, R.id.btn_nu_agree)
        for (id in ids) {
            mContentView?.findViewById<View>(id)?.setOnClickListener(this)
        }
        val gameApi = TuhDangScrip.getConfigurator().getGameApiUrl()
        // A missing API config or protocol leaves des empty, so only the login message is shown.
        val protocol = gameApi?.protocol ?: ""

        /**
         * 将转义的 "\n" 替换为换行
         */
        var des = "";
        if(protocol.isNotEmpty()){
            des = protocol.replace("\\n", "\n")
        }


        val context = TuhDangScrip.getContext()



        val policyName = context.getString(R.string.tuh_dang_login_tip_2)


        val message = context.getString(R.string.tuh_dang_str_login_alert_dialog_content, policyName)

        val mTvMsg = mContentView?.findViewById<TextView>(R.id.tv_message_content)

        // Without LinkMovementMethod, the clickable span on policyName would not receive taps.
        mTvMsg?.setMovementMethod(LinkMovementMethod.getInstance());
        mTvMsg?.let {
            // policyName is formatted into message. The whole message is bolded, and policyName
            // inside it is then recoloured and made to open the policy page.
            it.text = JssSpannableString(context, (des+message))
                .first(message)
                .bold()
                .first(policyName)
                .textColor(R.color.tuh_dang_cs_line)
                .onClick(mTvMsg, R.color.tuh_dang_cs_line) { onPolicy() }

        }


    }

    /**
     * The prompt fills its parent in both directions.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        val params = super.layoutParams()
        params.height = MATCH_PARENT
        params.width = MATCH_PARENT
        return params
    }

    /**
     * Both buttons set isAgree before calling removeAllFromParent, so the value is already in
     * place when removal happens.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_agree -> {
                isAgree = true
                removeAllFromParent()
            }
            R.id.btn_nu_agree -> {
                isAgree = false
                removeAllFromParent()
            }
        }
    }

}
