package com.pelrovia.tukhaidang.sdk.extra.trade.model

import com.pelrovia.tukhaidang.sdk.commerce.shop.pop.VouchersItem
import com.pelrovia.tukhaidang.sdk.core.tender.TenderModel

/**
 * A pay channel of /kkpaylists. parent is the list it came in (voucher texts and the amount);
 * mVouchers is the voucher the player picked for this channel.
 */
class AndroidTenderModelListItem : TenderModel.NorTenderModelListItem() {

    @Transient
    var mVouchers: VouchersItem? = null

    @Transient
    var parent: PayBeanList? = null
}
