package cn.mp365.third.constant;

/**
 * 第三方平台常量
 */
public class ThirdPlatformIntentKeyConstant {

    /**
     * 支付方式
     */
    public static final String PAY_TYPE = "pay_type";

    /**
     * 支付结果
     */
    public static final String PAY_RESULT = "pay_result";

    /**
     * 登录的code
     */
    public static final String LOGIN_RESULT_DATA = "login_result_data";

    /**
     * 登录结果
     */
    public static final String LOGIN_RESULT_STATUS = "login_result_status";

}
