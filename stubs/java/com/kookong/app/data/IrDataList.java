// Stand-in for the Kookong IR SDK's data bean IrDataList: the remotes one download gives.
package com.kookong.app.data;

import java.util.List;

public class IrDataList {
    private final List<IrData> irDataList;

    public IrDataList(List<IrData> irDataList) {
        this.irDataList = irDataList;
    }

    public List<IrData> getIrDataList() {
        return irDataList;
    }
}
