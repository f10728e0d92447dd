/*
 * Receives WeChat SDK callbacks and turns a payment response into the same result broadcast that
 * PayPresenter sends. It reuses PayPresenter's IWXAPI, so PayPresenter.init must already have run.
 * Both the launching intent and any later intent go through handleIntent, and the activity closes
 * itself after every response.
 */
package cn.mp365.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.mp365.pay.PayPresenter;
import cn.mp365.pay.constant.PayStatusConstant;
import cn.mp365.pay.constant.PayTypeConstant;

import com.blankj.utilcode.util.LogUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class BaseWXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "BaseWXPayEntryActivity";

    private IWXAPI iwxapi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInstance throws if PayPresenter.init was not called first.
        iwxapi = PayPresenter.getInstance().getIWXAPI();
        iwxapi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes getIntent return the newest callback rather than the
        // one that first launched the activity.
        setIntent(intent);
        iwxapi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        LogUtils.i(TAG, "--------微信-onReq---------------");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        LogUtils.i(TAG, "--------微信回调-onResp-----------");
        // Responses of other types send no broadcast but still reach finish below.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            int resultStatus;
            // A user cancel maps to CANCEL, ERR_OK maps to SUCCESS, and every other error code
            // maps to FAIL.
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    resultStatus = PayStatusConstant.CANCEL;
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    resultStatus = PayStatusConstant.SUCCESS;
                    break;
                default:
                    resultStatus = PayStatusConstant.FAIL;
                    break;
            }
            PayPresenter.getInstance().sendPayResult(PayTypeConstant.WX_PAY, resultStatus);
        }
        // Runs for every response, so the activity never stays open after WeChat calls back.
        finish();
    }
}
