package cn.mp365.third.constant;

/**
 * 第三方状态常量
 */
public class ThirdPlatformStatusConstant {

    /**
     * 成功
     */
    public static final int SUCCESS = 1;

    /**
     * 取消
     */
    public static final int CANCEL = 2;

    /**
     * 失败
     */
    public static final int FAIL = 0;
}
