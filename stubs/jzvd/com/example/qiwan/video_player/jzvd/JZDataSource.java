// Stand-in for com.example.qiwan.video_player.jzvd.JZDataSource (JiaoZiVideoPlayer, renamed package): hands on to the served cn.jzvd 7.7.0.
package com.example.qiwan.video_player.jzvd;

public class JZDataSource extends cn.jzvd.JZDataSource {
    public JZDataSource(String url) {
        super(url);
    }
}
