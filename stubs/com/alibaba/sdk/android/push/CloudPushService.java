package com.alibaba.sdk.android.push;

import android.content.Context;

import java.util.UUID;

/**
 * Small working replacement for the cloud push SDK's service (not served by any registry here): it
 * keeps this device's registration and the bound account, and answers through the callbacks. No
 * push server is reached.
 */
public class CloudPushService {
    private String deviceId;
    private String account;

    public void register(Context context, CommonCallback callback) {
        if (deviceId == null) {
            // Makes a random id locally, where the real SDK registers with Alibaba's push servers
            // and gets its id there.
            deviceId = UUID.randomUUID().toString().replace("-", "");
        }
        callback.onSuccess(deviceId);
    }

    public void bindAccount(String account, CommonCallback callback) {
        if (deviceId == null) {
            callback.onFailed("NOT_REGISTERED", "register first");
            return;
        }
        this.account = account;
        callback.onSuccess(account);
    }

    public void unbindAccount(CommonCallback callback) {
        account = null;
        callback.onSuccess(deviceId);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAccount() {
        return account;
    }
}
