/*
 * Receives the callbacks that the WeChat app sends back and turns them into this app's own
 * broadcasts. On create, and on every new intent, it passes the intent to the shared IWXAPI from
 * PayPresenter, which then calls onReq or onResp on this activity. onResp dispatches on the
 * response type. Payment results and mini program launch results become a pay broadcast, login
 * results go to ThirdPlatformLoginPresenter, and share results are only logged. The activity
 * finishes after every response.
 */
package cn.mp365.third.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.mp365.third.constant.ThirdPlatformStatusConstant;
import cn.mp365.third.constant.ThirdPlatformTypeConstant;
import cn.mp365.third.presenter.PayPresenter;
import cn.mp365.third.presenter.ThirdPlatformLoginPresenter;

import com.blankj.utilcode.util.LogUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调Activity
 */
public class BaseWXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "BaseWXPayEntryActivity";

    private IWXAPI iwxapi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reuses the payment presenter's IWXAPI instead of creating a new one. getInstance throws
        // a NullPointerException if PayPresenter.init has not been called.
        iwxapi = PayPresenter.getInstance().getIWXAPI();
        iwxapi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent returns the newest callback, not the one
        // the activity was created with.
        setIntent(intent);
        iwxapi.handleIntent(intent, this);
    }

    //微信发送的请求将回调到onReq方法
    @Override
    public void onReq(BaseReq req) {
        LogUtils.i(TAG, "--------微信-onReq---------------");
    }

    //发送到微信请求的响应结果  onResp之后执行finish方法
    @Override
    public void onResp(BaseResp resp) {
        LogUtils.i(TAG, "--------微信回调-onResp-----------", resp.getType());
        //根据返回结果启动对应模块
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Starts as FAIL, so any errCode other than ERR_OK or ERR_USER_CANCEL is reported as a
            // failure.
            int result = ThirdPlatformStatusConstant.FAIL;
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    result = ThirdPlatformStatusConstant.SUCCESS;
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    result = ThirdPlatformStatusConstant.CANCEL;
                    break;
            }
            PayPresenter.getInstance().sendPayResult(ThirdPlatformTypeConstant.WX_PAY, result);
        } else if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            // The mini program reports its payment outcome in extMsg, not in errCode.
            WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) resp;
            String extraData = launchMiniProResp.extMsg;
            LogUtils.i("onResp   ---   " + extraData);
            LogUtils.i("onResp   ---   errStr：" + resp.errStr +
                    " --- errCode： " + resp.errCode +
                    " --- transaction： " + resp.transaction +
                    " --- openId：" + resp.openId +
                    " --- extMsg：" + launchMiniProResp.extMsg);

            int result = ThirdPlatformStatusConstant.FAIL;
            // extMsg is compared with the status constants as text: "1" gives SUCCESS and "2"
            // gives CANCEL. Any other value, including null, leaves FAIL.
            if (String.valueOf(ThirdPlatformStatusConstant.SUCCESS).equals(extraData)) {
                result = ThirdPlatformStatusConstant.SUCCESS;
            } else if (String.valueOf(ThirdPlatformStatusConstant.CANCEL).equals(extraData)) {
                result = ThirdPlatformStatusConstant.CANCEL;
            }
            // Uses the same WX_PAY type as a direct WeChat payment, so receivers cannot tell the
            // two payment paths apart.
            PayPresenter.getInstance().sendPayResult(ThirdPlatformTypeConstant.WX_PAY, result);
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            // 微信用户登录返回
            new ThirdPlatformLoginPresenter().wxLoginResp(this, (SendAuth.Resp) resp);
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            // 发送消息给微信回调结果
            String msg = "onResp   ---   errStr：" + resp.errStr +
                    " --- errCode： " + resp.errCode +
                    " --- transaction： " + resp.transaction +
                    " --- openId：" + resp.openId;
            LogUtils.i("微信发送消息回调：" + "onResp   ---   " + msg);
        }
        // Runs for every response type, including ones no branch matches, so this activity never
        // stays visible after WeChat returns.
        finish();
    }
}
