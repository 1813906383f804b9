/*
 * Swaps the table's paint colour for the cell's state colour, lets the plain text format draw,
 * then puts the old colour back.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.charge.view

import android.graphics.Canvas
import android.graphics.Rect
import androidx.core.content.ContextCompat
import com.bin.david.form.core.TableConfig
import com.bin.david.form.data.CellInfo
import com.bin.david.form.data.format.draw.TextDrawFormat
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.charge.bean.StoreExChangeOrderStatus
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip

/**
 * Status cells of the recharge history: the state's text in a colour per state (waiting, being
 * handled, done).
 */
class OrderStatusDrawFormat : TextDrawFormat<StoreExChangeOrderStatus>() {

    override fun draw(c: Canvas, rect: Rect, cellInfo: CellInfo<StoreExChangeOrderStatus>, config: TableConfig) {
        val paint = config.paint
        // The paint comes from the table config and other cells draw with it too, so its colour is
        // saved here and restored afterwards; otherwise later cells would keep the status colour.
        val color = paint.color
        paint.color = ContextCompat.getColor(
            TuhDangScrip.getContext(), when (cellInfo.data?.code) {
                StoreExChangeOrderStatus.DONE -> R.color.tuh_dang_order_done
                StoreExChangeOrderStatus.HANDLING -> R.color.tuh_dang_order_handling
                else -> R.color.tuh_dang_order_waiting
            }
        )
        super.draw(c, rect, cellInfo, config)
        paint.color = color
    }
}
