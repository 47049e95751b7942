// Part of the stand-in for the legacy Places API (play-services-places, not served): a PendingResult whose
// result is already there.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

import java.util.concurrent.TimeUnit;

final class ImmediatePendingResult<R extends Result> extends PendingResult<R> {

    private final R result;
    private boolean canceled;

    ImmediatePendingResult(R result) {
        this.result = result;
    }

    @Override
    public R await() {
        return result;
    }

    @Override
    public R await(long time, TimeUnit unit) {
        return result;
    }

    @Override
    public void cancel() {
        canceled = true;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public void setResultCallback(ResultCallback<? super R> callback) {
        if (!canceled) {
            // The callback runs at once on the caller's thread, whereas Play services posts it
            // through a handler on the client's looper.
            callback.onResult(result);
        }
    }

    @Override
    public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
        setResultCallback(callback);
    }
}
