/*
 * Header view for the profile list; it inflates its layout into itself and fills it from a
 * UserProfileBean passed to upData, which may be called many times. A tap on the notification icon
 * is forwarded to the mIntoSysMsg callback that the owner sets. A tap on the account switch clears
 * the user and finishes the host Activity. On each update, any earlier unread badge is hidden
 * before a new one may be bound.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.profile

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ActivityUtils
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.core.element.badge_view.Badge
import com.pelrovia.tukhaidang.sdk.core.element.badge_view.QBadgeView
import com.pelrovia.tukhaidang.sdk.core.practical.JssSpannableString
import com.pelrovia.tukhaidang.sdk.core.practical.netUrl
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip

class ProfileHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Set by the owning fragment; while null, a tap on the notification icon does nothing.
     */
    var mIntoSysMsg: (()->Unit)? = null

    private var mProfileBean: UserProfileBean? = null



    /**
     * The badge created by the last update, kept so that the next update can hide it.
     */
    private var mBadge: Badge? = null

    private val mUserAvatar: ImageView
    private val mInfoWage: TextView
    private val mInfoUserName: TextView
    private val mInfoUserAccount: TextView
    private val mNotify: ImageView
    private val mProfileBag: ImageView
    private val mAccountSwitch: TextView


    init {
        // Attaching the layout to this view lets the findViewById calls below resolve.
        inflate(context, R.layout.tuh_dang_july_profile_header_view, this)

        mUserAvatar = findViewById(R.id.mUserAvatar)
        mInfoWage = findViewById(R.id.mInfoWage)
        mInfoUserName = findViewById(R.id.mInfoUserName)
        mInfoUserAccount = findViewById(R.id.mInfoUserAccount)
        mNotify = findViewById(R.id.mNotify)
        mProfileBag = findViewById(R.id.mProfileBag)
        mAccountSwitch = findViewById(R.id.mAccountSwitch)



        mNotify.setOnClickListener { mIntoSysMsg?.invoke() }
        mAccountSwitch.setOnClickListener { switchAccount() }
    }



    fun upData(response: UserProfileBean?) {
        mProfileBean = response


        mUserAvatar.netUrl(response?.userAvatarImages ?: "")

        mProfileBag.netUrl(mProfileBean?.backgroundImages ?: "")

        mNotify.netUrl(mProfileBean?.systemMessageImages ?: "")

        // The old badge is hidden first, so a count that drops to 0 or null leaves no badge on
        // screen.
        mBadge?.hide(false)
        if ((response?.messageNum ?: 0) > 0) {
            // A new QBadgeView, bound to mNotifyFrame, is created on every update that has unread
            // messages.
            mBadge = QBadgeView(context)
                .setBadgeNumber(response?.messageNum ?: 0)
                .setBadgeTextSize(10f, true)
                .setGravityOffset(14f, 0f, true)
                .setBadgePadding(4f, true)
                .setBadgeGravity(Gravity.START or Gravity.TOP)
                .setBadgeBackgroundColor(ContextCompat.getColor(TuhDangScrip.getContext(), R.color.tuh_dang_cs_FF0000))
                .bindTarget(findViewById(R.id.mNotifyFrame))
        }

        // The line is the wage label, then the amount (default "0.00"), then currency, and the
        // amount is passed to first before bold is applied.
        val money = mProfileBean?.money ?: "0.00"
        JssSpannableString(
            context,
            TuhDangScrip.getContext()
                .getString(R.string.tuh_dang_m_user_wage) + money + mProfileBean?.currency
        )
            .first(money)
            .bold()
            .let { mInfoWage.text = it }

        // A missing nick or uid shows as empty text.
        mInfoUserName.text = mProfileBean?.nick ?: ""
        mInfoUserAccount.text = mProfileBean?.uid ?: ""

    }

    /**
     * The context must be an Activity, or the casts throw. The user is cleared, which also tells the
     * game once, before the activity finishes.
     */
    private fun switchAccount() {
        TuhDangScrip.userEvent().userClear(context as Activity)
        ActivityUtils.finishActivity(context as Activity)
    }


}
