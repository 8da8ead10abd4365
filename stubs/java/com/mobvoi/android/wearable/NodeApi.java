// Stand-in for the Mobvoi (Ticwear) watch API: the watches connected to the phone.
package com.mobvoi.android.wearable;

import com.mobvoi.android.common.api.MobvoiApiClient;
import com.mobvoi.android.common.api.PendingResult;

import java.util.List;

public interface NodeApi {
    interface GetConnectedNodesResult {
        List<Node> getNodes();
    }

    PendingResult<GetConnectedNodesResult> getConnectedNodes(MobvoiApiClient client);
}
