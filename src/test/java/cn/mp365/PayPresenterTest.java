/*
 * Calls PayPresenter's public methods directly while a FlutterSide runs, so the statuses it
 * broadcasts are taken from NativeToFlutter. wxPay's JSON fields must land in the PayReq sent to
 * WeChat, and text that does not parse must fail with status 0 without starting anything. aliPay
 * must broadcast the status that Alipay's answer maps to.
 */
package cn.mp365;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import cn.mp365.third.presenter.PayPresenter;

import com.tencent.mm.opensdk.modelpay.PayReq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * cn.mp365.third.presenter.PayPresenter's public calls, with the app running.
 */
@RunWith(RobolectricTestRunner.class)
public class PayPresenterTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void wxPaySendsWeChatThePayReqAndFailsAtOnceOnTextThatDoesNotParse() throws Exception {
        WeChat.install();
        FlutterSide flutter = new FlutterSide();
        // appId, prepayId, nonceStr, timeStamp and sign are copied unchanged, mchId becomes
        // partnerId, and packageValue is always "Sign=WXPay".
        PayPresenter.getInstance().wxPay("{\"appId\":\"wx5d3f0c1a2b4e6f78\",\"mchId\":\"1900000109\","
                + "\"prepayId\":\"wx201410272009395522657a690389285100\",\"nonceStr\":\"5K8264ILTKCH16CQ2502SI8ZNMTM67VS\","
                + "\"timeStamp\":\"1412000000\",\"sign\":\"C380BEC2BFD727A4B6845133519F3AD6\"}");
        PayReq req = new PayReq();
        req.fromBundle(WeChat.started().getExtras());
        assertEquals("wx5d3f0c1a2b4e6f78", req.appId);
        assertEquals("1900000109", req.partnerId);
        assertEquals("wx201410272009395522657a690389285100", req.prepayId);
        assertEquals("5K8264ILTKCH16CQ2502SI8ZNMTM67VS", req.nonceStr);
        assertEquals("1412000000", req.timeStamp);
        assertEquals("Sign=WXPay", req.packageValue);
        assertEquals("C380BEC2BFD727A4B6845133519F3AD6", req.sign);

        // Text that is not JSON gives status 0 at once, and no activity is started for it.
        PayPresenter.getInstance().wxPay("prepay_id=wx2014");
        assertEquals(0, flutter.take("weChatPay"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aliPayBroadcastsTheStatusOfAlipaysAnswer() throws Exception {
        FlutterSide flutter = new FlutterSide();
        // 未安装支付宝，PayTask 答 5000
        PayPresenter.getInstance().aliPay(flutter.controller.get(),
                "app_id=2021000000000000&method=alipay.trade.app.pay&out_trade_no=2026121500001&sign=x");
        // That answer must reach Flutter as aliPay with status 0.
        assertEquals(0, flutter.take("aliPay"));
    }
}
