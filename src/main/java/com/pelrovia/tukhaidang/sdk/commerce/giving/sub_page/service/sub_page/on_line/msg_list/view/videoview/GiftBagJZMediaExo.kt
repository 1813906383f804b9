package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.view.videoview

import android.graphics.SurfaceTexture
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.view.Surface
import cn.jzvd.Jzvd
import com.example.qiwan.video_player.jzvd.JZMediaInterface

/**
 * The chat's video engine for the player: android.media.MediaPlayer on its own thread, events
 * handed back to the player on the main thread.
 */
class GiftBagJZMediaExo(jzvd: Jzvd) : JZMediaInterface(jzvd), MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener,
    MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
    MediaPlayer.OnVideoSizeChangedListener {

    private var mediaPlayer: MediaPlayer? = null

    override fun prepare() {
        releasePlayer()
        val thread = HandlerThread("GiftBagJZMediaExo").also { it.start() }
        mMediaHandlerThread = thread
        mMediaHandler = Handler(thread.looper)
        handler = Handler(Looper.getMainLooper())
        mMediaHandler.post {
            try {
                val player = MediaPlayer()
                synchronized(this) {
                    // released before this thread got here
                    if (mMediaHandlerThread !== thread) {
                        player.release()
                        return@post
                    }
                    mediaPlayer = player
                }
                player.setAudioAttributes(
                    AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).build()
                )
                player.isLooping = jzvd.jzDataSource.looping
                player.setOnPreparedListener(this)
                player.setOnCompletionListener(this)
                player.setOnBufferingUpdateListener(this)
                player.setOnSeekCompleteListener(this)
                player.setOnErrorListener(this)
                player.setOnInfoListener(this)
                player.setOnVideoSizeChangedListener(this)
                player.setScreenOnWhilePlaying(true)
                player.setDataSource(
                    jzvd.context,
                    Uri.parse(jzvd.jzDataSource.currentUrl.toString()),
                    jzvd.jzDataSource.headerMap
                )
                SAVED_SURFACE?.let { player.setSurface(Surface(it)) }
                player.prepareAsync()
            } catch (e: Exception) {
                e.printStackTrace()
                handler.post { jzvd.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0) }
            }
        }
    }

    override fun start() {
        mMediaHandler?.post { mediaPlayer?.start() }
    }

    override fun pause() {
        mMediaHandler?.post { mediaPlayer?.pause() }
    }

    override fun isPlaying(): Boolean = try {
        mediaPlayer?.isPlaying == true
    } catch (e: IllegalStateException) {
        false
    }

    override fun seekTo(time: Long) {
        mMediaHandler?.post { mediaPlayer?.seekTo(time.toInt()) }
    }

    override fun release() {
        releasePlayer()
        SAVED_SURFACE = null
    }

    private fun releasePlayer() {
        val player: MediaPlayer?
        val thread: HandlerThread?
        synchronized(this) {
            player = mediaPlayer
            thread = mMediaHandlerThread
            mediaPlayer = null
            mMediaHandlerThread = null
        }
        player?.setSurface(null)
        player?.release()
        thread?.quitSafely()
    }

    override fun getCurrentPosition(): Long = try {
        mediaPlayer?.currentPosition?.toLong() ?: 0L
    } catch (e: IllegalStateException) {
        0L
    }

    override fun getDuration(): Long = try {
        mediaPlayer?.duration?.toLong() ?: 0L
    } catch (e: IllegalStateException) {
        0L
    }

    override fun setVolume(leftVolume: Float, rightVolume: Float) {
        mMediaHandler?.post { mediaPlayer?.setVolume(leftVolume, rightVolume) }
    }

    override fun setSpeed(speed: Float) {
        mMediaHandler?.post {
            mediaPlayer?.let { it.playbackParams = it.playbackParams.setSpeed(speed) }
        }
    }

    override fun setSurface(surface: Surface?) {
        mediaPlayer?.setSurface(surface)
    }

    override fun onPrepared(mp: MediaPlayer) {
        handler.post { jzvd.onPrepared() }
    }

    override fun onCompletion(mp: MediaPlayer) {
        handler.post { jzvd.onCompletion() }
    }

    override fun onBufferingUpdate(mp: MediaPlayer, percent: Int) {
        handler.post { jzvd.setBufferProgress(percent) }
    }

    override fun onSeekComplete(mp: MediaPlayer) {
    }

    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        handler.post { jzvd.onError(what, extra) }
        return true
    }

    override fun onInfo(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        handler.post { jzvd.onInfo(what, extra) }
        return false
    }

    override fun onVideoSizeChanged(mp: MediaPlayer, width: Int, height: Int) {
        handler.post { jzvd.onVideoSizeChanged(width, height) }
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        // the first surface starts the player; a later one (the view re-attached) takes it over
        val saved = SAVED_SURFACE
        if (saved == null) {
            SAVED_SURFACE = surface
            prepare()
        } else {
            jzvd.textureView.setSurfaceTexture(saved)
        }
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean = false

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
    }
}
