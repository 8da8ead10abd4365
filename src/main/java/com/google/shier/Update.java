/*
 * Start lets only the first caller in each process through: the synchronized test-and-set of
 * checked means every later call returns at once. A background thread fetches the reply, reads
 * Version and Url with optString, and compares the server's version with the installed versionName
 * through compare. Only when the server's version is larger and Url is non-empty is show posted to
 * the UI thread. A JSON, package-lookup or number-format failure is only logged, and the user sees
 * nothing.
 */
package com.google.shier;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Update check, once per run: the server at Config.update_url answers
 * {"Version": "<newest version>", "Url": "<download address>"}, the version compared with the
 * app's versionName. When the server's is newer a dialog offers the download, and 确定 opens the
 * address.
 */
public class Update {
    /**
     * Package-visible so tests can reset it. It is set before the request is made, so a failed
     * check is not retried in the same run.
     */
    static boolean checked = false;

    public void Start(final Activity activity) {
        synchronized (Update.class) {
            if (checked) return;
            checked = true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject reply = new JSONObject(Http.Gets(Config.update_url));
                    final String version = reply.optString("Version");
                    final String url = reply.optString("Url");
                    PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                    Log.d("OhhTest", "Update: server " + version + ", app " + info.versionName);
                    // A version part that is not a number makes compare throw
                    // NumberFormatException, which is caught below, so no dialog is shown.
                    if (compare(version, info.versionName) > 0 && !url.isEmpty()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                show(activity, version, url);
                            }
                        });
                    }
                } catch (JSONException | PackageManager.NameNotFoundException | NumberFormatException e) {
                    Log.d("OhhTest", "Update check failed: " + e);
                }
            }
        }).start();
    }

    /** Compares dotted version numbers part by part ("1.10" > "1.9"); missing parts count as 0. */
    static int compare(String a, String b) {
        // Example: "2.0.1" against "2.0" splits into [2,0,1] and [2,0]. Parts 0 and 1 are equal,
        // the missing third part of b counts as 0, and 1 > 0 returns 1.
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? Long.parseLong(x[i]) : 0, q = i < y.length ? Long.parseLong(y[i]) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    private static void show(final Activity activity, String version, final String url) {
        // The activity may have finished while the worker thread was running. In that case the
        // dialog is skipped instead of being attached to a closing window.
        if (activity.isFinishing()) return;
        new AlertDialog.Builder(activity).setTitle("发现新版本")
                .setMessage("最新版本为" + version + "，是否下载更新？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hands the address to the system as a view intent, so whichever app
                        // handles the address opens it.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton("取消", null)
                .create().show();
    }
}
