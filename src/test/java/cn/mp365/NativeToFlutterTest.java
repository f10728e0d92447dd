/*
 * Checks what native sends on NativeToFlutter. Each test makes native produce an event, by giving
 * the activity a new link intent, sending a PUSH_MESSAGE broadcast, delivering a WeChat response
 * to an entry activity, or calling PayPresenter, and then takes that event from FlutterSide by
 * method name. Across the tests a pay or login status of 1 follows success, 2 a cancel and 0
 * anything else. One FlutterSide is reused within a test, so later events arrive through
 * onNewIntent and broadcasts while the activity keeps running.
 */
package cn.mp365;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import cn.com.solrinix.mall.wxapi.WXEntryActivity;
import cn.com.solrinix.mall.wxapi.WXPayEntryActivity;
import cn.mp365.constant.BroadcastConstant;
import cn.mp365.third.constant.ThirdPlatformStatusConstant;
import cn.mp365.third.constant.ThirdPlatformTypeConstant;
import cn.mp365.third.presenter.PayPresenter;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * What reaches Flutter on NativeToFlutter: app links, push, pay and login results, WeChat's answers.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeToFlutterTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void alipayReturnLinkGivesThePayResult() throws Exception {
        FlutterSide flutter = new FlutterSide();
        // errCode "0000" gives 1, "1000" gives 2, and "2000" gives 0, the failure status.
        assertEquals(1, link(flutter, "mp365://backfromalipay?errCode=0000&errStr=success", "aliPay"));
        assertEquals(2, link(flutter, "mp365://backfromalipay?errCode=1000", "aliPay"));
        assertEquals(0, link(flutter, "mp365://backfromalipay?errCode=2000", "aliPay"));
    }

    @Test
    public void otherLinkOpensTheFlutterPageOnceFlutterListens() throws Exception {
        // The activity is created with the link but is not yet listening, so the event must be
        // held until listen() and not lost.
        FlutterSide flutter = new FlutterSide(new Intent(Intent.ACTION_VIEW, Uri.parse("mp365://page/goods?id=9&from=sms")));
        FlutterSide.run(1500); // Flutter还未监听
        flutter.listen();
        Map<String, String> params = new HashMap<>();
        params.put("id", "9");
        params.put("from", "sms");
        // The link's query becomes a String map, so "id=9&from=sms" gives {id=9, from=sms}; the
        // path "goods" is not part of the data.
        assertEquals(params, flutter.take("openFlutterPage"));

        // The same link sent to the running activity gives the same map.
        assertEquals(params, link(flutter, "mp365://page/goods?id=9&from=sms", "openFlutterPage"));
    }

    @Test
    public void pushOpenedFromANotificationReachesFlutterAsOpened() throws Exception {
        // The push text travels as the push_content extra of an activity intent with the
        // PUSH_MESSAGE action, as when a notification is tapped.
        Intent opened = new Intent(BroadcastConstant.PUSH_MESSAGE)
                .putExtra("push_content", "{\"title\":\"到货提醒\",\"goodsId\":\"9\"}");
        FlutterSide flutter = new FlutterSide(opened).listen();
        Map<?, ?> push = (Map<?, ?>) flutter.take("pushMessage");
        // The JSON's fields reach Flutter as map entries, with opened set to true because the push
        // came through an activity intent.
        assertEquals(true, push.get("opened"));
        assertEquals("到货提醒", push.get("title"));

        // The same intent given to the running activity through onNewIntent must also arrive as
        // opened.
        flutter.controller.newIntent(opened);
        assertEquals(true, ((Map<?, ?>) flutter.take("pushMessage")).get("opened"));
    }

    @Test
    public void pushBroadcastGivesFlutterItsContentOrNull() throws Exception {
        FlutterSide flutter = new FlutterSide();
        app.sendBroadcast(new Intent(BroadcastConstant.PUSH_MESSAGE).putExtra("push_content", "{\"title\":\"降价\"}"));
        Map<?, ?> push = (Map<?, ?>) flutter.take("pushMessage");
        assertEquals("降价", push.get("title"));
        // A broadcast, not an activity intent, gives the content without an opened entry.
        assertNull(push.get("opened"));

        app.sendBroadcast(new Intent(BroadcastConstant.PUSH_MESSAGE).putExtra("push_content", " "));
        // Blank push content reaches Flutter as null data.
        assertNull(flutter.take("pushMessage"));
    }

    @Test
    public void weChatPayAnswerGivesThePayResult() throws Exception {
        FlutterSide flutter = new FlutterSide();
        // Each pair is a WeChat errCode and the status Flutter must receive for it.
        int[][] codes = {{BaseResp.ErrCode.ERR_OK, 1}, {BaseResp.ErrCode.ERR_USER_CANCEL, 2}, {BaseResp.ErrCode.ERR_COMM, 0}};
        for (int[] code : codes) {
            PayResp resp = new PayResp();
            resp.errCode = code[0];
            answer(resp, WXPayEntryActivity.class);
            assertEquals(code[1], flutter.take("weChatPay"));
        }
    }

    @Test
    public void miniProgramAnswerGivesThePayResultFromExtMsg() throws Exception {
        FlutterSide flutter = new FlutterSide();
        // The mini program answers through extMsg: "1" gives 1, "2" gives 2, and "3" gives 0; the
        // status arrives as an Integer.
        String[][] answers = {{"1", "1"}, {"2", "2"}, {"3", "0"}};
        for (String[] answer : answers) {
            WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
            resp.extMsg = answer[0];
            answer(resp, WXEntryActivity.class);
            assertEquals(Integer.valueOf(answer[1]), flutter.take("weChatPay"));
        }
    }

    @Test
    public void authAnswerGivesTheLoginResult() throws Exception {
        FlutterSide flutter = new FlutterSide();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // The auth code is passed to Flutter next to status 1.
        resp.code = "081Kq4Ga1";
        answer(resp, WXEntryActivity.class);
        Map<?, ?> login = (Map<?, ?>) flutter.take("loginByWX");
        assertEquals(1, login.get("status"));
        assertEquals("081Kq4Ga1", login.get("code"));

        // The same response object is sent again with only errCode changed: a cancel gives 2 and a
        // denied authorisation gives 0.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        answer(resp, WXEntryActivity.class);
        assertEquals(2, ((Map<?, ?>) flutter.take("loginByWX")).get("status"));
        resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        answer(resp, WXEntryActivity.class);
        assertEquals(0, ((Map<?, ?>) flutter.take("loginByWX")).get("status"));
    }

    @Test
    public void shareAnswerIsOnlyLogged() throws Exception {
        FlutterSide flutter = new FlutterSide();
        // Events from startup are cleared so that only what the share answer causes is checked.
        flutter.events.clear();
        answer(new SendMessageToWX.Resp(), WXEntryActivity.class);
        // 200 ms lets any event arrive before checking that none came.
        FlutterSide.run(200);
        assertTrue(flutter.events.toString(), flutter.events.isEmpty());
    }

    @Test
    public void alipayPayResultBroadcastReachesFlutter() throws Exception {
        FlutterSide flutter = new FlutterSide();
        // A CANCEL status sent for ALI_PAY reaches Flutter as aliPay with 2.
        PayPresenter.getInstance().sendPayResult(ThirdPlatformTypeConstant.ALI_PAY, ThirdPlatformStatusConstant.CANCEL);
        assertEquals(2, flutter.take("aliPay"));
    }

    private static Object link(FlutterSide flutter, String link, String method) throws InterruptedException {
        // Delivered to the running activity as a new intent, then the first event for the method
        // is taken.
        flutter.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        return flutter.take(method);
    }

    private static void answer(BaseResp resp, Class<? extends Activity> entryActivity) throws Exception {
        WeChat.install();
        // The entry activity must finish itself once it has handled the response.
        assertTrue(WeChat.answer(resp, entryActivity).isFinishing());
    }
}
