/*
 * Wraps a single WeChat OpenSDK API object, created from the configured app ID, for two actions:
 * sharing a mini program card into a chat, and launching the mini program at a given page. Both
 * methods fill a request with the configured mini program original ID and release type 0, then
 * hand it to the same IWXAPI. Neither method reports to its caller whether the request was sent.
 */
package cn.mp365.presenter;

import android.content.Context;

import cn.mp365.third.constant.ThirdPlatformConstant;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信
 */
public class WeChatPresenter {
    private final IWXAPI iwxapi;

    public WeChatPresenter(Context context) {
        // Created once per presenter. Every request from this class goes through this object.
        iwxapi = WXAPIFactory.createWXAPI(context, ThirdPlatformConstant.WX_APP_ID);
    }

    /**
     * 分享给微信好友小程序
     *
     * @param pathAndThumb path跳转路径和大图标压缩存储路径
     */
    public void shareWeChatSmallAppToFriend(String pathAndThumb) {
        LogUtils.i("分享小程序给微信好友", pathAndThumb);
        if (pathAndThumb == null) {
            return;
        }
        // The input is "page path,thumbnail file". For example, "pages/a?x=1,/cache/t.jpg" gives
        // path "pages/a?x=1" and thumbnail "/cache/t.jpg". Input with no comma returns without
        // sharing, so the path itself must not contain a comma, and anything after a second comma
        // is ignored.
        String[] split = pathAndThumb.split(",");
        if (split.length <= 1) {
            return;
        }
        String path = split[0];
        String thumbBitmapPath = split[1];

        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = "https://manager.shop.example"; // 低版本兼容地址
        miniProgramObj.userName = ThirdPlatformConstant.WX_MINI_PROGRAM_ORIGINAL_ID;     // 小程序原始id
        //小程序页面路径
        miniProgramObj.path = path;
        ///0为正式版    1为测试版  2为体验版
        miniProgramObj.miniprogramType = 0;

        // The mini program object becomes the message's media object, and the title, description
        // and cover are set on the message that wraps it.
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = "感情深不深就看这一回，我在365挑好了商品，快帮我付款吧";                    // 小程序消息title
        msg.description = "非常感谢";               // 小程序消息desc
        // The thumbnail bytes are read into memory before the file is deleted below, so the cover
        // still goes out after the cached file is gone.
        msg.thumbData = FileIOUtils.readFile2BytesByStream(thumbBitmapPath);// 小程序消息封面图片

        // 清除缓存
        FileUtils.delete(thumbBitmapPath);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction string comes back unchanged in the SENDMESSAGE_TO_WX response that the
        // callback activity logs.
        req.transaction = "miniProgram";
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;  // 会话
        iwxapi.sendReq(req);
    }

    /**
     * 跳转微信小程序
     *
     * @param path 要跳到的页面路径 ps:package_order/pages/order/app_order_pay
     */
    public void openWeChatSmallApp(String path) {
        // The path may carry a query string. UnifyPayPresenter relies on this to pass payment data
        // to the mini program's pay page.
        WXLaunchMiniProgram.Req launchMiniProgramReq = new WXLaunchMiniProgram.Req();
        launchMiniProgramReq.userName = ThirdPlatformConstant.WX_MINI_PROGRAM_ORIGINAL_ID;  // 填小程序原始id
        launchMiniProgramReq.path = path;                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        launchMiniProgramReq.miniprogramType = 0;// 正式版
        iwxapi.sendReq(launchMiniProgramReq);
    }

}
