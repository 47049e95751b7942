// Stand-in for com.google.android.gms.location.places.PlaceBuffer (legacy Places API, not served):
// the places found by id; the stand-in GeoDataApi returns it empty.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlaceBuffer implements Result, Iterable<Place> {

    private final List<Place> places = new ArrayList<>();

    PlaceBuffer() {
    }

    @Override
    public Status getStatus() {
        return Status.RESULT_SUCCESS;
    }

    public int getCount() {
        return places.size();
    }

    @Override
    public Iterator<Place> iterator() {
        return places.iterator();
    }
}
