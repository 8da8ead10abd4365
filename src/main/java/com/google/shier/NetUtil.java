/*
 * Static helpers that check whether a network is connected. checkNetwork uses isNetworkAvalible
 * and, when no network is found, shows a dialog. Confirm opens Wi-Fi settings and finishes the
 * activity; cancel or dismiss ends the process. Each of the other checks reports one network state
 * on its own, returning false on null info or errors rather than failing.
 */
package com.google.shier;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.webkit.WebView;

public class NetUtil {


    /**
     * True as soon as any network reported by getAllNetworkInfo is CONNECTED; a missing manager or
     * a null array gives false.
     */
    public static boolean isNetworkAvalible(Context context) {
        // 获得网络状态管理器
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            // 建立网络数组
            NetworkInfo[] net_info = connectivityManager.getAllNetworkInfo();
            if (net_info != null) {
                for (int i = 0; i < net_info.length; i++) {
                    // 判断获得的网络状态是否是处于连接状态
                    if (net_info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    /**
     * Returns true when the dialog was shown, before the user answers; the dialog's buttons act
     * later, so the return value says nothing about the choice.
     */
    public static Boolean checkNetwork(Activity activity, WebView webView) {
        boolean flag = false;
        if (!isNetworkAvalible(activity)) {
            flag = true;
        }
        if (flag) {
            // 创建对话框创建工具类
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // 设置对话框显示的信息
            builder.setMessage("当前没有可以使用的网络，请设置网络");
            builder.setTitle("网络状态提示");
            // 添加一个确定按钮
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.startActivityForResult(new Intent(
                            Settings.ACTION_WIFI_SETTINGS), 0);
                    // The activity is finished right after the settings screen is launched, so the
                    // user comes back to an earlier screen, not this one.
                    activity.finish(); // 结束当前Activity
                }
            });
            // 添加一个取消按钮
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Ends the whole process, not just this activity.
                    System.exit(0);
                }
            });
            // 取消对话框时退出程序
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    System.exit(0);
                }
            });
            // 为用户创建一个警告提示
            builder.create().show();
            return true;
        } else {
            return false;
        }
    }
    //检测网络是否可用
    public static boolean netState(Context context) {
        //通过这个ConnectivityManager对象，可以得到系统所有的网络，
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network; the isAvailable call then throws, and the catch
        // below turns that into false.
        NetworkInfo mNetworkInfo = connMgr.getActiveNetworkInfo();
        try {
            if (mNetworkInfo.isAvailable()) {
                //有网络
                Log.i("通知", "当前的网络连接可用");
                return true;
            } else {
                Log.i("通知", "当前的网络连接不可用");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 获得当前手机是否移动网络是否连接
     */
    public static boolean IsMobileNetConnect(Context context) {
        // Any exception, including a null NetworkInfo for the mobile type, gives false.
        try {
            boolean mbMobile, flag;
            //通过这个ConnectivityManager对象，可以得到系统所有的网络，
            ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            //手机网络
            mbMobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED;
            if (mbMobile) {
                flag = true;
            } else {
                flag = false;
            }
            return flag;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /*判断当前wifi是否连接*/

    public static boolean isWiFiActive(Context cxt) {
        WifiManager wifiManager = (WifiManager) cxt.getSystemService(cxt.WIFI_SERVICE);
        WifiInfo currentWifi = wifiManager.getConnectionInfo();
        // A null connection info counts as address 0, so Wi-Fi is active only when it is switched
        // on and the current connection has a non-zero IP address.
        int ipAddress = currentWifi == null ? 0 : currentWifi.getIpAddress();
        return wifiManager.isWifiEnabled() && ipAddress != 0;
    }


}
