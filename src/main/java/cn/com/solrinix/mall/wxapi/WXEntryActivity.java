/*
 * Inherits all WeChat callback handling from BaseWXPayEntryActivity, adding nothing.
 */
package cn.com.solrinix.mall.wxapi;

import cn.mp365.third.activity.BaseWXPayEntryActivity;

public class WXEntryActivity extends BaseWXPayEntryActivity {
}
