// Stand-in for com.firebase.jobdispatcher.JobService (firebase-jobdispatcher, not served). No dispatcher schedules
// jobs here; onStartJob/onStopJob are called only by whoever drives the service.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    /**
     * @return whether the job goes on in the background after this returns
     */
    public abstract boolean onStartJob(JobParameters job);

    /**
     * @return whether the job should be retried
     */
    public abstract boolean onStopJob(JobParameters job);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
