/*
 * Holds the extra keys on the pay-result broadcast: PAY_TYPE carries a PayTypeConstant string, and
 * PAY_RESULT carries a PayStatusConstant integer.
 */
package cn.mp365.pay.constant;

public class PayIntentKeyConstant {

    /**
     * 支付类型
     */
    public static final String PAY_TYPE = "pay_type";
    /**
     * 支付结果状态
     */
    public static final String PAY_RESULT = "pay_result";

    /**
     * 登录结果
     */
    public static final String LOGIN_RESULT = "login_result";
    public static final String LOGIN_RESULT_TYPE = "login_result_type";

}
