package com.pelrovia.tukhaidang.sdk.extra.extra;

/**
 * The order a heepay payment is started with: its token, merchant and bill number.
 */
public class PaymentInfo {

    private String tokenID;
    private String agentId;
    private String billNo;

    public void setTokenID(String tokenID) {
        this.tokenID = tokenID;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }
}
