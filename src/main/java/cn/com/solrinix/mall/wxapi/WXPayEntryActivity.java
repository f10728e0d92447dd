package cn.com.solrinix.mall.wxapi;

import cn.mp365.third.activity.BaseWXPayEntryActivity;

/**
 * 微信回调页面
 **/
public class WXPayEntryActivity extends BaseWXPayEntryActivity {
}
