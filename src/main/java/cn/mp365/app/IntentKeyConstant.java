/*
 * Holds the intent extra key that carries a push payload's JSON.
 */
package cn.mp365.app;

/**
 * Intent的key
 */
public class IntentKeyConstant {
    public static final String PUSH_CONTENT = "push_content"; // 推送内容
}
