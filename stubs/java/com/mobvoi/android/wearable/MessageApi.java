// Stand-in for the Mobvoi (Ticwear) watch API: messages from the phone to a watch.
package com.mobvoi.android.wearable;

import com.mobvoi.android.common.api.MobvoiApiClient;
import com.mobvoi.android.common.api.PendingResult;
import com.mobvoi.android.common.api.Status;

public interface MessageApi {
    interface SendMessageResult {
        Status getStatus();
    }

    PendingResult<SendMessageResult> sendMessage(MobvoiApiClient client, String nodeId, String path, byte[] data);
}
