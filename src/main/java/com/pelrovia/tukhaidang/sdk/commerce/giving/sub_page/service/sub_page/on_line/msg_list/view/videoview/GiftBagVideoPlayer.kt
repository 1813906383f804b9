/*
 * Wraps the JzvdStd player so it inflates the gift bag player layout instead of the stock one; all
 * playback behaviour is inherited.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.view.videoview

import android.content.Context
import android.util.AttributeSet

import cn.jzvd.JzvdStd
import com.pelrovia.tukhaidang.sdk.R

class GiftBagVideoPlayer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : JzvdStd(context, attrs) {
    override fun getLayoutId(): Int {
        return R.layout.tuh_dang_gift_bag_video_player
    }
}
