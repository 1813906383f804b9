/*
 * Hosts the media picker: its content view is only a full-screen frame with a centered 46dp
 * spinner, and it launches the pick helper held by PickUpMediaHolder for the type passed in the
 * "type" extra. imageEntry and videoEntry start it with IMAGE or VIDEO, and tapping the frame
 * closes it.
 */
package com.pelrovia.tukhaidang.sdk.core.practical.media.helper

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.blankj.utilcode.util.SizeUtils
import com.pelrovia.tukhaidang.sdk.core.theory.ui.activity.TheoryActivity

class PickUpActivity : TheoryActivity() {

    companion object {
        private const val TAG = "PickUpActivity"

        /**
         * The type travels as the "type" string extra, and onCreate reads it back under the same
         * key.
         */
        private fun entry(context: Context, type: String) {
            val intent = Intent(context, PickUpActivity::class.java)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }

        fun imageEntry(context: Context) {
            entry(context, PickUpMediaEntity.IMAGE)
        }

        fun videoEntry(context: Context) {
            entry(context, PickUpMediaEntity.VIDEO)
        }
    }

    private var type = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val frameLayout = FrameLayout(this)
        frameLayout.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        // A tap anywhere on the backdrop finishes the activity.
        frameLayout.setOnClickListener {
            finish()
        }

        val progressBar = ProgressBar(this, null, android.R.attr.progressBarStyle)

        frameLayout.addView(progressBar,
            FrameLayout.LayoutParams(
                SizeUtils.dp2px(46F),
                SizeUtils.dp2px(46F),
                Gravity.CENTER
            )
        )
        setContentView(frameLayout)

        // A missing extra falls back to IMAGE.
        type = intent.getStringExtra("type") ?: PickUpMediaEntity.IMAGE
        // With no helper registered, or a null result from setType, nothing launches and only the
        // spinner shows.
        // Made again (rotation), it only registers for the pick that is open, to take its result.
        PickUpMediaHolder.getInstance().pickUpHelper?.run {
            setType(type)?.launch(this@PickUpActivity, true, savedInstanceState == null)
        }
    }

}
