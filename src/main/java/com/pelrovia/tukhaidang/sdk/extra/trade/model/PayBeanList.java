package com.pelrovia.tukhaidang.sdk.extra.trade.model;

import com.google.gson.annotations.SerializedName;
import com.pelrovia.tukhaidang.sdk.commerce.shop.pop.VouchersItem;

import java.util.List;

/**
 * Data of /kkpaylists: the pay channels and the voucher row shown for them.
 */
public class PayBeanList {

    @SerializedName("list")
    private List<AndroidTenderModelListItem> list;

    @SerializedName("vouchersIcon")
    private String vouchersIcon;

    @SerializedName("vouchersname")
    private String vouchersname;

    @SerializedName("vouchersDec")
    private String vouchersDec;

    // "1" shows the amount still to pay
    @SerializedName("payISShow")
    private String payISShow;

    @SerializedName("payname")
    private String payname;

    @SerializedName("money")
    private String money;

    /**
     * The channels, each handed this list as its parent.
     */
    public List<AndroidTenderModelListItem> getList() {
        if (list != null) {
            for (AndroidTenderModelListItem item : list) {
                item.setParent(this);
            }
        }
        return list;
    }

    public String getVouchersIcon() {
        return vouchersIcon;
    }

    public String getVouchersname() {
        return vouchersname;
    }

    public String getVouchersDec() {
        return vouchersDec;
    }

    public boolean isPayISShow() {
        return "1".equals(payISShow);
    }

    public String getPayname() {
        return payname;
    }

    /**
     * The order amount; anything but digits and dots reads as 0.
     */
    public double money() {
        return new VouchersItem().getPayParamMoney(money == null ? "" : money);
    }
}
