/*
 * Holds three public static string keys; the fields are not final.
 */
package com.google.shier.util;

public class IntentConstants {

    public static String SELECT_COUNTRY_CODE = "country_code";
    public static String FLOW_IS_GLOBAL = "flow_is_global";
    public static String IR_IS_ZIPCODE = "ir_is_zipcode";
}
