package cn.mp365.third.constant;

/**
 * 第三方平台常量
 */
public class ThirdPlatformConstant {

    /**
     * 微信APP ID
     */
    public static String WX_APP_ID = "YOUR_WX_APP_ID";

    /**
     * 微信APP秘钥
     */
    public static String WX_APP_SECRET;

    /**
     * 支付宝APP ID
     */
    public static String ZFB_APP_ID;

    /**
     * 微信小程序原始ID
     */
    public static String WX_MINI_PROGRAM_ORIGINAL_ID = "YOUR_WX_MINI_PROGRAM_ORIGINAL_ID";
}
