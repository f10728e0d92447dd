/*
 * Fakes WeChat for Robolectric tests. install registers the com.tencent.mm package with a
 * signature copied from the SDK's WX_APP_SIGNATURE field, adds a launcher activity and creates a
 * recording Provider, so it must run first in each test. query and started then read back what the
 * app sent to WeChat. answer plays WeChat's reply: it sends a response bundle through
 * MMessageActV2, then builds the target entry activity from the intent that produced.
 */
package cn.mp365;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * Plays WeChat under Robolectric: installs com.tencent.mm as WeChat's SDK checks it, and answers
 * the app the way WeChat does, through the SDK's own message channel.
 */
public class WeChat {
    public static final String PACKAGE = "com.tencent.mm";

    public static void install() throws Exception {
        // The signature string is read from the SDK class by reflection; setAccessible allows the
        // read even if the field is not public, and get(null) works because the field is static.
        Field field = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        field.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.signatures = new Signature[]{new Signature((String) field.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                PACKAGE + ".plugin.base.stub.WXPayEntryActivity");
        ShadowPackageManager packageManager = shadowOf(app().getPackageManager());
        packageManager.installPackage(info);
        // LauncherUI gets a MAIN/LAUNCHER filter so that resolving the launch intent of
        // com.tencent.mm finds an activity.
        ComponentName launcher = new ComponentName(PACKAGE, PACKAGE + ".ui.LauncherUI");
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(launcher, filter);
        Robolectric.buildContentProvider(Provider.class).create("com.tencent.mm.sdk.comm.provider");
    }

    /** The arguments of WeChat's last provider query, such as the SDK's launchWXMiniprogram. */
    public static List<String> query(String path) {
        // String.valueOf turns a null uri, meaning no query since install, into "null", so the
        // check fails with a message rather than a NullPointerException.
        assertEquals("content://com.tencent.mm.sdk.comm.provider/" + path, String.valueOf(Provider.uri));
        return Arrays.asList(Provider.args);
    }

    /** The next activity that the app started in WeChat. */
    public static Intent started() {
        // getNextStartedActivity removes the intent it returns, so each call moves on to the
        // following start.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        assertEquals(PACKAGE, intent.getComponent().getPackageName());
        return intent;
    }

    /** Answers with resp as WeChat does and returns the entry activity that received it. */
    public static <T extends Activity> T answer(BaseResp resp, Class<T> entryActivity) throws Exception {
        // A context of the installed WeChat package, handed to send as the sender.
        Context weChat = app().createPackageContext(PACKAGE, 0);
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app().getPackageName();
        args.targetClassName = entryActivity.getName();
        args.bundle = bundle;
        MMessageActV2.send(weChat, args);
        // The intent started by send is taken back from the application's list of started
        // activities.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        intent.putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        // create runs only onCreate, where the entry activity handles the intent; the activity is
        // not started or resumed.
        return Robolectric.buildActivity(entryActivity, intent).create().get();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** WeChat's provider, which the SDK queries with a request's fields as selection arguments. */
    public static class Provider extends ContentProvider {
        /**
         * Static, so the test reads what the instance built by install recorded; each query
         * overwrites both fields.
         */
        static Uri uri;
        static String[] args;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Provider.uri = uri;
            args = selectionArgs;
            // A null cursor gives the querying app no rows.
            return null;
        }

        @Override
        public boolean onCreate() {
            // Each install creates a new Provider and clears uri, so query fails unless the app
            // queried again after it; args is left as it was.
            uri = null;
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
