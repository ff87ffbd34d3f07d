package com.fenrolin.locationguard.wxpay;

/**
 * An unpaid order as toPrePay answers it.
 */
public class PrepayIdInfo {
    private String orderNo;
    private String nonce_str;

    public String getOrderNo() {
        return orderNo;
    }

    public String getNonce_str() {
        return nonce_str;
    }
}
