/*
 * Reads the locally stored build string from private preferences and fetches the server's build
 * string on a background thread, while onCreate waits for up to about two seconds. If the two
 * strings differ it sets the static clear_flag and saves the remote build; otherwise clear_flag is
 * false. It then starts MainActivity and finishes itself without transition animation.
 */
package com.google.shier;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

public class WelcomeActivity extends AppCompatActivity {
    private SharedPreferences preferences;
    String localBuild, remoteBuild;
    /**
     * Static, so its value can still be read after this activity finishes.
     */
    public static boolean clear_flag;
    /**
     * Volatile so the waiting loop sees the worker thread's write.
     */
    volatile boolean wait_flag=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences("Ohh_Update", MODE_PRIVATE);
        //获取本地内部版本号
        localBuild = preferences.getString("Build", "0000");
        // A stored empty string is treated the same as a missing key.
        if ("".equals(localBuild)) {
            localBuild = "0000";
        }
        //新建线程从服务器获取版本号
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        remoteBuild = Http.GetBuild(Config.build_url);
                        // An empty reply falls back to the local build, so nothing gets cleared.
                        if ("".equals(remoteBuild))
                            remoteBuild=localBuild;
                        Log.d("OhhTest", "WelcomeActivity:"+localBuild+" "+remoteBuild);
                        wait_flag=false;
                    }
                }
        ).start();
        //等待直到成功获取版本号或者超时（约2秒后）
        int runtime=2000;
        // This loop blocks onCreate on the main thread until the worker finishes or the count runs
        // out.
        while (wait_flag == true) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Each pass sleeps at least 1 ms, so 2000 passes take at least two seconds; on timeout
            // the remote build equals the local one, giving no clear.
            if (--runtime<=0){
                Log.d("OhhTest","Http.GetBuild timeout");
                remoteBuild=localBuild;
                break;
            }
        }
        //如果本地版本号等于服务器上的版本号则不执行清除
        if (localBuild.equals(remoteBuild)) {
            clear_flag = false;
            Log.d("OhhTest","WelcomeActivity no clear");
        }
        //如果来自服务器上的版本号与本地版本号不符则执行清除并保存新的版本号
        else {
            clear_flag = true;
            Log.d("OhhTest","WelcomeActivity clear");
            SharedPreferences.Editor editor = preferences.edit();
            // Saving the remote build makes the next launch compare against it.
            editor.putString("Build", remoteBuild);
            editor.commit();
        }
        //启动主程序
        startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
        overridePendingTransition(0, 0);
        finish();
        overridePendingTransition(0, 0);
    }
}
