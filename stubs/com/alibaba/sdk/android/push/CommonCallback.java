package com.alibaba.sdk.android.push;

/**
 * Stand-in for the cloud push SDK's callback (the SDK is not served by any registry here).
 */
public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
