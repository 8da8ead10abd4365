// Stand-in for the CityPicker library (com.zaaach.citypicker): what the picker reports to its caller.
package com.zaaach.citypicker.adapter;

import com.zaaach.citypicker.model.City;

public interface OnPickListener {
    /** A row was tapped: its position in the picker's list and its city. */
    void onPick(int position, City data);

    /** The located-city row was tapped while no located city is known: the caller locates and calls locateComplete. */
    void onLocate();
}
