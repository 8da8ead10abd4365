// Stand-in for the Kookong IR SDK's data bean RemoteList: the remote ids a query found.
package com.kookong.app.data;

import java.util.List;

public class RemoteList {
    public List<Integer> rids;
}
