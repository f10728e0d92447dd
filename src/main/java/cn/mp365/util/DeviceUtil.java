/*
 * Builds a device identifier by trying sources in a fixed order: the ANDROID_ID settings value,
 * then the IMEI or line-1 phone number when phone-state permission is granted, then the MAC
 * address from DeviceUtils.
 */
package cn.mp365.util;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.PhoneUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;

public final class DeviceUtil {

    public static String getUniqueId(@NonNull Application application) {
        String uniqueId = Settings.System.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Each fallback runs only when the previous source gave null or an empty string. Whatever
        // the last step returns is passed back unchanged.
        if (StringUtils.isEmpty(uniqueId)) {
            uniqueId = getUniqueIdFromIMEIOrPhoneNumber(application);
        }
        if (StringUtils.isEmpty(uniqueId)) {
            uniqueId = DeviceUtils.getMacAddress();
        }
        return uniqueId;
    }

    @Nullable
    public static String getUniqueIdFromIMEIOrPhoneNumber(@NonNull Application application) {
        String uniqueId = null;
        // Without READ_PHONE_STATE, neither telephony source is tried and the method returns null.
        if (ActivityCompat.checkSelfPermission(application, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            uniqueId = PhoneUtils.getIMEI();
            if (StringUtils.isEmpty(uniqueId)) {
                final TelephonyManager tm = (TelephonyManager) Utils.getApp().getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    // The line-1 number is read only when the IMEI is null or empty. It stays null
                    // when no telephony service is available.
                    uniqueId = tm.getLine1Number();
                }
            }
        }
        return uniqueId;
    }
}
