// Stand-in for the Kookong IR SDK's callback of one-key-at-a-time matching (KKSingleMatchManager);
// called on the main thread.
package com.hzy.tvmao.interf;

import com.kookong.app.data.RcTestRemoteKeyV3;

import java.util.List;

public interface ISingleMatchResult {
    void onNotMatchIR();

    void onNextGroupKey(List<RcTestRemoteKeyV3> keys);

    void onMatchedIR(String remoteId);

    void onError();
}
