/*
 * Immutable record of one payment channel: every field is public and final and is set once by the
 * constructor.
 */
package com.lanveria.payment.model;

/**
 * 支付渠道：由PayModelEnum生成
 */
public class PayModel {
    public final String pmode;
    public final String name;
    public final String payType;
    public final int isImgLocal;
    public final String imgUrl;
    public final String showValue;
    public final String payUrl;

    /**
     * Arguments are stored as given, with no checks, so null strings stay null.
     */
    public PayModel(String pmode, String name, String payType, int isImgLocal,
                    String imgUrl, String showValue, String payUrl) {
        this.pmode = pmode;
        this.name = name;
        this.payType = payType;
        this.isImgLocal = isImgLocal;
        this.imgUrl = imgUrl;
        this.showValue = showValue;
        this.payUrl = payUrl;
    }
}
