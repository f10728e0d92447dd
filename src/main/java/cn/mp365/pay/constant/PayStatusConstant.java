/*
 * Holds the integer statuses placed in the PAY_RESULT extra by both payment paths.
 */
package cn.mp365.pay.constant;

public class PayStatusConstant {

    public static final int FAIL = 0;
    public static final int SUCCESS = 1;
    public static final int CANCEL = 2;
}
