/*
 * Sends geofence attendance events to the server either as a queued WorkManager job or as an
 * immediate petition. syncGeofenceEvent enqueues an AttendanceEventSyncWorker tagged per event,
 * then watches that tag's work status and turns terminal states into callback calls; callAPI
 * bypasses WorkManager and reports through the petition listener. Both paths report to an optional
 * OnExecutorCallback that may be null.
 */
package mobi.ixtevan.raylibrary.features.attendance.request;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;

import androidx.annotation.Nullable;
import androidx.work.BackoffPolicy;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.http.Inquiry;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.data.location.geofencing.model.RayGeofenceEvent;
import mobi.ixtevan.raylibrary.utils.logs.LogDisplayer;

public class AttendanceSyncExecutor {

    private static final String TAG = AttendanceSyncExecutor.class.getSimpleName();

    /**
     * onSuccessful and onFailed are used by both paths, while onError is only called by callAPI
     * when no connection is available.
     */
    public interface OnExecutorCallback {
        void onSuccessful();

        void onFailed();

        void onError();
    }

    /**
     * Reset to false when a callAPI petition finishes in any of its three listener callbacks.
     */
    private boolean isCallingCheckInOrOutAPI = false;

    public AttendanceSyncExecutor() {
        super();
    }

    public void syncGeofenceEvent(Context context, RayGeofenceEvent geofenceEvent, @Nullable OnExecutorCallback callback) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "syncGeofenceEvent");

        // The per-event tag both labels the work request and selects the LiveData observed below,
        // so status updates for this event's work are found by tag.
        String tag = RayGeofenceEvent.generateUniqueTag(geofenceEvent);

        // Only id, timestamp and type ordinal are passed; the worker reads the automatic flag with
        // its default of 0.
        Data inputData = new Data.Builder()
                .putString(AttendanceEventSyncWorker.PARAM_EVENT_ID, geofenceEvent.getId())
                .putLong(AttendanceEventSyncWorker.PARAM_EVENT_TIMESTAMP, geofenceEvent.getTimestamp())
                .putInt(AttendanceEventSyncWorker.PARAM_EVENT_TYPE, geofenceEvent.getType().ordinal())
                .build();

        OneTimeWorkRequest workInfoRequest = new OneTimeWorkRequest.Builder(AttendanceEventSyncWorker.class)
                .setInputData(inputData)
                .addTag(tag)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, OneTimeWorkRequest.MIN_BACKOFF_MILLIS, TimeUnit.MILLISECONDS)
                .build();

        WorkManager.getInstance().enqueue(workInfoRequest);

        // observeForever has no lifecycle owner, so the observer stays registered until removed
        // explicitly; as with all LiveData observation, it must be called on the main thread.
        LiveData<List<WorkInfo>> work = WorkManager.getInstance().getWorkInfosByTagLiveData(tag);

        work.observeForever(new Observer<List<WorkInfo>>() {

            @Override
            public void onChanged(@Nullable List<WorkInfo> workInfos) {
                LogDisplayer.getInstance().displayLogMessage(TAG, "observing work request onChange called");

                if(workInfos == null || workInfos.isEmpty()){
                    LogDisplayer.getInstance().displayLogMessage(TAG, "workInfos is null or empty");
                    return;
                }

                // Only the first WorkInfo for the tag is inspected; others sharing the tag are
                // ignored.
                WorkInfo workInfo = workInfos.get(0);

                handleSyncResponse(context, workInfo, geofenceEvent, callback, this);

                if(workInfo.getState() == WorkInfo.State.SUCCEEDED){
                    work.removeObserver(this);
                }

            }
        });
    }

    /**
     * SUCCEEDED calls onSuccessful and detaches the observer, FAILED logs the worker's error
     * output and calls onFailed, and enqueued, running, blocked or cancelled states do nothing.
     */
    private void handleSyncResponse(Context context, WorkInfo workInfo, RayGeofenceEvent eventDto, @Nullable OnExecutorCallback callback, Observer<List<WorkInfo>> observer){

        WorkInfo.State state = workInfo.getState();

        Set<String> tags = workInfo.getTags();
        String tag;

        if(!tags.isEmpty()){
            // Takes the first element of the work's tag set, used for the log line and to look up
            // the LiveData the observer is removed from.
            tag = tags.toArray(new String[tags.size()])[0];
        } else {
            tag = "";
        }
        LogDisplayer.getInstance().displayLogMessage(TAG, "handleSyncResponse called, work state : " + state + ", tag : " + tag);

        switch (workInfo.getState()){

            case SUCCEEDED:
                if(callback != null){
                    callback.onSuccessful();
                }
                // Stop observing once the work has completed successfully
                if(observer != null){
                    WorkManager.getInstance().getWorkInfosByTagLiveData(tag).removeObserver(observer);
                }
                break;

            case FAILED:
                // The "error" key holds the server response body that the worker puts in its
                // failure output; it is null when the worker failed from an exception.
                String errorMessage = workInfo.getOutputData().getString("error");
                LogDisplayer.getInstance().displayLogMessage(TAG, "api response = "+(errorMessage == null ? "null" : errorMessage));
                if(callback != null){
                    callback.onFailed();
                }
                break;

        }

    }

    /**
     * Sends the check-in or check-out immediately through a petition for the active domain, with
     * no WorkManager queueing or retry, and maps the listener's failure, success and no-connection
     * callbacks to onFailed, onSuccessful and onError.
     */
    public void callAPI(Context context, int type, int isAutomatic, long timestamp, int in_geofence, String beaconId, String geofenceId, @Nullable OnExecutorCallback callback){

        FooPetition petition = Petition.checkInCheckOut(context, DomainManager.getActiveDomainId(), type, isAutomatic, timestamp, in_geofence, beaconId, geofenceId)
                .setPetitionListener(new PetitionListener(null){

                    @Override
                    public void onFailed() {
                        super.onFailed();
                        isCallingCheckInOrOutAPI = false;

                        if(callback != null){
                            callback.onFailed();
                        }
                    }

                    @Override
                    public void onSuccessful(Object o, boolean cacheUpdated) {
                        isCallingCheckInOrOutAPI = false;

                        if(callback != null){
                            callback.onSuccessful();
                        }
                    }

                    @Override
                    public void onConnectionNotAvailable(
                            Inquiry<String> inquiry) {
                        isCallingCheckInOrOutAPI = false;
                        super.onConnectionNotAvailable(inquiry);
                        if(callback != null){
                            callback.onError();
                        }
                    }

                });
        petition.setSilent(true);
        petition.run();
    }



}
