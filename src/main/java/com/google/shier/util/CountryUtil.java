/*
 * Tells whether a country code is exactly "CN"; null gives false.
 */
package com.google.shier.util;

public class CountryUtil {

    public static boolean isChinaMainLand(String countryCode) {
        return null == countryCode ? false : "CN".equals(countryCode);
    }

}
