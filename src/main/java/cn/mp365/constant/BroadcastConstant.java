/*
 * Action string shared by push launch intents and the in-app rebroadcast.
 */
package cn.mp365.constant;

/**
 * 广播的原生Flutter常量配置
 */
public class BroadcastConstant {
    public final static String PUSH_MESSAGE = "push_message";
}
