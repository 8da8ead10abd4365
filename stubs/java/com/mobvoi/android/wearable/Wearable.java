// Stand-in for the Mobvoi (Ticwear) watch API: its entry points and the phone's side of the
// watch link. No watch is connected until one is added (addWatch, used by tests); a message sent
// to a watch is kept in that watch's inbox, and a message a watch sends (sendFromWatch) reaches
// every running WearableListenerService.
package com.mobvoi.android.wearable;

import com.mobvoi.android.common.api.Api;
import com.mobvoi.android.common.api.MobvoiApiClient;
import com.mobvoi.android.common.api.PendingResult;
import com.mobvoi.android.common.api.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Wearable {
    private Wearable() {}

    public static final Api API = new Api("Wearable.API");

    private static final Map<String, List<MessageEvent>> watches = new LinkedHashMap<String, List<MessageEvent>>();
    static final List<WearableListenerService> listeners = new CopyOnWriteArrayList<WearableListenerService>();

    public static final NodeApi NodeApi = new NodeApi() {
        @Override
        public PendingResult<GetConnectedNodesResult> getConnectedNodes(MobvoiApiClient client) {
            final List<Node> nodes = new ArrayList<Node>();
            synchronized (watches) {
                if (client.isConnected()) {
                    for (final String id : watches.keySet()) {
                        nodes.add(new Node() {
                            public String getId() { return id; }
                            public String toString() { return "Node{" + id + "}"; }
                        });
                    }
                }
            }
            return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult() {
                public List<Node> getNodes() { return nodes; }
            });
        }
    };

    public static final MessageApi MessageApi = new MessageApi() {
        @Override
        public PendingResult<SendMessageResult> sendMessage(MobvoiApiClient client, String nodeId, String path, byte[] data) {
            boolean sent = false;
            synchronized (watches) {
                List<MessageEvent> inbox = watches.get(nodeId);
                if (client.isConnected() && inbox != null) {
                    inbox.add(new MessageEvent(path, data.clone()));
                    sent = true;
                }
            }
            final Status status = sent ? Status.SUCCESS : Status.FAILURE;
            return new PendingResult<SendMessageResult>(new SendMessageResult() {
                public Status getStatus() { return status; }
            });
        }
    };

    /** A watch with this id joins the link. */
    public static void addWatch(String nodeId) {
        synchronized (watches) {
            if (!watches.containsKey(nodeId)) watches.put(nodeId, new ArrayList<MessageEvent>());
        }
    }

    /** Every watch leaves the link. */
    public static void removeWatches() {
        synchronized (watches) {
            watches.clear();
        }
    }

    /** The messages the phone has sent to this watch so far. */
    public static List<MessageEvent> inbox(String nodeId) {
        synchronized (watches) {
            List<MessageEvent> inbox = watches.get(nodeId);
            return inbox == null ? Collections.<MessageEvent>emptyList() : new ArrayList<MessageEvent>(inbox);
        }
    }

    /** The watch sends a message to the phone; returns how many listener services heard it. */
    public static int sendFromWatch(String nodeId, String path, byte[] data) {
        synchronized (watches) {
            if (!watches.containsKey(nodeId)) return 0;
        }
        for (WearableListenerService s : listeners) {
            s.onMessageReceived(new MessageEvent(path, data));
        }
        return listeners.size();
    }
}
