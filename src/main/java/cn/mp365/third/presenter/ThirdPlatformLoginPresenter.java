/*
 * Handles WeChat login. loginByWx sends an authorization request for the snsapi_userinfo scope.
 * wxLoginResp, called from the callback activity, turns WeChat's answer into a result. Both paths
 * end in sendLoginResult, which sends a broadcast limited to this app's package. The broadcast
 * carries a status and, only on success, the authorization code.
 */
package cn.mp365.third.presenter;

import static cn.mp365.third.constant.ThirdPlatformBroadcastConstant.LOGIN_FROM_WX;
import static cn.mp365.third.constant.ThirdPlatformIntentKeyConstant.LOGIN_RESULT_DATA;

import android.content.Context;
import android.content.Intent;

import cn.mp365.third.constant.ThirdPlatformConstant;
import cn.mp365.third.constant.ThirdPlatformIntentKeyConstant;
import cn.mp365.third.constant.ThirdPlatformStatusConstant;
import cn.mp365.util.StringUtils;

import com.blankj.utilcode.util.LogUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 第三方登录
 */
public class ThirdPlatformLoginPresenter {

    /**
     * 微信登录
     */
    public void loginByWx(final Context context) {
        LogUtils.i("-----------wxLogin---------");
        SendAuth.Req req = new SendAuth.Req();
        //应用授权作用域，如获取用户个人信息则填写snsapi_userinfo
        req.scope = "snsapi_userinfo";
        //用于保持请求和回调的状态，授权请求或原样带回
        req.state = String.valueOf(System.currentTimeMillis());
        //跳转微信登录
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, ThirdPlatformConstant.WX_APP_ID, false);
        // Registers the configured app id on a fresh API object before sending. Each login call
        // builds its own IWXAPI.
        iwxapi.registerApp(ThirdPlatformConstant.WX_APP_ID);
        //发送授权登录信息
        boolean status = iwxapi.sendReq(req);
        // Only an immediate send failure is reported here. If sending succeeds, the outcome
        // arrives later through wxLoginResp.
        if (!status) {
            sendLoginResult(context, null, ThirdPlatformStatusConstant.FAIL);
        }
    }

    /**
     * 微信登录结果
     */
    public void wxLoginResp(Context context, SendAuth.Resp resp) {
        // For example, errCode ERR_OK broadcasts status 1 with resp.code, ERR_USER_CANCEL
        // broadcasts 2, and any other code, such as a denial, broadcasts 0. Neither of the last
        // two carries a code.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                //用户同意
                sendLoginResult(context, resp.code, ThirdPlatformStatusConstant.SUCCESS);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                //用户取消
                sendLoginResult(context, null, ThirdPlatformStatusConstant.CANCEL);
                break;
            default:
                //用户拒绝，或不支持
                sendLoginResult(context, null, ThirdPlatformStatusConstant.FAIL);
                break;
        }
    }

    /**
     * 微信第三方登录返回的结果广播
     *
     * @param context   context
     * @param loginCode 微信返回的登录code
     * @param status    0失败，1成功，2取消
     */
    public void sendLoginResult(Context context, String loginCode, int status) {
        Intent intent = new Intent(LOGIN_FROM_WX);
        intent.setPackage(context.getPackageName());
        // A null or blank code leaves the data extra out, so receivers must check the status
        // before reading the code.
        if (StringUtils.isNotBlank(loginCode)) {
            intent.putExtra(LOGIN_RESULT_DATA, loginCode);
        }
        intent.putExtra(ThirdPlatformIntentKeyConstant.LOGIN_RESULT_STATUS, status);
        context.sendBroadcast(intent);
    }
}
