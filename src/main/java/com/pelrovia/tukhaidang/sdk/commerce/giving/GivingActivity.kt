/*
 * Hosts GivingFragment inside a DrawerLayout whose start drawer is opened in code on resume and
 * whose closing ends the activity. Callers pick the fragment's starting page through the
 * mPageIndex extra, which the companion entry points set. A tap on the main or empty area acts
 * only when it comes within one second of the previous one: it dismisses a visible keyboard, or
 * else closes the drawer. The delegated page hook finishes the activity on the user_out_of_token
 * action.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.blankj.utilcode.util.KeyboardUtils
import com.effective.android.panel.utils.hideSoftInput
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.GivingFragment
import com.pelrovia.tukhaidang.sdk.core.practical.PageHook
import com.pelrovia.tukhaidang.sdk.core.practical.PageHookImpl
import com.pelrovia.tukhaidang.sdk.core.theory.ui.activity.TheoryActivity
import kotlin.math.abs

class GivingActivity : TheoryActivity(),
    DrawerLayout.DrawerListener, View.OnClickListener, PageHook by PageHookImpl(
        listOf("user_out_of_token")
    ) {

    private var mRootContainer: DrawerLayout? = null
    private var mMenusFrame: View? = null
    /**
     * Time of the previous tap on the main or empty layout, used to detect a second tap within one
     * second.
     */
    private var lastClickTime: Long = 0

    companion object {
        private const val TAG = "GivingActivity"

        @JvmStatic
        fun entry(mContext: Context) {
            mContext.startActivity(Intent(mContext, GivingActivity::class.java))
        }

        @JvmStatic
        fun entryService(mContext: Context) {
            entryPage(mContext, 2)
        }

        @JvmStatic
        fun entryUserCenter(mContext: Context) {
            entryPage(mContext, 4)
        }

        /**
         * Only this path sets the extra; entry leaves it out, so onCreate falls back to page 1.
         */
        private fun entryPage(mContext: Context, mPageIndex: Int) {
            val intent = Intent(mContext, GivingActivity::class.java)
            intent.putExtra("mPageIndex", mPageIndex)
            mContext.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tuh_dang_gift_bag_v2_activity)
        withPage(this)

        mRootContainer = findViewById(R.id.mRootContainer)
        mMenusFrame = findViewById(R.id.mMenusFrame)

        val mPageIndex = intent.getIntExtra("mPageIndex", 1)
        loadRootFragment(R.id.mRootGiftContainer, GivingFragment.newInstance(mPageIndex))
        mRootContainer?.run {
            // Locked closed so user swipes cannot open the drawer; onResume opens it in code
            // instead.
            setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            setDrawerShadow(ColorDrawable(Color.TRANSPARENT), GravityCompat.START)
            setScrimColor(Color.TRANSPARENT)
            // Set vật đổ biểu ở bên phải của Nav (nếu có).
            setDrawerShadow(ColorDrawable(Color.TRANSPARENT), GravityCompat.END)
            elevation = 0f
            addDrawerListener(this@GivingActivity)
        }

        val ids = intArrayOf(R.id.mCloseBackIcon, R.id.mainLayout, R.id.emptyLayout)
        ids.forEach { id ->
            findViewById<View?>(id)?.setOnClickListener(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mRootContainer?.removeDrawerListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.emptyLayout,
            R.id.mainLayout -> {
                val time = System.currentTimeMillis()
                // abs also treats a backward clock jump as a quick tap. Example: taps at 0 ms and
                // 700 ms act on the second tap, while a third at 1900 ms does nothing because its
                // gap is 1200 ms.
                if (abs(time - lastClickTime) < 1000) {
                    if (KeyboardUtils.isSoftInputVisible(this)) {
                        hideSoftInput()
                    } else {
                        mRootContainer?.closeDrawer(GravityCompat.START, true)
                    }
                }
                // Updated on every tap, acted on or not, so the gap is always measured from the
                // latest tap.
                lastClickTime = time
            }
            R.id.mCloseBackIcon -> {
                mRootContainer?.closeDrawer(GravityCompat.START, true)
            }
            else -> {
            }
        }
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
    }

    override fun onDrawerStateChanged(newState: Int) {
    }

    override fun onDrawerClosed(drawerView: View) {
        mMenusFrame?.let {
            // Finishes only when the drawer that closed is the menus frame, matched by view id;
            // both click paths that close the drawer end up here.
            if (it.id == drawerView.id) finish()
        }
    }

    override fun onDrawerOpened(drawerView: View) {
    }

    override fun onPageHookAction(action: String) {
        when (action) {
            "user_out_of_token" -> {
                // Handles the one action passed to PageHookImpl in the class header; any other
                // action is ignored.
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Opens the start drawer with animation on first display, and on any later resume where it
        // is closed.
        if (mRootContainer?.isDrawerOpen(GravityCompat.START) == false) {
            mRootContainer?.openDrawer(GravityCompat.START, true)
        }
    }

}
