/*
 * Holds the intent action that sendPayResult uses for its pay-result broadcast.
 */
package cn.mp365.pay.constant;

public class PayBroadcastConstant {

    /**
     * 第三方支付完成
     */
    public static final String BROADCAST_PAY_RESULT = "third_platform_pay_result";

}
