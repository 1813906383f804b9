// Stand-in for com.example.qiwan.video_player.jzvd.JZMediaInterface (JiaoZiVideoPlayer, renamed package): hands on to the served cn.jzvd 7.7.0.
package com.example.qiwan.video_player.jzvd;

/**
 * The player makes its engine through a public (cn.jzvd.Jzvd) constructor, so subclasses must
 * declare one with that parameter type.
 */
public abstract class JZMediaInterface extends cn.jzvd.JZMediaInterface {
    public JZMediaInterface(cn.jzvd.Jzvd jzvd) {
        super(jzvd);
    }
}
