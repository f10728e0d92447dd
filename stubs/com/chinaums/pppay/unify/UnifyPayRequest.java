package com.chinaums.pppay.unify;

/**
 * Stand-in for ChinaUMS's pay request (the pay SDK is not served by any registry here).
 */
public class UnifyPayRequest {
    public String payChannel;
    public String payData;
}
