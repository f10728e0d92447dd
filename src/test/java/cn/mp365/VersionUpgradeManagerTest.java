/*
 * Drives appUpgrade end to end against a local HTTP server. Before each test a 5000-byte APK body
 * is built, and a loopback server serves it whole under /download/ and breaks off after 2000 bytes
 * under /broken/. Before each test, external storage is also mounted, all-files access is granted
 * and package installs are allowed, and tests take these back where needed. Each test calls
 * appUpgrade with the URL and polls, through FlutterSide.run, for the installer intent, a toast or
 * a dialog. The server is stopped after every test.
 */
package cn.mp365;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.widget.TextView;

import cn.mp365.widget.UpgradeProgressDialog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * appUpgrade from Flutter: the APK comes from a server on 127.0.0.1 that the test starts.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionUpgradeManagerTest {
    private static final String APK_TYPE = "application/vnd.android.package-archive";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The bytes are filled as i*31 cut to a byte, so the final comparison would catch lost or
     * reordered chunks, not just a wrong length.
     */
    private final byte[] apk = new byte[5000];
    private HttpServer server;
    private String url;

    @Before
    public void serveApk() throws IOException {
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 31);
        }
        // Port 0 lets the system pick a free port, which is then read back into the URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/download/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The Content-Length is the full 5000 bytes.
                exchange.sendResponseHeaders(200, apk.length);
                OutputStream body = exchange.getResponseBody();
                body.write(apk);
                body.close();
            }
        });
        server.createContext("/broken/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Length 0 makes HttpServer send a chunked body of unknown length; 2000 bytes are
                // flushed to the client before the exception aborts the exchange.
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(apk, 0, 2000);
                exchange.getResponseBody().flush();
                throw new IOException("下载中断");
            }
        });
        server.start();
        // The last path segment, mall-2.8.6.apk, is the file name apkFile() and the install URI
        // expect.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/download/mall-2.8.6.apk";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A mounted state and an external directory let the app's external files directory
        // resolve.
        ShadowEnvironment.addExternalDir("emulated");
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
    }

    @After
    public void stopServer() {
        // Stops at once, with no wait for open exchanges.
        server.stop(0);
    }

    @Test
    public void downloadsWithProgressThenStartsTheInstaller() throws Exception {
        // The installer is registered so that a VIEW intent for the APK type resolves.
        installerExists();
        new FlutterSide().call("appUpgrade", url);
        assertInstallStarted();
        UpgradeProgressDialog progress = (UpgradeProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(100, progress.getProgress());
        // The progress dialog must have reached 100 and be closed before the installer starts.
        assertFalse(progress.isShowing());
    }

    @Test
    public void withoutAnInstallerToastsThatTheInstallFailed() throws Exception {
        // With no installer registered, the download completes but installing fails with a toast.
        new FlutterSide().call("appUpgrade", url);
        assertEquals("应用升级安装失败了~", awaitToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aDownloadThatBreaksOffClosesTheProgressAndToasts() throws Exception {
        new FlutterSide().call("appUpgrade", url.replace("/download/", "/broken/"));
        assertEquals("应用升级下载失败了~", awaitToast());
        // The progress dialog must be closed after the broken download, and no installer is
        // started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void withoutAllFilesAccessOpensItsSettingsAndGoesOnWhenAnActivityStartsAgain() throws Exception {
        installerExists();
        // All-files access is denied first: the settings page for it must open with
        // package:<package name> before anything is downloaded.
        allFilesAccess(AppOpsManager.MODE_IGNORED);
        FlutterSide flutter = new FlutterSide();
        flutter.call("appUpgrade", url);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), settings.getData());
        assertFalse(apkFile().exists());
        for (int back = 0; back < 2; back++) { // 未授权返回，设置页再开一次
            flutter.controller.pause().stop().restart();
            // Each restart while access is still denied starts the settings page once more and
            // nothing else.
            assertTrue(settings.filterEquals(shadowOf(app).getNextStartedActivity()));
            assertNull(shadowOf(app).getNextStartedActivity());
        }

        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        // After access is granted, the next restart resumes the download and starts the installer.
        flutter.controller.pause().stop().restart();
        assertInstallStarted();
    }

    @Test
    public void whereInstallsAreNotAllowedAsksThenOpensUnknownSourcesAndInstallsWhenAnActivityStartsAgain() throws Exception {
        installerExists();
        // Installs from this app are not allowed, so the app asks with a dialog before anything
        // else.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        FlutterSide flutter = new FlutterSide();
        flutter.call("appUpgrade", url);
        AlertDialog ask = awaitAsk();
        assertEquals("取消", ask.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        FlutterSide.idle();
        assertFalse(ask.isShowing());
        // The negative button closes the dialog and starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        flutter.call("appUpgrade", url);
        ask = awaitAsk();
        assertEquals("打开", ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FlutterSide.idle();
        // A second appUpgrade asks again, and the positive button opens the unknown-sources
        // settings for this package.
        Intent unknownSources = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, unknownSources.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), unknownSources.getData());

        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // After installs are allowed, the next restart goes on to download and install.
        flutter.controller.pause().stop().restart();
        assertInstallStarted();
    }

    @Test
    public void blankUrlDoesNothing() throws Exception {
        new FlutterSide().call("appUpgrade", "");
        // 300 ms give any work time to show a dialog or start an activity; an empty URL must do
        // neither.
        FlutterSide.run(300);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }

    private File apkFile() {
        // Where the APK must be saved: the Documents folder under the app's external files
        // directory.
        return new File(app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "mall-2.8.6.apk");
    }

    private void allFilesAccess(int mode) {
        // Sets the all-files app-op for this app's uid and package to the given mode.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    private void installerExists() throws Exception {
        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        // Adds the activity only if absent, then a VIEW filter with the APK MIME type so install
        // intents resolve to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType(APK_TYPE);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, filter);
    }

    private void assertInstallStarted() throws Exception {
        Intent install = null;
        // Polls up to 200 rounds of 50 ms; each round takes one started activity off the queue.
        for (int wait = 0; wait < 200 && install == null; wait++) {
            FlutterSide.run(50);
            install = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("the installer was not started", install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The file is shared through a content URI whose authority is the package name, under the
        // path documents.
        assertEquals(Uri.parse("content://" + app.getPackageName() + "/documents/mall-2.8.6.apk"), install.getData());
        assertEquals(APK_TYPE, install.getType());
        // The saved file must hold exactly the bytes the server sent.
        assertArrayEquals(apk, Files.readAllBytes(apkFile().toPath()));
    }

    private static String awaitToast() throws InterruptedException {
        // Waits up to about ten seconds for any toast, then reads its text from the view with id
        // android.R.id.message.
        for (int wait = 0; wait < 200 && ShadowToast.getLatestToast() == null; wait++) {
            FlutterSide.run(50);
        }
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    private static AlertDialog awaitAsk() throws InterruptedException {
        for (int wait = 0; wait < 200; wait++) {
            FlutterSide.run(50);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Only a dialog still showing counts, because an earlier dismissed dialog stays the
            // latest until a new one appears.
            if (dialog != null && dialog.isShowing()) {
                return dialog;
            }
        }
        throw new AssertionError("no dialog asked");
    }
}
