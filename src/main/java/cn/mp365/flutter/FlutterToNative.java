/*
 * Receives method calls from Dart on the channel given to the constructor and dispatches each by
 * name to payment, push binding, analytics, WeChat, upgrade and settings actions. The single
 * "param" argument is read as a string and passed through; most branches act without replying, so
 * only toNativePage and getDeviceUniqueId send a result value and unknown names get
 * notImplemented. Analytics calls are ignored until initThirdPartySDK has run, so Dart must call
 * that method first.
 */
package cn.mp365.flutter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import cn.mp365.constant.FlutterConstant;
import cn.mp365.presenter.PushPresenter;
import cn.mp365.presenter.WeChatPresenter;
import cn.mp365.third.presenter.ThirdPlatformLoginPresenter;
import cn.mp365.third.presenter.UnifyPayPresenter;
import cn.mp365.util.DeviceUtil;
import cn.mp365.util.JsonParseUtil;
import cn.mp365.util.StringUtils;
import cn.mp365.util.VersionUpgradeManager;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.blankj.utilcode.util.LogUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Flutter To Native方法名配置（由Flutter主动调用Native方法）
 */
public class FlutterToNative implements MethodChannel.MethodCallHandler {
    private final Activity activity;
    private final static String PARAM = "param"; // 参数
    /**
     * Created once in the constructor and reused for every mini-program open or share call.
     */
    private final WeChatPresenter weChatPresenter; // 微信接口


    public FlutterToNative(Activity activity, BinaryMessenger binaryMessenger, String channel) {
        this.activity = activity;
        MethodChannel methodChannel = new MethodChannel(binaryMessenger, channel);
        // Registering this handler makes it receive every call on the channel; setting another
        // handler on the same channel would replace it.
        methodChannel.setMethodCallHandler(this);

        weChatPresenter = new WeChatPresenter(activity);
    }


    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        String method = call.method; // Flutter调用Native的方法名
        // Null when Dart omits "param"; every branch receives this same single string argument.
        String param = call.argument(PARAM); // 获取参数
        // toNativePage and getDeviceUniqueId match the name exactly; the other methods match
        // ignoring case.
        if (FlutterConstant.METHOD_TO_NATIVE_PAGE.equals(method)) { // 打开原生页面
            result.success("success");
        } else if (FlutterConstant.METHOD_TO_TAKE_PICTURE.equalsIgnoreCase(method)) { // 拍照

        } else if (FlutterConstant.METHOD_TO_BACK_DESKTOP.equalsIgnoreCase(method)) {
            // Starts the home launcher in a new task, moving the app to the background without
            // finishing this activity.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            activity.startActivity(intent);
        } else if (FlutterConstant.METHOD_TO_GET_DEVICE_UNIQUE_ID.equals(method)) { // 获取设备唯一标识
            result.success(DeviceUtil.getUniqueId(activity.getApplication()));
        } else if (FlutterConstant.METHOD_TO_WX_PAY.equalsIgnoreCase(method)) {
            // No reply is sent here; payment outcomes reach Flutter separately, as aliPay and
            // weChatPay events sent by MainActivity.
            UnifyPayPresenter.getInstance().wxPay(activity, param); // 微信支付
        } else if (FlutterConstant.METHOD_TO_ALI_PAY.equalsIgnoreCase(method)) {
            UnifyPayPresenter.getInstance().aliPay(activity, param); // 支付宝支付
        } else if (FlutterConstant.METHOD_APP_UPGRADE.equalsIgnoreCase(method)) {
            new VersionUpgradeManager().upgradeApp(activity, "365mph", param); // app升级
        } else if (FlutterConstant.METHOD_PUSH_MESSAGE.equalsIgnoreCase(method)) { // 推送消息
            try {
                // param is comma-separated with the type first and the account second; blank input
                // or fewer than three parts returns without acting, and the third part is not
                // read.
                if (StringUtils.isBlank(param)) return;
                String[] paramArr = param.split(",");
                if (paramArr.length < 3) return;
                String type = paramArr[0]; // 推送类型
                String account = paramArr[1]; // 推送账号
                LogUtils.i("推送参数：" + param);
                // Any type other than "unbind" (case ignored) binds; for example "login,u1,x"
                // binds account u1, while "unbind,u1,x" unbinds without using u1.
                if ("unbind".equalsIgnoreCase(type)) {  // 解除推送账号绑定
                    PushServiceFactory.getCloudPushService().unbindAccount(new CommonCallback() {
                        @Override
                        public void onSuccess(String s) {
                            LogUtils.i("推送账号解除绑定成功");
                        }

                        @Override
                        public void onFailed(String s, String s1) {
                            LogUtils.e("推送账号解除绑定失败");
                        }
                    });
                } else { // 绑定推送账号
                    PushServiceFactory.getCloudPushService().bindAccount(account, new CommonCallback() {
                        @Override
                        public void onSuccess(String s) {
                            LogUtils.i("推送账号绑定成功");
                        }

                        @Override
                        public void onFailed(String s, String s1) {
                            LogUtils.e("推送账号绑定失败");
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (FlutterConstant.METHOD_APP_ANALYTICS.equalsIgnoreCase(method)) { // 友盟统计
            // Skips analytics until the analytics SDK has been initialized by initThirdPartySDK.
            if (!UMConfigure.isInit) return;
            AppAnalyticsModel analyticsModel = JsonParseUtil.jsonStrToObject(param, AppAnalyticsModel.class); // 将Flutter传过来的参数json串转为对象
            // type selects the call: 1 starts and 0 ends a page view, 2 records an event with its
            // id and attributes, 3 records a user sign-in; a null or other type is ignored.
            if (analyticsModel.getType() != null) {
                switch (analyticsModel.getType()) {
                    case 1:
                        MobclickAgent.onPageStart(analyticsModel.getPageName());
                        break;
                    case 0:
                        MobclickAgent.onPageEnd(analyticsModel.getPageName());
                        break;
                    case 2:
                        MobclickAgent.onEventObject(activity, analyticsModel.getEventId(), analyticsModel.getEvent());
                        break;
                    case 3:
                        MobclickAgent.onProfileSignIn(analyticsModel.getUserId()); // 用户登录统计
                        break;
                }
            }
        } else if (FlutterConstant.METHOD_TO_OPEN_WE_CHAT_SMALL_APP.equalsIgnoreCase(method)) { // 打开微信小程序
            weChatPresenter.openWeChatSmallApp(param);
        } else if (FlutterConstant.METHOD_TO_NOTIFICATION_SETTING.equalsIgnoreCase(method)) { // 跳转到Android通知设置页面
            toNotificationSetting();
        } else if (FlutterConstant.METHOD_LOGIN_BY_WX.equalsIgnoreCase(method)) { // 通过微信登录
            new ThirdPlatformLoginPresenter().loginByWx(activity);
        } else if (FlutterConstant.METHOD_INIT_THIRD_PARTY_SDK.equalsIgnoreCase(method)) { // 初始化第三方SDK
            initThirdPartySDK();
        } else if (FlutterConstant.METHOD_SHARE_WE_CHAT_SMALL_APP_TO_FRIEND.equalsIgnoreCase(method)) { // 分享微信小程序给好友
            weChatPresenter.shareWeChatSmallAppToFriend(param);
        } else {
            result.notImplemented();
        }
    }

    /**
     * 初始化第三方SDK
     */
    private void initThirdPartySDK() {
        // Runs only when Dart requests it and sets up the push channel before analytics; until it
        // runs, the analytics branch returns early.
        LogUtils.i("初始化第三方SDK");
        // 推送通道
        new PushPresenter().initCloudChannel(activity);
        // 友盟
        UMConfigure.init(activity, UMConfigure.DEVICE_TYPE_PHONE, null);
        UMConfigure.setLogEnabled(false); // 关闭友盟日志
    }


    /**
     * 跳转到Android通知设置页面
     */
    public void toNotificationSetting() {
        String packageName = activity.getPackageName();
        int uid = activity.getApplicationInfo().uid;
        try {
            Intent intent = new Intent();
            // Both branches open the same settings screen; API 26 and above name the package with
            // the platform extra, older releases with the "app_package" and "app_uid" extras.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //  8.0及以上
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
                intent.putExtra("app_uid", uid);
            } else { //  8.0以下
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", packageName);
                intent.putExtra("app_uid", uid);
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // 其他方式：打开应用详情页
            Intent intent2 = new Intent();
            intent2.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent2.setData(Uri.fromParts("package", packageName, null));
            activity.startActivity(intent2);
        }
    }

}
