/*
 * Routes payments through other channels. A WeChat payment opens the mini program's order-pay page
 * with the payment data as its query string. An Alipay payment goes through the UnifyPay plugin as
 * a channel "04" request. This class receives no payment result; for WeChat, the result comes back
 * through the callback activity's mini program branch.
 */
package cn.mp365.third.presenter;

import android.app.Activity;
import android.app.Application;

import cn.mp365.presenter.WeChatPresenter;

import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * 支付
 */
@SuppressWarnings("unused")
public class UnifyPayPresenter {
    private static final String TAG = "UnifyPayPresenter";
    private static Application application;
    private static UnifyPayPresenter payPresenter;
    private IWXAPI iwxapi;
    private WeChatPresenter weChatPresenter;

    private UnifyPayPresenter() {
    }

    /**
     * 懒汉单例模式
     */
    public static UnifyPayPresenter getInstance() {
        // Created on first use and not tied to any init call.
        if (payPresenter == null) {
            payPresenter = new UnifyPayPresenter();
        }
        return payPresenter;
    }

    /**
     * 微信小程序支付
     */
    public void wxPay(Activity activity, String payData) {
        // The WeChat presenter is built once, from the first activity passed in, and reused
        // afterwards.
        if (weChatPresenter == null) {
            weChatPresenter = new WeChatPresenter(activity);
        }
        // payData is appended as is after "?". For example, "orderId=7" gives
        // "package_order/pages/order/app_order_pay?orderId=7", so it must already be a query
        // string with no leading "?".
        String path = "package_order/pages/order/app_order_pay?" + payData;
        weChatPresenter.openWeChatSmallApp(path);
    }

    /**
     * 支付宝支付
     *
     * @param activity        activity
     * @param aliPayParamJson AliPayParam.class的json
     */
    public void aliPay(final Activity activity, String aliPayParamJson) {
        UnifyPayRequest request = new UnifyPayRequest();
        request.payChannel = "04";         // “04”：支付宝支付
        request.payData = aliPayParamJson;
        UnifyPayPlugin.getInstance(activity).sendPayRequest(request);
    }
}
