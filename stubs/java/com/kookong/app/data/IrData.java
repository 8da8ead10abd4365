// Stand-in for the Kookong IR SDK's data bean IrData: the codes of one remote as the code database
// gives them (see com.hzy.tvmao.KookongSDK).
package com.kookong.app.data;

import java.util.List;

public class IrData {
    /** Remote id. */
    public int rid;
    /** Code format: 1 key codes (keys), 2 air conditioner state codes (exts gives the ranges). */
    public int type;
    public List<IrKey> keys;
    /** JSON object text: the AC ranges for type 2, "{}" otherwise. */
    public String exts;

    public static class IrKey {
        /** Key name, e.g. "电源". */
        public String fname;
        /** Comma-separated microsecond durations, high first; a toggle item holds "a&b". */
        public String pulse;
    }
}
