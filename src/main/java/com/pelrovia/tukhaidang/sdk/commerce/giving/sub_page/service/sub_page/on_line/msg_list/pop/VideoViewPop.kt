/*
 * A bottom popup, capped at 70% of screen height, that plays one video. The caller sets mVideoPath
 * and mVideoCoverPath before onCreate, which reads both. onCreate sets up the GiftBagVideoPlayer
 * with a looping data source and the GiftBagJZMediaExo engine, passes the cover path to the poster
 * view, and starts playback. On dismiss, all Jzvd videos are released before hideSysUI is called
 * on an AppCompatActivity host.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.pop

import android.annotation.SuppressLint
import android.content.Context
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import cn.jzvd.JZDataSource
import cn.jzvd.Jzvd
import com.lxj.xpopup.core.BottomPopupView
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.view.videoview.GiftBagJZMediaExo
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.view.videoview.GiftBagVideoPlayer
import com.pelrovia.tukhaidang.sdk.core.practical.hideSysUI
import com.pelrovia.tukhaidang.sdk.core.practical.netVideoUrl
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip

/**
 * 页面介绍：视频预览
 *
 */
@SuppressLint("ViewConstructor")
class VideoViewPop(context: Context) : BottomPopupView(context), View.OnClickListener {
    private var mGiftBagVideoPlayer: GiftBagVideoPlayer? = null
    public var mVideoPath: String = ""
    public var mVideoCoverPath: String = ""

    override fun getImplLayoutId(): Int {
        return R.layout.tuh_dang_july_service_video_view_pop
    }

    override fun getMaxHeight(): Int {
        return (TuhDangScrip.onScreenHeight() * 0.7f).toInt()
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.mClose->{
                this.dismiss()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<View>(R.id.mClose).also {
            it?.setOnClickListener(this)
        }

        mGiftBagVideoPlayer = findViewById<GiftBagVideoPlayer>(R.id.mGiftBagVideoPlayer)?.also { videoPlayer ->
            val jzDataSource = JZDataSource(mVideoPath)
            // Looping keeps the video replaying until the popup is dismissed.
            jzDataSource.looping = true

            videoPlayer.setUp(
                jzDataSource,
                Jzvd.SCREEN_NORMAL,
                GiftBagJZMediaExo::class.java
            )
            videoPlayer.posterImageView?.netVideoUrl(mVideoCoverPath)
        }
        // This runs only when the player view was found. setUp must come first so that startVideo
        // has a data source.
        mGiftBagVideoPlayer?.startVideo()
    }

    override fun onDismiss() {
        super.onDismiss()
        // Stops playback so that the video does not keep playing after the popup closes.
        Jzvd.releaseAllVideos()
        if (activity is AppCompatActivity){
            activity.hideSysUI()
        }
    }
}
