/*
 * Sets up push delivery for the app. initCloudChannel stores the given context and creates the
 * "mp365_push" notification channel on Android 8.0 and later. It then initializes the Alibaba
 * cloud push service and registers this device, logging whether registration succeeded or failed.
 * The context field is the only shared state, and createNotificationChannel reads it, so it has to
 * be assigned before that method runs.
 */
package cn.mp365.presenter;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import cn.mp365.R;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.blankj.utilcode.util.LogUtils;

/**
 * 推送
 */
public class PushPresenter {
    /**
     * Set only by initCloudChannel; createNotificationChannel dereferences it, so calling that
     * method before initialization would fail.
     */
    private Context context;

    public void initCloudChannel(final Context applicationContext) {
        // Must come before createNotificationChannel, which gets the notification service and
        // string resources from this field.
        this.context = applicationContext;
        createNotificationChannel();
        // The factory is initialized before getCloudPushService is asked to register. The
        // registration outcome arrives asynchronously in the callback and is only logged, not
        // returned to the caller.
        PushServiceFactory.init(applicationContext);
        PushServiceFactory.getCloudPushService().register(applicationContext, new CommonCallback() {

            @Override
            public void onSuccess(String response) {
                LogUtils.i("推送init cloudchannel success" + " response=" + response);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                LogUtils.e("推送init cloudchannel failed" + " -- errorcode:" + errorCode + " -- errorMessage:"
                        + errorMessage);
            }
        });
    }

    /**
     * Does nothing below API 26, where notification channels do not exist. On newer versions every
     * call builds and submits the same channel id.
     */
    private void createNotificationChannel() {
        // 注册通道，注册后除非卸载应用否则不可更改
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 通知管理器
            NotificationManager notificationManager;
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // 通道名称
            String channelName = context.getString(R.string.app_name);
            // 通道描述
            String channelDescription = context.getString(R.string.app_name);
            String channelId = "mp365_push";
            // IMPORTANCE_HIGH lets notifications on this channel make sound and appear as heads-up
            // banners. The channel name and the description are both the app name.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(channelDescription);// 通道描述
            channel.enableLights(true);// 灯
            channel.setLightColor(Color.RED);// 灯颜色
            channel.enableVibration(true);// 振动
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});// 振动方式
            notificationManager.createNotificationChannel(channel);
        }
    }
}
