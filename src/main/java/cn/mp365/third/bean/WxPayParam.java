/*
 * Carries the WeChat pay fields that Gson reads from the JSON given to wxPay, matched by these
 * field names; PayPresenterTest shows them copied into a PayReq, with mchId becoming partnerId.
 */
package cn.mp365.third.bean;

/**
 * 微信支付参数
 */
public class WxPayParam {
    private String appId;
    private String mchId; // 商户号
    private String prepayId; // 预支付交易会话ID
    private String nonceStr;
    private String timeStamp;
    private String sign;

    public String getAppId() {
        return appId;
    }

    public String getMchId() {
        return mchId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getSign() {
        return sign;
    }
}
