// Stand-in for the Kookong IR SDK's cloud code database: read once from irdb.json (class path,
// next to this class). Key codes are built from each remote's code seed: NEC-style frames (header,
// then address low/high byte, command, inverted command, LSB first, 560 mark + 560/1690 space, a
// closing mark); a key listed as toggle alternates with command ^ 0x80 ("a&b" items where they differ).
package com.hzy.tvmao;

import com.kookong.app.data.BrandList;
import com.kookong.app.data.IrData;
import com.kookong.app.data.SpList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class IrDatabase {
    static final class Remote {
        int rid, type, brandId;
        /** Key name → pulse, in the type's key order. */
        final Map<String, String> keys = new LinkedHashMap<>();
        String exts = "{}";
    }

    static final class Brand {
        int id, type;
        String cname, ename;
        final List<Integer> rids = new ArrayList<>();
    }

    static final class Sp {
        int id, type;
        String name;
        final List<Integer> rids = new ArrayList<>();
        final List<Integer> brandIds = new ArrayList<>();
    }

    static final class Area {
        int id;
        String province, city, district;
        final List<Integer> spIds = new ArrayList<>();
    }

    final Map<Integer, Remote> remotes = new LinkedHashMap<>();
    final Map<Integer, Brand> brands = new LinkedHashMap<>();
    final Map<Integer, Sp> sps = new LinkedHashMap<>();
    final List<Area> areas = new ArrayList<>();

    private static IrDatabase instance;

    static synchronized IrDatabase get() {
        if (instance == null) {
            // In this stub the codes come from a file bundled on the class path, unlike the
            // Kookong SDK, which downloads them from its cloud service. A missing or unparsable
            // file throws IllegalStateException on the first call, and because instance then stays
            // null, each later call tries the load again.
            try (InputStream in = IrDatabase.class.getResourceAsStream("irdb.json")) {
                if (in == null) {
                    throw new IllegalStateException("com/hzy/tvmao/irdb.json is not on the class path");
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                instance = new IrDatabase(new JSONObject(out.toString("UTF-8")));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("irdb.json: " + e, e);
            }
        }
        return instance;
    }

    private IrDatabase(JSONObject db) throws JSONException {
        JSONObject keyNames = db.getJSONObject("keys");
        JSONArray bs = db.getJSONArray("brands");
        for (int i = 0; i < bs.length(); i++) {
            JSONObject b = bs.getJSONObject(i);
            Brand brand = new Brand();
            brand.id = b.getInt("id");
            brand.type = b.getInt("t");
            brand.cname = b.getString("cn");
            brand.ename = b.optString("en", brand.cname);
            brands.put(brand.id, brand);
            String[] names = keyNames.optString(String.valueOf(brand.type)).split(" ");
            int[] header = "sam".equals(b.optString("p")) ? new int[] {4500, 4500} : new int[] {9000, 4500};
            JSONArray rs = b.optJSONArray("r");
            for (int j = 0; rs != null && j < rs.length(); j++) {
                JSONObject r = rs.getJSONObject(j);
                Remote remote = new Remote();
                remote.rid = r.getInt("id");
                remote.type = brand.type;
                remote.brandId = brand.id;
                if (r.has("e")) {
                    remote.exts = acExts(r.getJSONObject("e"));
                } else {
                    int addr = r.optInt("a", b.optInt("a", brand.id * 251 & 0xFFFF));
                    int base = r.optInt("c", b.optInt("c", 0));
                    JSONObject x = r.optJSONObject("x");
                    List<String> missing = strings(r.optJSONArray("n"));
                    List<String> toggles = strings(r.optJSONArray("g"));
                    for (int k = 0; k < names.length; k++) {
                        if (names[k].isEmpty() || missing.contains(names[k])) {
                            continue;
                        }
                        int cmd = x != null && x.has(names[k]) ? x.getInt(names[k]) : base + k;
                        String[] frame = frame(header, addr, cmd);
                        if (toggles.contains(names[k])) {
                            String[] other = frame(header, addr, cmd ^ 0x80);
                            for (int m = 0; m < frame.length; m++) {
                                if (!frame[m].equals(other[m])) {
                                    frame[m] = frame[m] + "&" + other[m];
                                }
                            }
                        }
                        remote.keys.put(names[k], join(frame));
                    }
                }
                remotes.put(remote.rid, remote);
                brand.rids.add(remote.rid);
            }
        }
        JSONArray ss = db.getJSONArray("sps");
        for (int i = 0; i < ss.length(); i++) {
            JSONObject s = ss.getJSONObject(i);
            Sp sp = new Sp();
            sp.id = s.getInt("id");
            sp.name = s.getString("n");
            sp.type = s.getInt("t");
            sp.rids.addAll(ints(s.optJSONArray("r")));
            sp.brandIds.addAll(ints(s.optJSONArray("b")));
            // an IPTV operator's remotes are those of its box brands
            for (int brandId : sp.brandIds) {
                sp.rids.addAll(brands.get(brandId).rids);
            }
            sps.put(sp.id, sp);
        }
        JSONArray as = db.getJSONArray("areas");
        for (int i = 0; i < as.length(); i++) {
            JSONObject a = as.getJSONObject(i);
            Area area = new Area();
            area.id = a.getInt("id");
            area.province = a.getString("p");
            area.city = a.getString("c");
            area.district = a.optString("d");
            area.spIds.addAll(ints(a.getJSONArray("s")));
            areas.add(area);
        }
    }

    /** The AC ranges as the SDK hands them on: modes, minTemp, maxTemp, windSpeed, udDirect. */
    private static String acExts(JSONObject e) throws JSONException {
        return "{\"modes\":" + e.getJSONArray("modes").toString().replace(" ", "")
                + ",\"minTemp\":" + e.optInt("minTemp", -1)
                + ",\"maxTemp\":" + e.optInt("maxTemp", -1)
                + ",\"windSpeed\":" + e.optBoolean("windSpeed", true)
                + ",\"udDirect\":\"" + e.optString("udDirect", "UDDIRECT_FULL") + "\"}";
    }

    private static String[] frame(int[] header, int addr, int cmd) {
        int[] bytes = {addr & 0xFF, addr >> 8 & 0xFF, cmd & 0xFF, ~cmd & 0xFF};
        String[] f = new String[2 + 64 + 1];
        f[0] = String.valueOf(header[0]);
        f[1] = String.valueOf(header[1]);
        int n = 2;
        for (int b : bytes) {
            for (int bit = 0; bit < 8; bit++) {
                f[n++] = "560";
                f[n++] = (b >> bit & 1) == 1 ? "1690" : "560";
            }
        }
        f[n] = "560";
        return f;
    }

    private static String join(String[] items) {
        StringBuilder sb = new StringBuilder();
        for (String s : items) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(s);
        }
        return sb.toString();
    }

    private static List<String> strings(JSONArray a) throws JSONException {
        List<String> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            l.add(a.getString(i));
        }
        return l;
    }

    private static List<Integer> ints(JSONArray a) throws JSONException {
        List<Integer> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            l.add(a.getInt(i));
        }
        return l;
    }

    /** The remotes named in a comma-separated id list, in that order; null if a part is no number. */
    List<Remote> parseIds(String ids) {
        if (ids == null || ids.trim().isEmpty()) {
            return null;
        }
        List<Remote> found = new ArrayList<>();
        for (String part : ids.split(",")) {
            int rid;
            try {
                rid = Integer.parseInt(part.trim());
            } catch (NumberFormatException e) {
                return null;
            }
            Remote r = remotes.get(rid);
            if (r != null && !found.contains(r)) {
                found.add(r);
            }
        }
        return found;
    }

    /** A fresh copy of the remote's codes, as a download gives them. */
    static IrData toIrData(Remote r) {
        IrData d = new IrData();
        d.rid = r.rid;
        d.type = r.type == 5 ? 2 : 1;
        d.exts = r.exts;
        d.keys = new ArrayList<>();
        for (Map.Entry<String, String> e : r.keys.entrySet()) {
            IrData.IrKey k = new IrData.IrKey();
            k.fname = e.getKey();
            k.pulse = e.getValue();
            d.keys.add(k);
        }
        return d;
    }

    static BrandList.Brand toBrand(Brand b) {
        BrandList.Brand out = new BrandList.Brand();
        out.brandId = b.id;
        out.cname = b.cname;
        out.ename = b.ename;
        return out;
    }

    static SpList.Sp toSp(Sp s) {
        SpList.Sp out = new SpList.Sp();
        out.spId = s.id;
        out.spName = s.name;
        out.type = s.type;
        return out;
    }

    /** Compares place names without their 省/市/区/县 ending, so "深圳" finds "深圳市". */
    static boolean samePlace(String a, String b) {
        return norm(a).equals(norm(b));
    }

    private static String norm(String s) {
        s = s == null ? "" : s.trim();
        for (String end : Arrays.asList("特别行政区", "自治区", "省", "市", "区", "县")) {
            if (s.length() > end.length() && s.endsWith(end)) {
                return s.substring(0, s.length() - end.length());
            }
        }
        return s;
    }
}
