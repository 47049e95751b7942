// Stand-in for androidx.work.Worker (android.arch.work:work-runtime 1.0, not served in a form that fits):
// a worker whose doWork() runs synchronously on WorkManager's background executor.
package androidx.work;

import android.content.Context;

public abstract class Worker extends ListenableWorker {

    public Worker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Does the work on a background thread.
     *
     * @return success or failure (finished), or retry (run again after the backoff delay)
     */
    public abstract Result doWork();
}
