// Stand-in for the Kookong IR SDK: the air conditioner state (power, mode, temperature, wind
// speed, up-down direction) and the direction kinds and keys that KKACManagerV2 works with.
package com.hzy.tvmao.ir.ac;

public class ACStateV2 {
    public enum UDWindDirectType { UDDIRECT_ONLY_SWING, UDDIRECT_ONLY_FIX, UDDIRECT_FULL }

    public enum UDWindDirectKey { UDDIRECT_KEY_SWING, UDDIRECT_KEY_FIX }

    /** 0 on, 1 off. */
    public int power = 1;
    /** 0 cool, 1 heat, 2 auto, 3 fan, 4 dry. */
    public int mode;
    public int temp = 26;
    /** 0..3, 0 is auto. */
    public int windSpeed;
    /** 0 swing, 1..n a fixed position. */
    public int udDirect;

    /** "power,mode,temp,windSpeed,udDirect", for example "0,1,24,2,0". */
    @Override
    public String toString() {
        return power + "," + mode + "," + temp + "," + windSpeed + "," + udDirect;
    }

    /** The reverse of toString; null when text is not five numbers. */
    public static ACStateV2 fromString(String text) {
        String[] parts = text == null ? new String[0] : text.split(",");
        if (parts.length != 5) return null;
        try {
            ACStateV2 s = new ACStateV2();
            s.power = Integer.parseInt(parts[0].trim());
            s.mode = Integer.parseInt(parts[1].trim());
            s.temp = Integer.parseInt(parts[2].trim());
            s.windSpeed = Integer.parseInt(parts[3].trim());
            s.udDirect = Integer.parseInt(parts[4].trim());
            return s;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
