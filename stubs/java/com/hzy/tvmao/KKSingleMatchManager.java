// Stand-in for the Kookong IR SDK: KKSingleMatchManager, matching a remote one key at a time over
// the candidate remotes of the code database. A group offers one key name, one test key per
// distinct code among the candidates; the key the user reports working keeps only the remotes
// that send its code. Callbacks arrive on the main thread.
package com.hzy.tvmao;

import android.os.Handler;
import android.os.Looper;

import com.hzy.tvmao.interf.ISingleMatchResult;
import com.kookong.app.data.RcTestRemoteKeyV3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KKSingleMatchManager {
    /** Keys tried first (the app asks with frequently set). */
    private static final List<String> FREQUENT = Arrays.asList("电源", "音量+", "音量-", "频道+", "频道-", "静音", "确认");

    private List<IrDatabase.Remote> candidates;
    /** The key name of the group last offered. */
    private String keyName;
    private final Set<String> asked = new HashSet<>();

    public KKSingleMatchManager() {
    }

    /** zip: the postcode-narrowed library; this database has one library, so it matches the same. */
    public KKSingleMatchManager(boolean zip) {
    }

    public void getMatchKey(int type, String ids, boolean frequently, ISingleMatchResult cb) {
        asked.clear();
        keyName = null;
        candidates = IrDatabase.get().parseIds(ids);
        if (candidates == null) {
            post(cb, 0, null, null);
            return;
        }
        next(cb);
    }

    public void keyIsWorking(RcTestRemoteKeyV3 key, ISingleMatchResult cb) {
        if (candidates == null || key == null || keyName == null) {
            post(cb, 0, null, null);
            return;
        }
        List<IrDatabase.Remote> left = new ArrayList<>();
        for (IrDatabase.Remote r : candidates) {
            if (sent(r.keys.get(keyName)).equals(key.pulseData)) {
                left.add(r);
            }
        }
        candidates = left;
        asked.add(keyName);
        next(cb);
    }

    /** The code a key sends first (a toggle item's first alternative). */
    private static String sent(String pulse) {
        return pulse.replaceAll("&[0-9]+", "");
    }

    private void next(ISingleMatchResult cb) {
        if (candidates.isEmpty()) {
            post(cb, 1, null, null);
            return;
        }
        // key names every candidate has, frequent ones first, then in the first candidate's order
        List<String> names = new ArrayList<>();
        for (String n : candidates.get(0).keys.keySet()) {
            boolean all = true;
            for (IrDatabase.Remote r : candidates) {
                all &= r.keys.containsKey(n);
            }
            if (all && !asked.contains(n)) {
                names.add(n);
            }
        }
        List<String> ordered = new ArrayList<>();
        for (String n : FREQUENT) {
            if (names.contains(n)) {
                ordered.add(n);
            }
        }
        for (String n : names) {
            if (!ordered.contains(n)) {
                ordered.add(n);
            }
        }
        names = ordered;
        List<RcTestRemoteKeyV3> best = null;
        for (String n : names) {
            List<RcTestRemoteKeyV3> group = group(n);
            if (group.size() > 1) {
                best = group;
                break;
            }
        }
        if (best == null && asked.isEmpty() && !names.isEmpty()) {
            // nothing tells the candidates apart: still let the user try one key first
            best = group(names.get(0));
        }
        if (best != null) {
            keyName = best.get(0).displayName;
            post(cb, 2, best, null);
        } else {
            post(cb, 3, null, String.valueOf(candidates.get(0).rid));
        }
    }

    private List<RcTestRemoteKeyV3> group(String name) {
        Map<String, RcTestRemoteKeyV3> byCode = new LinkedHashMap<>();
        for (IrDatabase.Remote r : candidates) {
            String code = sent(r.keys.get(name));
            if (!byCode.containsKey(code)) {
                RcTestRemoteKeyV3 k = new RcTestRemoteKeyV3();
                k.displayName = name;
                k.pulseData = code;
                byCode.put(code, k);
            }
        }
        return new ArrayList<>(byCode.values());
    }

    /** what: 0 error, 1 no match, 2 next group, 3 matched. */
    private static void post(final ISingleMatchResult cb, final int what,
                             final List<RcTestRemoteKeyV3> group, final String rid) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                switch (what) {
                    case 0: cb.onError(); break;
                    case 1: cb.onNotMatchIR(); break;
                    case 2: cb.onNextGroupKey(group); break;
                    default: cb.onMatchedIR(rid); break;
                }
            }
        });
    }
}
