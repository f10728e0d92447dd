/*
 * Hosts the Flutter UI and bridges native events into it. configureFlutterEngine creates both
 * channels and registers a receiver for payment, push and WeChat-login broadcasts, each reshaped
 * and sent to Dart through the static nativeToFlutter. Launch and new intents are parsed too: push
 * taps are rebroadcast onto the same receiver path, and mp365 deep links either report a payment
 * result or ask Flutter to open a page.
 */
package cn.mp365.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import cn.mp365.app.IntentKeyConstant;
import cn.mp365.constant.BroadcastConstant;
import cn.mp365.constant.FlutterConstant;
import cn.mp365.flutter.FlutterToNative;
import cn.mp365.flutter.NativeToFlutter;
import cn.mp365.third.constant.ThirdPlatformStatusConstant;
import cn.mp365.util.JsonParseUtil;
import cn.mp365.util.StringUtils;
import cn.mp365.util.URLUtil;

import com.blankj.utilcode.util.LogUtils;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends FlutterActivity {

    /**
     * Static so the receiver and intent parsing can reach it; replaced each time an engine is
     * configured.
     */
    public static NativeToFlutter nativeToFlutter;

    private FlutterToNative flutterToNative;


    private MBroadcast mBroadcast;

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        registerChannel(flutterEngine.getDartExecutor().getBinaryMessenger());
        // The receiver lives as long as the activity; onDestroy unregisters this same instance.
        mBroadcast = new MBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("third_platform_pay_result"); // 第三方平台支付结果广播
        filter.addAction(BroadcastConstant.PUSH_MESSAGE); // 推送
        filter.addAction("third_platform_login_from_wx"); // 微信登录
        // From API 33 the receiver is registered as not exported, so only broadcasts sent from
        // inside this app are delivered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadcast, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcast, filter);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Handles the intent that launched the activity; onNewIntent covers later intents
        // delivered to the running instance.
        parseIntentData(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        parseIntentData(intent);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skips unregistering when configureFlutterEngine never created the receiver.
        if (mBroadcast != null) {
            unregisterReceiver(mBroadcast);
        }
    }

    // 解析从外部进入的数据
    private void parseIntentData(Intent intent) {
        if (intent == null) return;
        // 处理收到的推送消息
        if (BroadcastConstant.PUSH_MESSAGE.equals(intent.getAction())) {
            LogUtils.i("MainActivity 推送数据", intent.getStringExtra("push_content"));
            Intent sendIntent = new Intent(BroadcastConstant.PUSH_MESSAGE);
            String pushMessage = intent.getStringExtra(IntentKeyConstant.PUSH_CONTENT);
            // With a blank payload the rebroadcast carries no content and Flutter receives null
            // data.
            if (StringUtils.isNotBlank(pushMessage)) {
                Map<String, Object> map = JsonParseUtil.jsonStrToObject(pushMessage, Map.class);
                map.put("opened", true);
                sendIntent.putExtra(IntentKeyConstant.PUSH_CONTENT, JsonParseUtil.objToJson(map));
            }
            sendBroadcast(sendIntent); // 发送推送广播
            return;
        }

        Uri uri = intent.getData();
        if (uri == null) {
            LogUtils.e("MainActivity 没有URL");
            return;
        }

        String scheme = uri.getScheme();
        String host = uri.getHost();
        String path = uri.getPath();
        String query = uri.getQuery();

        // The errCode query value sets the result: "1000" becomes CANCEL, "0000" becomes SUCCESS,
        // and any other or missing value stays FAIL.
        if ("mp365".equals(scheme) && "backfromalipay".equals(host)) { // 支付宝（银联商务）
            String errCode = uri.getQueryParameter("errCode");
            String errStr = uri.getQueryParameter("errStr");
            LogUtils.i("银联商务 支付宝支付，errCode=" + errCode + "  errStr=" + errStr);
            int payResult = ThirdPlatformStatusConstant.FAIL;
            if ("1000".equals(errCode)) {
                payResult = ThirdPlatformStatusConstant.CANCEL;
            } else if ("0000".equals(errCode)) {
                payResult = ThirdPlatformStatusConstant.SUCCESS;
            }
            nativeToFlutter.sendMessageToFlutter(FlutterConstant.METHOD_TO_ALI_PAY, payResult);
        } else if ("mp365".equals(scheme)) { // 打开Flutter指定页面
            openFlutterPage(URLUtil.paramToMap(query));
        }
    }

    // 注册通信通道
    private void registerChannel(BinaryMessenger binaryMessenger) {
        flutterToNative = new FlutterToNative(this, binaryMessenger, FlutterConstant.CHANNEL_TO_NATIVE);
        nativeToFlutter = new NativeToFlutter(binaryMessenger, FlutterConstant.CHANNEL_TO_FLUTTER);
    }


    // 打开Flutter指定页面
    private void openFlutterPage(final Map<String, String> paramsMap) {
        // Sends made before Flutter subscribes to the event channel are dropped, so this retries
        // every 1000 ms on the main thread until the sink exists, with no limit on attempts.
        if (nativeToFlutter == null || nativeToFlutter.eventSink == null) { // Flutter未开始监听，延时一段时间再尝试发送给Flutter
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    openFlutterPage(paramsMap);
                }
            };
            handler.postDelayed(runnable, 1000);
            return;
        }
        nativeToFlutter.sendMessageToFlutter(FlutterConstant.METHOD_OPEN_FLUTTER_PAGE, paramsMap); // 原生打开具体Flutter页面
    }


    /**
     * 将推送消息数据发送给flutter
     */
    private void sendPushMessageToFlutter(Intent intent) {
        String pushMessage = intent.getStringExtra(IntentKeyConstant.PUSH_CONTENT);
        LogUtils.e("接收广播：pushMessage=" + pushMessage);
        // A blank payload is sent as null data rather than an empty map.
        Map<String, Object> pushMessageMap = null;
        if (StringUtils.isNotBlank(pushMessage)) {
            pushMessageMap = JsonParseUtil.jsonStrToObject(pushMessage, Map.class);
        }
        nativeToFlutter.sendMessageToFlutter(FlutterConstant.METHOD_PUSH_MESSAGE, pushMessageMap); // 原生将推送消息发送给flutter
    }


    // 支付结果、推送、微信登录的广播接收器
    private class MBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                // pay_result defaults to 0 when absent; pay types other than the two named values
                // are ignored.
                if ("third_platform_pay_result".equals(action)) { // 第三方平台支付结果
                    String payType = intent.getStringExtra("pay_type");
                    int payResult = intent.getIntExtra("pay_result", 0);
                    if ("支付宝".equals(payType)) {
                        nativeToFlutter.sendMessageToFlutter(FlutterConstant.METHOD_TO_ALI_PAY, payResult);
                    } else if ("微信".equals(payType)) {
                        nativeToFlutter.sendMessageToFlutter(FlutterConstant.METHOD_TO_WX_PAY, payResult);
                    }
                } else if (BroadcastConstant.PUSH_MESSAGE.equals(action)) { // 推送数据
                    sendPushMessageToFlutter(intent);
                } else if ("third_platform_login_from_wx".equals(action)) { // 微信登录回调
                    // Status defaults to 0 and code is the raw login_result_data string, which may
                    // be null.
                    Map<String, Object> map = new HashMap<>();
                    map.put("status", intent.getIntExtra("login_result_status", 0));
                    map.put("code", intent.getStringExtra("login_result_data"));
                    nativeToFlutter.sendMessageToFlutter(FlutterConstant.METHOD_LOGIN_BY_WX, map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
