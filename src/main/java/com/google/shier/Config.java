package com.google.shier;

/**
 * The app's settings. Keys and ids are placeholders. The server addresses are plain fields so a
 * run can point them at another server.
 */
public class Config {
    public static final int Manufacturers_Joky = 1;
    public static int manufacturers = Manufacturers_Joky;

    public static final String kukong_APP_KEY = "KUKONG_APP_KEY";
    public static final String xiaomi_AppId = "XIAOMI_APP_ID";
    public static final String xiaomi_AppKey = "XIAOMI_APP_KEY";
    public static final String wx_API = "WX_APP_ID";
    public static final String baidu_appId = "BAIDU_APP_ID";
    public static final String baidu_appKey = "BAIDU_APP_KEY";
    public static final String baidu_secretKey = "BAIDU_SECRET_KEY";

    // Prefix of TokenID; MainActivity waits until TokenID is longer than 12 characters.
    public static final String token_type = "XG_";

    public static String main_url = "https://app.vendor.example/index.html?tokenid=";
    public static String main_user = "https://app.vendor.example/user.html";
    public static String build_url = "https://updates.example/app/text_api_ver.asp";
    public static String text_api_url = "https://api.vendor.example/text_api.asp";
    public static String update_url = "https://updates.example/app/update.asp";
    // The host's own setup page while the phone is on its OhhActivation_ access point.
    public static String activation_url = "http://192.168.4.1";
}
