package com.lormevio.funds;

/**
 * Build switches. DEBUG is set by LormevioFund at start from the "debug" flavour setting.
 */
public class AppConfig {
    public static boolean DEBUG;
}
