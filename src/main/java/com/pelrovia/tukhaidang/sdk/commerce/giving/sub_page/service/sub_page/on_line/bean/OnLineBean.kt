package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.bean

import com.google.gson.annotations.SerializedName

/**
 * A work order as the chat sees it (/kkservingWoOrChInfo, and "info" of each poll).
 * state: "0" waiting, "1" handling, "2" handed over (as MyHistoryBean's states).
 */
class OnLineBean(
    @SerializedName("work_id") val work_id: String? = null,
    @SerializedName("content") val content: String? = null,
    @SerializedName("queueContent") val queueContent: String? = null,
    /** attachment URLs joined by ", " as the order was sent */
    @SerializedName("media") val media: String? = null,
    @SerializedName("state") val state: String? = null,
    /** seconds between polls */
    @SerializedName("loopTime") val loopTime: Int? = null,
) {
    fun mediaLs(): List<String> =
        media?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() } ?: emptyList()

    fun onWaiting(): Boolean = state == "0"

    fun isHanding(): Boolean = state == "1"

    fun isHandOver(): Boolean = state == "2"

    /**
     * True while the service can still be ended (state 2 is then sent), false once it is over
     * and can only be continued.
     */
    fun serviceEndUp(): Boolean = !isHandOver()

    fun onLoopTime(): Int = loopTime?.takeIf { it > 0 } ?: 2
}
