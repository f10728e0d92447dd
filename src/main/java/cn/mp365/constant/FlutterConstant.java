/*
 * Names the two channels and the method strings shared with Dart: FlutterToNative matches incoming
 * calls against these names, and NativeToFlutter tags outgoing events with them.
 */
package cn.mp365.constant;

public interface FlutterConstant {
    /**
     * Channel names must equal the ones the Dart code opens, otherwise calls and events never
     * connect.
     */
    String CHANNEL_TO_NATIVE = "FlutterToNative";
    String CHANNEL_TO_FLUTTER = "NativeToFlutter";

    String METHOD_TO_NATIVE_PAGE = "toNativePage"; // 跳转到Native页面
    String METHOD_TO_TAKE_PICTURE = "takePicture"; // 拍照
    String METHOD_TO_BACK_DESKTOP = "backDesktop"; // 回到桌面
    String METHOD_TO_GET_DEVICE_UNIQUE_ID = "getDeviceUniqueId"; // 获取设备唯一标识
    String METHOD_TO_WX_PAY = "weChatPay"; // 微信支付
    String METHOD_TO_ALI_PAY = "aliPay"; // 支付宝支付
    String METHOD_APP_UPGRADE = "appUpgrade"; // app升级
    String METHOD_PUSH_MESSAGE = "pushMessage"; // 推送消息
    String METHOD_APP_ANALYTICS = "appAnalytics"; // app友盟分析
    /**
     * Sent native to Dart from MainActivity deep links; the data is the link's query parameters as
     * a map.
     */
    String METHOD_OPEN_FLUTTER_PAGE = "openFlutterPage"; // 在Android启动Flutter中的某个页面
    String METHOD_TO_OPEN_WE_CHAT_SMALL_APP = "openWeChatSmallApp"; // 打开微信小程序
    String METHOD_TO_NOTIFICATION_SETTING = "toNotificationSetting"; // 跳转到通知设置页面
    String METHOD_LOGIN_BY_WX = "loginByWX"; // 通过微信登录
    String METHOD_INIT_THIRD_PARTY_SDK = "initThirdPartySDK"; // 初始化第三方SDK
    String METHOD_SHARE_WE_CHAT_SMALL_APP_TO_FRIEND = "shareWeChatSmallAppToFriend"; // 分享微信小程序给好友
}
