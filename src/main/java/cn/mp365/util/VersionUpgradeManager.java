/*
 * Downloads an APK from a URL and hands it to the system installer, sending the user to settings
 * first when storage or install permission is missing. upgradeApp checks storage access and starts
 * downloadApk. downloadApk streams the file on a worker thread and posts progress, finish or fail
 * messages to upgradeProgressHandler, and the finish message leads to installAPK. Before a
 * settings page is opened, a flag is set and an activity-lifecycle callback is registered, so the
 * next activity start re-runs upgradeApp or installAPK. The activity, URL, file path and progress
 * fields are shared by the UI thread and the download thread.
 */
package cn.mp365.util;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import cn.mp365.widget.AppDialog;
import cn.mp365.widget.UpgradeProgressDialog;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Objects;

public class VersionUpgradeManager {
    private Activity activity;
    /**
     * These flags record which settings page the user was sent to, so the lifecycle callback knows
     * whether to retry the whole upgrade or only the install.
     */
    private boolean openedStoragePermissionPage = false, openedInstallPermissionPage = false;
    private static final int MESSAGE_WHAT_PROGRESS = 0;
    private static final int MESSAGE_WHAT_FINISH = 1;
    private static final int MESSAGE_WHAT_FAIL = 2;
    /**
     * A percentage from 0 to 100, written by the download thread and read by the handler when a
     * progress message arrives.
     */
    private int progress;
    /**
     * Must be non-empty for upgradeApp to proceed. It is carried along so the lifecycle callback
     * can pass it back on retry.
     */
    private String localDirName;
    private String apkUrl;
    /**
     * Set by downloadApk before writing and read by installAPK, so an install must follow a
     * download that got at least that far.
     */
    private String apkFilePath;
    /**
     * The no-argument Handler runs messages on the looper of the thread that constructs this
     * manager. That thread must have a looper, such as the main thread, for the dialog work below.
     */
    private Handler upgradeProgressHandler = new Handler() {
        private UpgradeProgressDialog upgradeProgressDialog;

        @Override
        public void handleMessage(@NonNull Message msg) {
            // The dialog is created on the first message and then reused, so it stays tied to the
            // activity that was current at that moment.
            if (upgradeProgressDialog == null) {
                upgradeProgressDialog = new UpgradeProgressDialog(activity);
                upgradeProgressDialog.setCancelable(false);
            }
            switch (msg.what) {
                case MESSAGE_WHAT_PROGRESS:
                    // A progress message is sent for every buffer read, so show is called only
                    // once and later messages just update the bar.
                    if (!upgradeProgressDialog.isShowing()) {
                        upgradeProgressDialog.show();
                    }
                    upgradeProgressDialog.setProgress(progress);
                    break;

                case MESSAGE_WHAT_FINISH:
                    if (upgradeProgressDialog.isShowing()) {
                        upgradeProgressDialog.dismiss();
                    }
                    // Install starts only after the whole stream was written and flushed.
                    installAPK();
                    break;

                case MESSAGE_WHAT_FAIL:
                    if (upgradeProgressDialog.isShowing()) {
                        upgradeProgressDialog.dismiss();
                    }
                    // A failed download only dismisses the dialog and shows a long toast; nothing
                    // is retried.
                    ToastUtils.showLong("应用升级下载失败了~");
                    break;
            }
        }
    };

    public void upgradeApp(Activity activity, String localDirName, String apkUrl) {
        this.activity = activity;
        this.localDirName = localDirName;
        this.apkUrl = apkUrl;
        // State from a previous run is reset first, because the lifecycle callback re-enters this
        // method after the user returns from settings.
        this.progress = 0;
        this.openedStoragePermissionPage = false;
        this.openedInstallPermissionPage = false;
        // With no URL or directory name, the call silently does nothing.
        if (TextUtils.isEmpty(apkUrl) || TextUtils.isEmpty(localDirName)) {
            return;
        }
        // Android 11 and later need all-files access. If it is missing, this package's settings
        // page is opened, and the flag plus the callback make the next activity start call
        // upgradeApp again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                downloadApk();
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(intent);
                openedStoragePermissionPage = true;
                activity.getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
            }
        } else {
            // Older versions ask for the runtime STORAGE group. A grant starts the download at
            // once, while a denial shows a dialog that can lead to the app details page.
            PermissionUtils.permission("STORAGE")
                    .callback(new PermissionUtils.FullCallback() {
                        @Override
                        public void onGranted(List<String> permissionsGranted) {
                            downloadApk();
                        }

                        @Override
                        public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                            LogUtils.i("权限被拒绝", permissionsDeniedForever.toString(), permissionsDenied.toString());
                            new AppDialog(VersionUpgradeManager.this.activity)
                                    .title("温馨提示")
                                    .message("升级应用需要使用手机存储空间\n请到权限界面打开存储权限")
                                    .positiveBtn("打开", new AppDialog.OnClickListener() {
                                        @Override
                                        public void onClick(AppDialog dialog) {
                                            dialog.dismiss();
                                            try {
                                                AppUtils.launchAppDetailsSettings();
                                                // The flag and callback are set only after the
                                                // settings page has launched, so a failed launch
                                                // leaves no pending retry.
                                                openedStoragePermissionPage = true;
                                                activity.getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    })
                                    .negativeBtn("取消", new AppDialog.OnClickListener() {
                                        @Override
                                        public void onClick(AppDialog dialog) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    })
                    .request();
        }
    }

    private void downloadApk() {
        // Network and file I/O run on a new thread, and results reach the UI only through handler
        // messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileOutputStream fileOutputStream = null;
                InputStream inputStream = null;
                try {
                    // Only mounted external storage leads to a download; otherwise the thread ends
                    // without posting any message.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        // A null app-specific documents directory makes requireNonNull throw, and
                        // the catch turns that into a fail message.
                        String apkFilePathDir = Objects.requireNonNull(activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)).getPath();
                        String[] fileNames = apkUrl.split("/");
                        // The file is named after the last path segment of the URL, so a/b/app.apk
                        // is saved as app.apk in that directory.
                        apkFilePath = apkFilePathDir + "/" + fileNames[fileNames.length - 1];
                        File apkFile = new File(apkFilePath);
                        LogUtils.e("apkFile exists=" + apkFile.exists() + " apkFilePath=" + apkFilePath);
                        // Any earlier file with that name is deleted and an empty one is created,
                        // so writing always starts from zero bytes.
                        if (apkFile.exists()) {
                            FileUtils.delete(apkFile);
                        }
                        FileUtils.createOrExistsFile(apkFile.getPath());
                        URL url = new URL(apkUrl);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.connect();
                        inputStream = connection.getInputStream();
                        // getContentLength gives -1 when the server sends no length, and the
                        // progress formula below turns that into 0.
                        int fileLength = connection.getContentLength();
                        fileOutputStream = new FileOutputStream(apkFile);
                        int total = 0;
                        byte[] bytes = new byte[1024];
                        int count;
                        while ((count = inputStream.read(bytes)) != -1) {
                            fileOutputStream.write(bytes, 0, count);
                            total += count;

                            // Multiplying by 1f avoids integer division. For example, 512000 of
                            // 1024000 bytes gives 0.5 times 100, so 50, where int division would
                            // stay 0 until the end.
                            progress = fileLength > 0 ? (int) ((total * 1f / fileLength) * 100) : 0;
                            upgradeProgressHandler.sendEmptyMessage(MESSAGE_WHAT_PROGRESS);
                        }
                        fileOutputStream.flush();
                        upgradeProgressHandler.sendEmptyMessage(MESSAGE_WHAT_FINISH);
                    }
                } catch (Exception e) {
                    // Any exception, including a failed connection or an HTTP error status from
                    // getInputStream, ends in a fail message.
                    e.printStackTrace();
                    upgradeProgressHandler.sendEmptyMessage(MESSAGE_WHAT_FAIL);
                } finally {
                    // Each stream is closed in its own try, so a failure closing one still lets
                    // the other close.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    private void installAPK() {
        // Clearing the flag first stops a later activity start from calling install again unless
        // the settings page is opened anew.
        this.openedInstallPermissionPage = false;
        File apkFile = new File(apkFilePath);
        // A missing file means there is nothing to install, so the method returns silently.
        if (!apkFile.exists()) {
            return;
        }

        Intent i = new Intent(Intent.ACTION_VIEW);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // On Android 8 and later, without permission to install unknown apps, the
                    // method stops here. The dialog it shows may lead to settings and then a retry
                    // from the lifecycle callback.
                    if (!checkInstallPermission()) {
                        return;
                    }
                }
                // From Android 7 the file is shared as a FileProvider content URI, with read
                // permission granted to the installer. The authority is the package name, so a
                // provider with that authority must be declared; otherwise getUriForFile throws
                // and the catch shows the failure toast.
                i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri fileUri = FileProvider.getUriForFile(activity, activity.getPackageName(), apkFile);
                i.setDataAndType(fileUri, "application/vnd.android.package-archive");
            } else {
                // Below Android 7 a plain file URI is passed directly.
                i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // Checking for a matching activity first avoids ActivityNotFoundException; an empty
            // result shows the failure toast.
            List<ResolveInfo> resolveLists = activity.getPackageManager().queryIntentActivities(i, 0);
            // 然后全部取出来进行判断
            if (resolveLists.size() > 0) {
                activity.startActivity(i);
            } else {
                ToastUtils.showLong("应用升级安装失败了~");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showLong("应用升级安装失败了~");
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private boolean checkInstallPermission() {
        // The answer is returned at once while the dialog stays up on its own. A false result
        // always means installAPK stops now, and only the settings path can lead to a retry.
        boolean installAllowed = activity.getPackageManager().canRequestPackageInstalls();
        if (!installAllowed) {
            // 跳转至“安装未知应用”权限界面，引导用户开启权限
            new AppDialog(activity)
                    .title("温馨提示")
                    .message("升级应用需要安装权限\n请打开\"允许来自此来源的应用\"")
                    .positiveBtn("打开", new AppDialog.OnClickListener() {
                        @Override
                        public void onClick(AppDialog dialog) {
                            dialog.dismiss();
                            startInstallPermissionSettingActivity();
                        }
                    })
                    .negativeBtn("取消", new AppDialog.OnClickListener() {
                        @Override
                        public void onClick(AppDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
        return installAllowed;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {
        // The flag is set before leaving, so returning to any activity of the app triggers
        // installAPK through the callback.
        openedInstallPermissionPage = true;
        Uri packageURI = Uri.parse("package:" + activity.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        activity.startActivity(intent);
        activity.getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    /**
     * Registered only while a settings page is open. Each branch unregisters the callback before
     * retrying, so it fires once per trip to settings.
     */
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) { }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            LogUtils.e("------onActivityStarted----------");
            // The storage branch wins if both flags are set. It re-runs upgradeApp with the
            // activity that just started, which resets the fields and both flags.
            if (openedStoragePermissionPage) {
                activity.getApplication().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
                upgradeApp(activity, localDirName, apkUrl);
            } else {
                // The install flag is only ever set on Android 8 and later, which matches this
                // version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (openedInstallPermissionPage) {
                        activity.getApplication().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
                        installAPK();
                    }
                }
            }
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) { }

        @Override
        public void onActivityPaused(@NonNull Activity activity) { }

        @Override
        public void onActivityStopped(@NonNull Activity activity) { }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) { }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) { }
    };
}
