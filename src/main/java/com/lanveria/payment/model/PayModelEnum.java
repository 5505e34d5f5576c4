/*
 * Lists the payment channels offered to the user. Each constant carries a channel id, whether it
 * pays through an SDK or a web page, a web address where one is set, a logo reference and a
 * display value. getPayModelList turns the constants into PayModel objects for code that works
 * with that class.
 */
package com.lanveria.payment.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付模板
 */
public enum PayModelEnum {

    zhifubao     ("4", "sdk", "", true, "zhifubao", ""),                 //支付宝官方
    mo9          ("29", "web", "", true, "mo9", ""),                     //麦点代充
    yinlian      ("20", "sdk", "", true, "yinlian", ""),                 //银联官方
    xinyongka    ("131", "sdk", "", true, "xinyongka", ""),              //快钱信用卡
    caifutong    ("33", "sdk", "", true, "caifutong", ""),               //财付通
    liandongyoushi("36", "web", "", true, "liandongyoushi", ""),         //联动优势
    chongzhika   ("30", "web", "http://payment.example/payyibao_all.html", true, "chongzhika", ""),//易充卡
    weixin       ("171", "sdk", "", true, "weixin", "");                 //微信官方

    public static final String PAY_TYPE_SDK = "sdk";
    public static final String PAY_TYPE_WEB = "web";

    /** 支付渠道id */
    public final String pmode;
    /** 支付模式：sdk/web */
    public final String payType;
    /**  Web Only*/
    public final String payUrl;
    public final boolean isImgLocal;
    /** 支付渠道logo */
    public final String imgUrl;
    public final String showValue;

    PayModelEnum(String pmode, String payType, String payUrl,
                 boolean isImgLocal, String imgUrl, String showValue){
        this.pmode = pmode;
        this.payType = payType;
        this.payUrl = payUrl;
        this.isImgLocal = isImgLocal;
        this.imgUrl = imgUrl;
        this.showValue = showValue;
    }

    /**
     * Only the exact lowercase string "sdk" counts, so every other payType, including "web", gives
     * false.
     */
    public boolean isPayBySDK(){
        return PAY_TYPE_SDK.equals(payType);
    }

    public static List<PayModel> getPayModelList(){
        PayModelEnum[] models = values();
        List<PayModel> modelList = new ArrayList<PayModel>();
        for(PayModelEnum model : models){
            // One PayModel per constant in declaration order, so zhifubao comes first and weixin
            // last. The constant name is passed as the second argument, the boolean becomes 1 or
            // 0, and payUrl moves to the last position.
            PayModel payModel = new PayModel(model.pmode, model.name(), model.payType,
                    model.isImgLocal?1:0, model.imgUrl, model.showValue, model.payUrl);
            modelList.add(payModel);
        }
        return modelList;
    }
}
