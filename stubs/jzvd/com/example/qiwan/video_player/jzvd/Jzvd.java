// Stand-in for com.example.qiwan.video_player.jzvd.Jzvd (JiaoZiVideoPlayer, renamed package): hands on to the served cn.jzvd 7.7.0.
package com.example.qiwan.video_player.jzvd;

public final class Jzvd {
    private Jzvd() {
    }

    public static void releaseAllVideos() {
        cn.jzvd.Jzvd.releaseAllVideos();
    }
}
