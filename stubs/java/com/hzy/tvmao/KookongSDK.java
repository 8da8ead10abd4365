// Stand-in for the Kookong IR SDK: KookongSDK, the queries of the IR code database (IrDatabase,
// read from irdb.json). No licence server: init keeps the context and the host id (imei), the app
// key is not checked. Every result is delivered on the main thread. getIRDataById counts the
// distinct remotes each host downloaded (kept with DataStoreUtil) and refuses more than 50.
package com.hzy.tvmao;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.hzy.tvmao.interf.IRequestResult;
import com.hzy.tvmao.utils.DataStoreUtil;
import com.kookong.app.data.BrandList;
import com.kookong.app.data.IrData;
import com.kookong.app.data.IrDataList;
import com.kookong.app.data.RemoteList;
import com.kookong.app.data.SpList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class KookongSDK {
    /** Distinct remotes one host may download. */
    static final int HOST_QUOTA = 50;
    static final int ERR_NOT_FOUND = -1, ERR_QUOTA = -2, ERR_NOT_INIT = -3;

    private static Context context;
    private static String host;
    private static boolean debug;

    public static boolean init(Context c, String key, String imei) {
        if (c == null) {
            return false;
        }
        context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
        host = imei;
        return true;
    }

    /** The context init kept (DataStoreUtil's store); null before init. */
    public static Context context() {
        return context;
    }

    public static void setDebugMode(boolean on) {
        debug = on;
    }

    private static void log(String msg) {
        if (debug) {
            Log.d("KKSDK", msg);
        }
    }

    private static <T> void success(final IRequestResult<T> cb, final T result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess("ok", result);
            }
        });
    }

    private static void fail(final IRequestResult<?> cb, final int code, final String msg) {
        log("fail " + code + " " + msg);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cb.onFail(code, msg);
            }
        });
    }

    /** Remote ids of a device type; brandId, spId (operator) and areaId narrow it unless 0. */
    public static void getAllRemoteIds(int type, int brandId, int spId, int areaId, IRequestResult<RemoteList> cb) {
        IrDatabase db = IrDatabase.get();
        Set<Integer> inArea = null;
        if (areaId != 0) {
            inArea = new LinkedHashSet<>();
            for (IrDatabase.Area a : db.areas) {
                if (a.id == areaId) {
                    for (int s : a.spIds) {
                        inArea.addAll(db.sps.get(s).rids);
                    }
                }
            }
        }
        IrDatabase.Sp sp = db.sps.get(spId);
        RemoteList list = new RemoteList();
        list.rids = new ArrayList<>();
        for (IrDatabase.Remote r : db.remotes.values()) {
            if (r.type == type && (brandId == 0 || r.brandId == brandId)
                    && (spId == 0 || sp != null && sp.rids.contains(r.rid))
                    && (inArea == null || inArea.contains(r.rid))) {
                list.rids.add(r.rid);
            }
        }
        log("getAllRemoteIds " + type + "/" + brandId + "/" + spId + "/" + areaId + " -> " + list.rids);
        success(cb, list);
    }

    /** The remotes named in ids (comma-separated), in that order; the device type is not checked. */
    public static void getIRDataById(String ids, int type, IRequestResult<IrDataList> cb) {
        download(ids, true, cb);
    }

    /** zip: the codes of a postcode-narrowed library; this database has one library, so the same. */
    public static void getIRDataById(String ids, int type, boolean zip, IRequestResult<IrDataList> cb) {
        download(ids, true, cb);
    }

    /** As getIRDataById, for trying codes out: not counted against the host's quota. */
    public static void testIRDataById(String ids, int type, IRequestResult<IrDataList> cb) {
        download(ids, false, cb);
    }

    private static void download(String ids, boolean counted, IRequestResult<IrDataList> cb) {
        List<IrDatabase.Remote> found = IrDatabase.get().parseIds(ids);
        if (found == null || found.isEmpty()) {
            fail(cb, ERR_NOT_FOUND, "没有找到遥控器码库：" + ids);
            return;
        }
        if (counted) {
            if (context == null) {
                fail(cb, ERR_NOT_INIT, "SDK未初始化");
                return;
            }
            String quotaKey = "kk_downloaded_" + host;
            String had = DataStoreUtil.i().getString(quotaKey, "");
            Set<String> done = new LinkedHashSet<>();
            if (!had.isEmpty()) {
                done.addAll(Arrays.asList(had.split(",")));
            }
            for (IrDatabase.Remote r : found) {
                done.add(String.valueOf(r.rid));
            }
            if (done.size() > HOST_QUOTA) {
                fail(cb, ERR_QUOTA, "设备总数超过了授权的额度（每台主机" + HOST_QUOTA + "种码库）");
                return;
            }
            StringBuilder sb = new StringBuilder();
            for (String rid : done) {
                sb.append(sb.length() > 0 ? "," : "").append(rid);
            }
            DataStoreUtil.i().putString(quotaKey, sb.toString());
        }
        List<IrData> out = new ArrayList<>();
        for (IrDatabase.Remote r : found) {
            out.add(IrDatabase.toIrData(r));
        }
        log("download " + ids + " -> " + out.size());
        success(cb, new IrDataList(out));
    }

    /** Area of a district (or of the city when district is "" or not listed). */
    public static void getAreaId(String province, String city, String district, IRequestResult<Integer> cb) {
        Integer cityArea = null;
        for (IrDatabase.Area a : IrDatabase.get().areas) {
            boolean provinceOk = province == null || province.isEmpty() || IrDatabase.samePlace(province, a.province);
            if (!provinceOk || !IrDatabase.samePlace(city, a.city)) {
                continue;
            }
            if (a.district.isEmpty()) {
                if (cityArea == null) {
                    cityArea = a.id;
                }
            } else if (district != null && !district.isEmpty() && IrDatabase.samePlace(district, a.district)) {
                success(cb, a.id);
                return;
            }
        }
        if (cityArea == null) {
            fail(cb, ERR_NOT_FOUND, "没有该地区的数据");
        } else {
            success(cb, cityArea);
        }
    }

    public static void getOperaters(int areaId, IRequestResult<SpList> cb) {
        IrDatabase db = IrDatabase.get();
        for (IrDatabase.Area a : db.areas) {
            if (a.id == areaId) {
                SpList list = new SpList();
                list.spList = new ArrayList<>();
                for (int s : a.spIds) {
                    list.spList.add(IrDatabase.toSp(db.sps.get(s)));
                }
                success(cb, list);
                return;
            }
        }
        fail(cb, ERR_NOT_FOUND, "没有该地区的数据");
    }

    public static void getBrandListFromNet(int deviceType, IRequestResult<BrandList> cb) {
        BrandList list = new BrandList();
        list.brandList = new ArrayList<>();
        for (IrDatabase.Brand b : IrDatabase.get().brands.values()) {
            if (b.type == deviceType) {
                list.brandList.add(IrDatabase.toBrand(b));
            }
        }
        if (list.brandList.isEmpty()) {
            fail(cb, ERR_NOT_FOUND, "没有该类设备的品牌");
        } else {
            success(cb, list);
        }
    }

    /** Box brands of an IPTV operator (empty for an operator without boxes). */
    public static void getIPTVBrands(int spId, IRequestResult<BrandList> cb) {
        IrDatabase db = IrDatabase.get();
        IrDatabase.Sp sp = db.sps.get(spId);
        if (sp == null) {
            fail(cb, ERR_NOT_FOUND, "没有该运营商：" + spId);
            return;
        }
        BrandList list = new BrandList();
        list.brandList = new ArrayList<>();
        for (int b : sp.brandIds) {
            list.brandList.add(IrDatabase.toBrand(db.brands.get(b)));
        }
        success(cb, list);
    }
}
