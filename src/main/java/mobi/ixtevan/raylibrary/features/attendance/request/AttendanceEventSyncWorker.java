/*
 * WorkManager job that sends one check-in or check-out to the server through RayApiRequest and
 * maps the outcome to a work result. Input arrives as key/value Data written by whoever enqueues
 * it, and the result decides whether WorkManager retries with the request's backoff or stops.
 */
package mobi.ixtevan.raylibrary.features.attendance.request;

import android.content.Context;

import java.io.IOException;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import mobi.ixtevan.raylibrary.data.location.geofencing.model.RayGeofenceEvent;
import mobi.ixtevan.raylibrary.utils.logs.LogDisplayer;

public class AttendanceEventSyncWorker extends Worker {

    private static final String TAG = AttendanceEventSyncWorker.class.getSimpleName();

    /**
     * Input keys; the enqueuer must use these same constants when building the Data.
     */
    public static final String PARAM_EVENT_ID = "param_event_id";
    public static final String PARAM_EVENT_TIMESTAMP = "param_event_timestamp";
    public static final String PARAM_EVENT_TYPE = "param_event_type";
    public static final String PARAM_IS_AUTOMATIC = "param_is_automatic";

    public AttendanceEventSyncWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "doWork");
        Data inputData = getInputData();

        String eventId = inputData.getString(PARAM_EVENT_ID);
        // Missing keys fall back to defaults: timestamp -1, type 0 (the first enum constant) and
        // automatic flag 0, while a missing event id stays null.
        long timestamp = inputData.getLong(PARAM_EVENT_TIMESTAMP, -1);
        int type = inputData.getInt(PARAM_EVENT_TYPE, 0);
        int isAutomatic = inputData.getInt(PARAM_IS_AUTOMATIC, 0);
        // The type travels as an enum ordinal, so it must lie within Type.values(); an
        // out-of-range value throws here, outside the try block.
        RayGeofenceEvent.Type eventType = RayGeofenceEvent.Type.values()[type];

        try {
            RayApiRequest request = new RayApiRequest();
            int in_geofence = 1 ;
            RayApiRequest.MyResponse response = request.requestCheckinChekout(type, isAutomatic, timestamp, in_geofence, null, eventId);
            LogDisplayer.getInstance().displayLogMessage(TAG, "request response status: "+response.status);

            // Server errors are retried with backoff; any other non-200 status fails the work
            switch (response.status){
                case 200:
                    return Result.success();
                case 500:
                    return Result.retry();
                default:
                    return Result.failure(new Data.Builder().putString("error", response.result).build());
            }

        } catch (Exception e){
            LogDisplayer.getInstance().displayLogMessage(TAG, "request response EXCEPTION: "+e.getMessage());
            // Network I/O errors are treated as transient and retried; any other exception, for
            // example from building the JSON body, fails the work.
            if (e instanceof IOException) {
                return Result.retry();
            }
            return Result.failure();
        }
    }
}
