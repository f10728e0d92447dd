/*
 * Keeps only the resultStatus entry of Alipay's raw result map; it is null when that key is
 * absent, and the map itself must not be null.
 */
package cn.mp365.third.bean;

import java.util.Map;

/**
 * 支付宝PayTask返回的支付结果
 */
public class AliPayResult {
    private final String resultStatus;

    public AliPayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
