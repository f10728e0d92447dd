package com.chinaums.pppay.unify;

import android.content.Context;

/**
 * Plain stand-in for ChinaUMS's pay plug-in, a payment service that is not rebuilt here: it keeps
 * the request it was handed and pays nothing. The result comes back, as in the real round trip,
 * through the app link mp365://backfromalipay that MainActivity reads.
 */
public class UnifyPayPlugin {
    private static UnifyPayPlugin instance;
    private UnifyPayRequest request;

    public static UnifyPayPlugin getInstance(Context context) {
        if (instance == null) {
            instance = new UnifyPayPlugin();
        }
        return instance;
    }

    /**
     * Only stores the request, where the real plug-in launches the chosen payment app.
     */
    public void sendPayRequest(UnifyPayRequest request) {
        this.request = request;
    }

    public UnifyPayRequest getRequest() {
        return request;
    }
}
