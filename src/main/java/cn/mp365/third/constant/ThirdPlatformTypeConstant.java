package cn.mp365.third.constant;

/**
 * 第三方平台类型常量
 */
public class ThirdPlatformTypeConstant {

    /**
     * 微信支付
     */
    public static final String WX_PAY = "微信";

    /**
     * 支付宝支付
     */
    public static final String ALI_PAY = "支付宝";
}
