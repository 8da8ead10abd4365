package com.google.shier;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;

/** NFC tag reading for the web app: tags go to the activity (its onNewIntent) while it is in front. */
public class Nfc {
    private static Activity mActivity;
    private static NfcAdapter mAdapter;

    public static void Init(Activity activity) {
        mActivity = activity;
        mAdapter = NfcAdapter.getDefaultAdapter(activity);
    }

    /** Foreground dispatch of every tag to the activity; nothing when the phone has no NFC. */
    public static void open() {
        if (mAdapter == null || mActivity == null) {
            return;
        }
        final Activity activity = mActivity;
        final NfcAdapter adapter = mAdapter;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The system fills the tag into this intent, so it must stay mutable.
                int flags = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
                adapter.enableForegroundDispatch(activity, PendingIntent.getActivity(activity, 0, intent, flags), null, null);
            }
        });
    }

    /** The tag's id in upper-case hex, "" when the intent holds no tag. */
    public static String getId(Intent intent) {
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        StringBuilder hex = new StringBuilder();
        if (tag != null) {
            for (byte b : tag.getId()) {
                hex.append(String.format("%02X", b & 0xff));
            }
        }
        return hex.toString();
    }
}
