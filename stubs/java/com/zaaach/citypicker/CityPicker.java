// Stand-in for the CityPicker library (com.zaaach.citypicker): a full-screen dialog listing the
// cities of cities.json (next to this file) under a located-city row.
package com.zaaach.citypicker;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.City;
import com.zaaach.citypicker.model.LocatedCity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CityPicker {
    private static final String TAG = "CityPicker";
    private static final int SUCCESS = 132;
    private static final int NONE = 0, LOCATING = 1, FAILED = 2;
    private static final CityPicker INSTANCE = new CityPicker();
    private static List<City> allCities;

    private FragmentManager fragmentManager;
    private LocatedCity located;
    private int locateState = NONE;
    private OnPickListener listener;
    private PickerFragment shown;

    public static CityPicker getInstance() {
        return INSTANCE;
    }

    public CityPicker setFragmentManager(FragmentManager fm) {
        fragmentManager = fm;
        return this;
    }

    /** No-op: the caller gives no animation style (0), so the dialog keeps the default one. */
    public CityPicker enableAnimation(boolean enable) {
        return this;
    }

    /** No-op, as enableAnimation. */
    public CityPicker setAnimationStyle(int style) {
        return this;
    }

    /** A known city for the top row; null leaves the row waiting for a tap to locate. */
    public CityPicker setLocatedCity(LocatedCity city) {
        located = city;
        locateState = city == null ? NONE : SUCCESS;
        return this;
    }

    /** No-op: the caller lists no hot cities (null). */
    public CityPicker setHotCities(List<? extends City> cities) {
        return this;
    }

    public CityPicker setOnPickListener(OnPickListener l) {
        listener = l;
        return this;
    }

    public void show() {
        shown = new PickerFragment();
        shown.show(fragmentManager, TAG);
    }

    /** The result of a location the picker asked for: state 132 is a fix, anything else a failure. */
    public void locateComplete(LocatedCity city, int state) {
        located = city;
        locateState = state == SUCCESS ? SUCCESS : FAILED;
        if (shown != null) shown.refresh();
    }

    private static synchronized List<City> cities() {
        if (allCities == null) {
            allCities = new ArrayList<>();
            try (InputStream in = CityPicker.class.getResourceAsStream("cities.json")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                JSONArray array = new JSONArray(out.toString("UTF-8"));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    allCities.add(new City(o.getString("name"), o.getString("province"), o.getString("code")));
                }
            } catch (Exception e) {
                throw new IllegalStateException("cities.json unreadable", e);
            }
        }
        return allCities;
    }

    private String locatedRow() {
        switch (locateState) {
            case SUCCESS: return "定位城市：" + located.getName();
            case LOCATING: return "正在定位…";
            case FAILED: return "定位失败，点击重新定位";
            default: return "点击定位当前城市";
        }
    }

    public static class PickerFragment extends DialogFragment implements AdapterView.OnItemClickListener {
        private ArrayAdapter<String> adapter;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            int theme = getResources().getIdentifier("DefaultCityPickerTheme", "style", getActivity().getPackageName());
            setStyle(STYLE_NO_TITLE, theme);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ListView list = new ListView(getActivity());
            list.setId(android.R.id.list);
            adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
            list.setAdapter(adapter);
            list.setOnItemClickListener(this);
            refresh();
            return list;
        }

        void refresh() {
            if (adapter == null) return;
            CityPicker p = getInstance();
            adapter.clear();
            adapter.add(p.locatedRow());
            for (City c : cities()) adapter.add(c.getName());
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CityPicker p = getInstance();
            if (position == 0 && p.locateState != SUCCESS) {
                p.locateState = LOCATING;
                refresh();
                if (p.listener != null) p.listener.onLocate();
                return;
            }
            City city = position == 0 ? p.located : cities().get(position - 1);
            dismiss();
            if (p.listener != null) p.listener.onPick(position, city);
        }

        @Override
        public void onDestroy() {
            if (getInstance().shown == this) getInstance().shown = null;
            super.onDestroy();
        }
    }
}
