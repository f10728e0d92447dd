package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

/**
 * Stand-in for the cloud push SDK's factory (not served by any registry here): one CloudPushService
 * for the process.
 */
public class PushServiceFactory {
    private static final CloudPushService cloudPushService = new CloudPushService();

    /**
     * Does nothing here, unlike the real factory, which sets up the push channel.
     */
    public static void init(Context context) {
    }

    public static CloudPushService getCloudPushService() {
        return cloudPushService;
    }
}
