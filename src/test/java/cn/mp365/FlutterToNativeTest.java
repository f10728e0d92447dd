/*
 * Checks each FlutterToNative method end to end: every test starts MainActivity through
 * FlutterSide, calls one method with its text, and checks the effect with Robolectric shadows,
 * such as started intents, resolvable activities, permissions, system services and Umeng calls
 * recorded by ShadowMobclickAgent. The Config lists the Umeng analytics package as instrumented so
 * the shadow can replace MobclickAgent's static methods. Tests that reach WeChat call
 * WeChat.install() first and read the intent sent to it through WeChat.started(). Most tests make
 * a new FlutterSide; those that compare two cases reuse one and change only the system state
 * between calls.
 */
package cn.mp365;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.mp365.third.constant.ThirdPlatformConstant;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

/**
 * Each method that the Flutter side calls on FlutterToNative, through MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMobclickAgent.class, instrumentedPackages = "com.umeng.analytics")
public class FlutterToNativeTest {
    /**
     * Robolectric's application, whose shadow records started activities and granted permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void getDeviceUniqueIdRepliesAndroidId() {
        // Android moves this key of Settings.System to Settings.Secure; Robolectric keeps it where it is put
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "4f2a9c1be3d5a7f6");
        // The reply must be exactly the value stored under ANDROID_ID.
        assertEquals("4f2a9c1be3d5a7f6", new FlutterSide().call("getDeviceUniqueId", null));
    }

    @Test
    public void getDeviceUniqueIdWithoutAndroidIdTakesPhoneNumberWhereGrantedElseMac() {
        // One FlutterSide serves both calls, so only the permission changes between them.
        FlutterSide flutter = new FlutterSide();
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("13800138000");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("13800138000", flutter.call("getDeviceUniqueId", null));

        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // With READ_PHONE_STATE denied the reply must be six colon-separated pairs of lowercase
        // hex digits, as in a MAC address.
        assertTrue(((String) flutter.call("getDeviceUniqueId", null)).matches("([0-9a-f]{2}:){5}[0-9a-f]{2}"));
    }

    @Test
    public void backDesktopStartsHome() {
        new FlutterSide().call("backDesktop", null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, intent.getAction());
        assertTrue(intent.hasCategory(Intent.CATEGORY_HOME));
        // assertEquals on the flags means NEW_TASK must be the only flag set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
    }

    @Test
    public void toNotificationSettingOpensTheAppsSettingsElseItsDetails() {
        FlutterSide flutter = new FlutterSide();
        // Without checkActivities Robolectric starts any intent, so the notification settings page
        // is expected first.
        flutter.call("toNotificationSetting", null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.getAction());
        assertEquals(app.getPackageName(), intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        // 没有通知设置页面的系统
        Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", app.getPackageName(), null));
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "com.android.settings.AppDetails";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(details, settings);
        // Now an intent that resolves to no activity fails to start; only the details intent
        // resolves, through the ResolveInfo added above, so the call must fall back to it.
        shadowOf(app).checkActivities(true);
        flutter.call("toNotificationSetting", null);
        intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The data must equal package:<package name>, as built in the details intent.
        assertEquals(details.getData(), intent.getData());
    }

    @Test
    public void weChatPayLaunchesTheMiniProgramsPayPage() throws Exception {
        WeChat.install();
        // The text is appended as the query of the pay page path, so "a=1&b=2" yields the path
        // "package_order/pages/order/app_order_pay?a=1&b=2".
        new FlutterSide().call("weChatPay", "a=1&b=2");
        assertMiniProgramLaunched("package_order/pages/order/app_order_pay?a=1&b=2");
    }

    @Test
    public void aliPayHandsTheOrderToChinaUms() {
        // The text is passed on unchanged as payData.
        new FlutterSide().call("aliPay", "{\"orderId\":\"2026121500001\"}");
        UnifyPayRequest request = UnifyPayPlugin.getInstance(app).getRequest();
        // The channel string is compared as is.
        assertEquals("04", request.payChannel);
        assertEquals("{\"orderId\":\"2026121500001\"}", request.payData);
    }

    @Test
    public void openWeChatSmallAppLaunchesTheMiniProgramAtThePath() throws Exception {
        WeChat.install();
        // The text is used unchanged as the mini program path.
        new FlutterSide().call("openWeChatSmallApp", "pages/goods/detail?id=9");
        assertMiniProgramLaunched("pages/goods/detail?id=9");
    }

    @Test
    public void shareWeChatSmallAppToFriendSendsThePageWithItsThumbAndDeletesTheThumb() throws Exception {
        WeChat.install();
        byte[] thumbBytes = {(byte) 0xff, (byte) 0xd8, 1, 2, 3};
        File thumb = new File(app.getCacheDir(), "share_thumb.jpg");
        FileOutputStream out = new FileOutputStream(thumb);
        out.write(thumbBytes);
        out.close();
        FlutterSide flutter = new FlutterSide();
        // The text is "path,thumbnail file"; the shared path gets ".html" before its query, so
        // "pages/goods/detail?id=9" becomes "pages/goods/detail.html?id=9", and the thumbnail's
        // bytes go with it.
        flutter.call("shareWeChatSmallAppToFriend", "pages/goods/detail?id=9," + thumb.getPath());
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.fromBundle(WeChat.started().getExtras());
        // The message must go to a single chat, the session scene.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("pages/goods/detail.html?id=9", ((WXMiniProgramObject) req.message.mediaObject).path);
        assertArrayEquals(thumbBytes, req.message.thumbData);
        // The thumbnail file must be deleted once it has been read.
        assertFalse(thumb.exists());

        // Without the thumbnail part after the comma nothing is started.
        flutter.call("shareWeChatSmallAppToFriend", "pages/goods/detail?id=9");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void loginByWxAsksWeChatForUserInfoElseFailsToFlutter() throws Exception {
        WeChat.install();
        FlutterSide flutter = new FlutterSide();
        flutter.call("loginByWX", null);
        SendAuth.Req req = new SendAuth.Req();
        req.fromBundle(WeChat.started().getExtras());
        // Authorisation must ask for the snsapi_userinfo scope.
        assertEquals("snsapi_userinfo", req.scope);

        // With the WeChat package removed and unresolvable intents now failing, the second login
        // cannot reach WeChat, and the failure reaches Flutter as loginByWX with status 0.
        shadowOf(app.getPackageManager()).deletePackage(WeChat.PACKAGE);
        shadowOf(app).checkActivities(true);
        flutter.call("loginByWX", null);
        assertEquals(0, ((Map<?, ?>) flutter.take("loginByWX")).get("status"));
    }

    @Test
    public void initThirdPartySdkMakesThePushChannelAndStartsPushAndUmeng() {
        new FlutterSide().call("initThirdPartySDK", null);
        // A notification channel with id "mp365_push" must exist, named with the app_name string.
        NotificationChannel channel = app.getSystemService(NotificationManager.class).getNotificationChannel("mp365_push");
        assertEquals(app.getString(R.string.app_name), channel.getName());
        assertNotNull(PushServiceFactory.getCloudPushService().getDeviceId());
        // A device id from the push service and Umeng's isInit flag show both were started.
        assertTrue(UMConfigure.isInit);
    }

    @Test
    public void appAnalyticsReachesUmengOnlyAfterInit() {
        FlutterSide flutter = new FlutterSide();
        UMConfigure.isInit = false; // 新进程
        // Clearing the static list keeps calls from earlier tests out of the comparison.
        ShadowMobclickAgent.calls.clear();
        flutter.call("appAnalytics", "{\"type\":1,\"pageName\":\"home\"}");
        // Before initThirdPartySDK runs, analytics requests are dropped and never reach
        // MobclickAgent.
        assertTrue(ShadowMobclickAgent.calls.isEmpty());

        flutter.call("initThirdPartySDK", null);
        flutter.call("appAnalytics", "{\"type\":1,\"pageName\":\"home\"}");
        flutter.call("appAnalytics", "{\"type\":2,\"eventId\":\"add_cart\",\"event\":{\"goodsId\":\"9\"}}");
        flutter.call("appAnalytics", "{\"type\":3,\"userId\":\"u42\"}");
        flutter.call("appAnalytics", "{\"type\":0,\"pageName\":\"home\"}");
        // Types map to calls in the order sent: 1 onPageStart with pageName, 2 onEventObject with
        // eventId and the event map, 3 onProfileSignIn with userId, 0 onPageEnd with pageName.
        assertEquals("[onPageStart home, onEventObject add_cart {goodsId=9}, onProfileSignIn u42, onPageEnd home]",
                ShadowMobclickAgent.calls.toString());
    }

    @Test
    public void pushMessageBindsAndUnbindsTheAccount() {
        FlutterSide flutter = new FlutterSide();
        flutter.call("initThirdPartySDK", null);
        CloudPushService push = PushServiceFactory.getCloudPushService();
        // The text is "action,account,third field"; an unbind with nothing bound comes first and
        // must leave nothing behind the later bind.
        flutter.call("pushMessage", "unbind,u42,app1");
        flutter.call("pushMessage", "bind,u42,app1");
        assertEquals("u42", push.getAccount());
        flutter.call("pushMessage", "bind,u43");
        // A bind with only two fields and a blank text both leave the bound account as it was.
        flutter.call("pushMessage", " ");
        assertEquals("u42", push.getAccount());
        flutter.call("pushMessage", "unbind,u42,app1");
        // Unbinding the same account clears it to null.
        assertNull(push.getAccount());
    }

    @Test
    public void toNativePageRepliesSuccessAndAnUnknownMethodIsNotImplemented() {
        FlutterSide flutter = new FlutterSide();
        assertEquals("success", flutter.call("toNativePage", null));
        // A method native does not handle gets notImplemented, which call() reports as
        // NOT_IMPLEMENTED.
        assertEquals(FlutterSide.NOT_IMPLEMENTED, flutter.call("scanCode", null));
    }

    private static void assertMiniProgramLaunched(String path) {
        // WeChat.started() comes first, before the recorded launchWXMiniprogram request is read.
        WeChat.started();
        List<String> request = WeChat.query("launchWXMiniprogram");
        // The request must name the mini program's original id and the exact path; the request
        // list is printed if either is missing.
        assertTrue(request.toString(), request.contains(ThirdPlatformConstant.WX_MINI_PROGRAM_ORIGINAL_ID));
        assertTrue(request.toString(), request.contains(path));
    }
}
