// Stand-in for com.google.android.gms.location.places.AutocompletePredictionBuffer (legacy Places API, not served):
// the predictions of an autocomplete query; the stand-in GeoDataApi returns it empty.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AutocompletePredictionBuffer implements Result, Iterable<AutocompletePrediction> {

    private final List<AutocompletePrediction> predictions = new ArrayList<>();

    AutocompletePredictionBuffer() {
    }

    @Override
    public Status getStatus() {
        return Status.RESULT_SUCCESS;
    }

    public int getCount() {
        return predictions.size();
    }

    @Override
    public Iterator<AutocompletePrediction> iterator() {
        return predictions.iterator();
    }
}
