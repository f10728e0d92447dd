/*
 * Starts WeChat and Alipay payments and reports each outcome as a broadcast limited to this app's
 * package. One lazily created instance holds the Application given to init, which getInstance
 * requires. It also holds a WeChat API object made on first use and shared with the callback
 * activity. A WeChat payment's final result arrives later through that activity, which calls
 * sendPayResult; this class itself broadcasts FAIL only when parsing or sending fails. Alipay
 * payments run on a new thread and broadcast the mapped result once the blocking call returns.
 */
package cn.mp365.third.presenter;

import static cn.mp365.third.constant.ThirdPlatformBroadcastConstant.BROADCAST_PAY_RESULT;
import static cn.mp365.third.constant.ThirdPlatformIntentKeyConstant.PAY_RESULT;
import static cn.mp365.third.constant.ThirdPlatformIntentKeyConstant.PAY_TYPE;
import static cn.mp365.third.constant.ThirdPlatformStatusConstant.CANCEL;
import static cn.mp365.third.constant.ThirdPlatformStatusConstant.FAIL;
import static cn.mp365.third.constant.ThirdPlatformStatusConstant.SUCCESS;
import static cn.mp365.third.constant.ThirdPlatformTypeConstant.ALI_PAY;
import static cn.mp365.third.constant.ThirdPlatformTypeConstant.WX_PAY;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import cn.mp365.third.bean.AliPayResult;
import cn.mp365.third.bean.WxPayParam;
import cn.mp365.third.constant.ThirdPlatformConstant;
import cn.mp365.util.JsonParseUtil;

import com.alipay.sdk.app.PayTask;
import com.blankj.utilcode.util.LogUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * 支付
 */
@SuppressWarnings("unused")
public class PayPresenter {
    private static final String TAG = "PayPresenter";
    /**
     * Static, and set only by init. getInstance, getIWXAPI and sendPayResult all depend on it.
     */
    private static Application application;
    private static PayPresenter payPresenter;
    private IWXAPI iwxapi;

    private PayPresenter() {
    }


    /**
     * 需要在application初始化
     */
    public static void init(Application application) {
        PayPresenter.application = application;
    }

    /**
     * 懒汉单例模式
     */
    public static PayPresenter getInstance() {
        // Checked on every call, so a missing init fails loudly here instead of later inside a
        // broadcast.
        if (application == null) {
            throw new NullPointerException("PayPresenter.application is null，请调用PayPresenter初始化设置application!");
        }
        if (payPresenter == null) {
            payPresenter = new PayPresenter();
        }
        return payPresenter;
    }

    /**
     * 获取微信支付iwxapi
     *
     * @return iwxapi
     */
    public IWXAPI getIWXAPI() {
        if (iwxapi == null) {
            // Bound to the application context, not an activity. The same object serves outgoing
            // requests and the callback activity's handleIntent.
            iwxapi = WXAPIFactory.createWXAPI(application, ThirdPlatformConstant.WX_APP_ID, false);
        }
        return iwxapi;
    }

    /**
     * 微信支付
     *
     * @param wxPayParam WxPayParam.class的json
     */
    public void wxPay(String wxPayParam) {
        // If the JSON cannot be turned into a WxPayParam, this method broadcasts FAIL at once and
        // WeChat is never opened.
        WxPayParam payEntity = JsonParseUtil.jsonStrToObject(wxPayParam, WxPayParam.class);
        if (payEntity == null) {
            sendPayResult(WX_PAY, FAIL);
            return;
        }
        PayReq payReq = new PayReq();
        payReq.appId = payEntity.getAppId();
        payReq.partnerId = payEntity.getMchId();
        payReq.prepayId = payEntity.getPrepayId();
        payReq.nonceStr = payEntity.getNonceStr();
        payReq.timeStamp = payEntity.getTimeStamp();
        // Fixed package value, independent of the parsed parameters.
        payReq.packageValue = "Sign=WXPay";
        payReq.sign = payEntity.getSign();
        // Registers with the app id from the payment parameters, not the configured WX_APP_ID.
        getIWXAPI().registerApp(payEntity.getAppId());
        boolean status = getIWXAPI().sendReq(payReq);
        LogUtils.i(TAG, "调用微信 status=" + status);
        // A false return means the request did not reach WeChat, so no callback will follow. FAIL
        // is broadcast here. On true, the result comes later from the callback activity.
        if (!status) {
            sendPayResult(WX_PAY, FAIL);
        }
    }

    /**
     * 支付宝支付
     *
     * @param activity        activity
     * @param aliPayParamJson AliPayParam.class的json
     */
    @SuppressWarnings("all")
    public void aliPay(final Activity activity, final String aliPayParamJson) {
        // payV2 blocks until the Alipay flow ends, which is why it runs on its own thread instead
        // of the caller's.
        Thread payRunnable = new Thread() {

            @Override
            public void run() {
                super.run();
                //构造PayTask 对象
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(aliPayParamJson, true);

                AliPayResult payResult = new AliPayResult(result);

                int status;
                // 同步返回需要验证的信息
                String resultStatus = payResult.getResultStatus();
                // For example, a resultStatus of "9000" gives SUCCESS and "6001" gives CANCEL; any
                // other code gives FAIL.
                switch (resultStatus) {
                    case "9000":
                        status = SUCCESS;
                        break;
                    case "6001":
                        status = CANCEL;
                        break;
                    default:
                        status = FAIL;
                        break;
                }
                // Sent from the worker thread. Receivers get it through normal broadcast delivery.
                sendPayResult(ALI_PAY, status);
            }
        };

        // 在子线程中调用
        payRunnable.start();
    }

    /**
     * 发送支付结果
     *
     * @param payType   支付方式
     * @param payResult 支付结果
     */
    public void sendPayResult(String payType, int payResult) {
        Intent intent = new Intent(BROADCAST_PAY_RESULT);
        // Limiting the intent to this package keeps the result inside the app.
        intent.setPackage(application.getPackageName());
        intent.putExtra(PAY_TYPE, payType);
        intent.putExtra(PAY_RESULT, payResult);
        application.sendBroadcast(intent);
    }
}
