// Stand-in for com.example.qiwan.video_player.jzvd.JzvdStd (JiaoZiVideoPlayer, renamed package): hands on to the served cn.jzvd 7.7.0.
package com.example.qiwan.video_player.jzvd;

import android.content.Context;
import android.util.AttributeSet;

public class JzvdStd extends cn.jzvd.JzvdStd {
    public JzvdStd(Context context) {
        super(context);
    }

    public JzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
