/*
 * Holds the strings placed in the PAY_TYPE extra to name the platform that produced a result.
 */
package cn.mp365.pay.constant;

public class PayTypeConstant {

    /**
     * 支付类型 微信
     */
    public static final String WX_PAY = "微信";

    /**
     * 支付类型 支付宝
     */
    public static final String ALI_PAY = "支付宝";

}
