/*
 * Sends the phone's current Wi-Fi name and a typed password to the host and shows the outcome.
 * onCreate picks the title from ActivateFlag, reads the connected SSID once and wires up the
 * confirm button. Each press with a non-empty password builds an EsptouchTask from that SSID, the
 * BSSID at press time and the password, runs it on a new thread, and posts the result back to the
 * UI thread. mTask keeps the latest task so that closing the screen can interrupt it.
 */
package com.google.shier;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.espressif.iot.esptouch.EsptouchResult;
import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.demo_activity.EspWifiAdminSimple;

/**
 * The host's Wi-Fi setup screen: the phone's network, a password, and confirm to send both to the
 * host by ESP-Touch. Closing it sets NextFlag, so MainActivity.onResume skips once.
 */
public class SmartConfigActivity extends Activity {
    /**
     * Static, so it outlives this screen and can be read by the main activity after this one is
     * gone.
     */
    public static boolean NextFlag = false;
    /** 1 register the host, 2 change its Wi-Fi, 0 other. */
    public static int ActivateFlag = 0;

    /**
     * Only the most recent task is held. Each press overwrites it.
     */
    private EsptouchTask mTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_config);
        TextView title = (TextView) findViewById(R.id.smart_config_title);
        if (ActivateFlag == 1) {
            title.setText("注册主机");
        } else if (ActivateFlag == 2) {
            title.setText("主机WIFI设置");
        } else {
            title.setText("配置网络");
        }
        final EspWifiAdminSimple wifi = new EspWifiAdminSimple(this);
        // Read once when the screen is created. A network change while the screen is open is not
        // reflected in the label or in the tasks built later.
        final String ssid = wifi.getWifiConnectedSsid();
        ((TextView) findViewById(R.id.smart_config_ssid)).setText(ssid);
        final EditText password = (EditText) findViewById(R.id.smart_config_password);
        final TextView result = (TextView) findViewById(R.id.smart_config_result);
        final Button confirm = (Button) findViewById(R.id.smart_config_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pass = password.getText().toString();
                if (pass.isEmpty()) {
                    Toast.makeText(SmartConfigActivity.this, "请输入WIFI密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Stays disabled until the worker thread posts a result, so the button starts at
                // most one task at a time.
                confirm.setEnabled(false);
                result.setText("正在配置，请稍候...");
                // The BSSID is read at press time, while the SSID comes from when the screen was
                // created.
                final EsptouchTask task = new EsptouchTask(ssid, wifi.getWifiConnectedBssid(), pass, SmartConfigActivity.this);
                mTask = task;
                // executeForResult blocks until the host answers or the task gives up, so it must
                // run off the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final EsptouchResult r = task.executeForResult();
                        // The button and result text are views, so they are updated back on the UI
                        // thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                confirm.setEnabled(true);
                                result.setText(r.isSuc() ? "配置成功，主机地址：" + r.getHostAddress() : "配置失败，未收到主机应答");
                            }
                        });
                    }
                }).start();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closing (back or finish): MainActivity.onResume, next, skips once.
        if (isFinishing()) {
            NextFlag = true;
            if (mTask != null) {
                mTask.interrupt();
            }
        }
    }
}
