/*
 * Holds mutable platform ids; PayPresenter reads WX_APP_ID only when it first builds its WeChat
 * API object.
 */
package cn.mp365.pay.constant;

public class PayPlatformConstant {

    /**
     * 微信
     */
    public static String WX_APP_ID = "YOUR_WX_APP_ID";
    public static String WX_APP_SECRET;

    /**
     * 支付宝
     */
    public static String ZFB_APP_ID;
}
