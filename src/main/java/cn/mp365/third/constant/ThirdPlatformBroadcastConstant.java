package cn.mp365.third.constant;

/**
 * 第三方平台广播常量
 */
public class ThirdPlatformBroadcastConstant {

    /**
     * 付款之后发送的广播
     */
    public static final String BROADCAST_PAY_RESULT = "third_platform_pay_result";

    /*
     * 用户登录成功之后发送的广播
     */
    public static final String LOGIN_FROM_WX = "third_platform_login_from_wx";

}
