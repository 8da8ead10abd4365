package com.google.shier;

import com.hzy.tvmao.KookongSDK;
import com.hzy.tvmao.interf.IRequestResult;
import com.kookong.app.data.BrandList;
import com.kookong.app.data.RemoteList;

/**
 * The brand list for the IPTV boxes of operator sp_id (device type 1); a brand tap takes that
 * operator's remotes of the brand.
 */
public class KukongMatchIPTVBrandActivity extends KukongMatchBrandActivity {

    private int spId() {
        return getIntent().getExtras().getInt("sp_id");
    }

    @Override
    protected void loadBrands(IRequestResult<BrandList> result) {
        KookongSDK.getIPTVBrands(spId(), result);
    }

    @Override
    protected void loadRemoteIds(int brandId, IRequestResult<RemoteList> result) {
        KookongSDK.getAllRemoteIds(1, brandId, spId(), 0, result);
    }
}
