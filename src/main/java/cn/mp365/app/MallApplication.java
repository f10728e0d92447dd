/*
 * Runs once when the process starts, initialising the utilcode helpers and then PayPresenter with
 * the Application, before any activity.
 */
package cn.mp365.app;

import android.app.Application;

import cn.mp365.third.presenter.PayPresenter;

import com.blankj.utilcode.util.Utils;

/**
 * 应用
 */
public class MallApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this); // utilcode
        PayPresenter.init(this); // 微信支付、登录回调需要
    }
}
