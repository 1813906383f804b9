package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.view.videoview

import cn.jzvd.JZMediaSystem
import cn.jzvd.Jzvd

/**
 * The chat's video engine for the player: the served player's android.media.MediaPlayer engine
 * (its own thread, events handed back to the player on the main thread).
 */
class GiftBagJZMediaExo(jzvd: Jzvd) : JZMediaSystem(jzvd)
