package com.renbevel.erp.net;

/**
 * Speech synthesis credentials handed to InitConfig. The speech engine here is a local stand-in,
 * so these are placeholders and not real keys.
 */
public class Constants {
    public static final String appId = "stub-app-id";
    public static final String appKey = "stub-app-key";
    public static final String secretKey = "stub-secret-key";
}
