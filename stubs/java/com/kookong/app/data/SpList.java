// Stand-in for the Kookong IR SDK's data bean SpList: the TV operators (service providers) of an area.
package com.kookong.app.data;

import java.util.List;

public class SpList {
    public List<Sp> spList;

    public static class Sp {
        public int spId;
        public String spName;
        /** 1 IPTV (boxes chosen by brand), 0 cable (remotes given by the operator). */
        public int type;
    }
}
