/*
 * Launches WeChat or Alipay payments and reports each outcome as a broadcast limited to this app,
 * carrying a payment-type string and an integer status. init must be called with the Application
 * before getInstance, which otherwise throws; the singleton and its WeChat API object are created
 * on first use and then reused. wxPay builds a request from JSON and hands it to WeChat: a parse
 * or send failure is broadcast at once as FAIL, while a successful send leaves the result to the
 * WeChat callback activity, which calls sendPayResult. aliPay runs Alipay's blocking payV2 on a
 * new thread and broadcasts the mapped status from that thread.
 */
package cn.mp365.pay;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import cn.mp365.pay.constant.PayBroadcastConstant;
import cn.mp365.pay.constant.PayIntentKeyConstant;
import cn.mp365.pay.constant.PayPlatformConstant;
import cn.mp365.pay.constant.PayStatusConstant;
import cn.mp365.pay.constant.PayTypeConstant;
import cn.mp365.third.bean.AliPayResult;
import cn.mp365.third.bean.WxPayParam;
import cn.mp365.util.JsonParseUtil;

import com.alipay.sdk.app.PayTask;
import com.blankj.utilcode.util.LogUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

public class PayPresenter {

    private static final String TAG = "PayPresenter";

    /**
     * Set only by init; it is the context for the WeChat API and the source of the package name
     * used to target broadcasts.
     */
    private static Application application;
    private static PayPresenter payPresenter;
    private IWXAPI iwxapi;

    private PayPresenter() {
    }

    public static void init(Application app) {
        application = app;
    }

    public static PayPresenter getInstance() {
        if (application == null) {
            throw new NullPointerException("PayPresenter.application is null，请调用PayPresenter初始化设置application!");
        }
        // Created on the first call after init and returned unchanged on every later call.
        if (payPresenter == null) {
            payPresenter = new PayPresenter();
        }
        return payPresenter;
    }

    public IWXAPI getIWXAPI() {
        // Built once from the constant app id, then shared with BaseWXPayEntryActivity so both
        // sides use the same registered instance.
        if (iwxapi == null) {
            iwxapi = WXAPIFactory.createWXAPI(application, PayPlatformConstant.WX_APP_ID, false);
        }
        return iwxapi;
    }

    /**
     * 调用微信支付
     */
    public void wxPay(String wxPayParamJson) {
        WxPayParam wxPayParam = JsonParseUtil.jsonStrToObject(wxPayParamJson, WxPayParam.class);
        // When the parser yields null, FAIL is broadcast and WeChat is never contacted.
        if (wxPayParam == null) {
            sendPayResult(PayTypeConstant.WX_PAY, PayStatusConstant.FAIL);
            return;
        }
        PayReq payReq = new PayReq();
        payReq.appId = wxPayParam.getAppId();
        // The merchant id from the parameters fills the request's partnerId field.
        payReq.partnerId = wxPayParam.getMchId();
        payReq.prepayId = wxPayParam.getPrepayId();
        payReq.nonceStr = wxPayParam.getNonceStr();
        payReq.timeStamp = wxPayParam.getTimeStamp();
        // Fixed literal rather than a value read from the parameters.
        payReq.packageValue = "Sign=WXPay";
        payReq.sign = wxPayParam.getSign();
        //用支付参数中的AppId注册
        getIWXAPI().registerApp(wxPayParam.getAppId());
        // sendReq reports only whether the request was handed to WeChat; on true nothing is
        // broadcast here, and the outcome arrives later through BaseWXPayEntryActivity.onResp.
        boolean status = getIWXAPI().sendReq(payReq);
        LogUtils.i(TAG, "调用微信 status=" + status);
        if (!status) {
            sendPayResult(PayTypeConstant.WX_PAY, PayStatusConstant.FAIL);
        }
    }

    public void aliPay(final Activity activity, String aliPayParamJson) {
        // payV2 blocks until the user finishes, so it runs off the calling thread, and the result
        // broadcast is sent from this worker thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                PayTask task = new PayTask(activity);
                Map<String, String> result = task.payV2(aliPayParamJson, true);
                AliPayResult aliPayResult = new AliPayResult(result);
                // SUCCESS is kept only for status "9000"; for example "6001" becomes CANCEL and
                // any other code, including an empty one, becomes FAIL.
                int payResult = PayStatusConstant.SUCCESS;
                switch (aliPayResult.getResultStatus()) {
                    case "9000":
                        //支付成功
                        break;
                    case "6001":
                        //支付结果为用户中途取消支付操作
                        payResult = PayStatusConstant.CANCEL;
                        break;
                    default:
                        //其他支付结果
                        payResult = PayStatusConstant.FAIL;
                        break;
                }
                sendPayResult(PayTypeConstant.ALI_PAY, payResult);
            }
        }.start();
    }

    /**
     * 发送支付结果
     */
    public void sendPayResult(String payType, int payResult) {
        Intent intent = new Intent(PayBroadcastConstant.BROADCAST_PAY_RESULT);
        // Restricting the intent to this app's package keeps the result from reaching receivers in
        // other apps.
        intent.setPackage(application.getPackageName());
        intent.putExtra(PayIntentKeyConstant.PAY_TYPE, payType);
        intent.putExtra(PayIntentKeyConstant.PAY_RESULT, payResult);
        application.sendBroadcast(intent);
    }
}
