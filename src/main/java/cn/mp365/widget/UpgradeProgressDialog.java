/*
 * A horizontal progress dialog titled for the new-version download; its maximum is 100, so
 * progress is set as a percentage, and the upgrade test expects it at 100 once the download ends.
 */
package cn.mp365.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * app升级下载进度对话框
 */
public class UpgradeProgressDialog extends ProgressDialog {

    public UpgradeProgressDialog(Context context) {
        super(context);
        setTitle("正在下载新版本");
        setProgressStyle(STYLE_HORIZONTAL);
        setMax(100);
    }
}
