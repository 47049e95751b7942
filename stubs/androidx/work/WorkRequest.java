// Stand-in for androidx.work.WorkRequest (android.arch.work:work-runtime 1.0, not served in a form that fits).
package androidx.work;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class WorkRequest {

    public static final long DEFAULT_BACKOFF_DELAY_MILLIS = 30000L;
    public static final long MAX_BACKOFF_MILLIS = 5 * 60 * 60 * 1000; // 5 hours.
    public static final long MIN_BACKOFF_MILLIS = 10 * 1000; // 10 seconds.

    private final UUID mId;
    private final Class<? extends ListenableWorker> mWorkerClass;
    private final Data mInputData;
    private final List<String> mTags;
    private final BackoffPolicy mBackoffPolicy;
    private final long mBackoffDelayMillis;

    WorkRequest(UUID id, Class<? extends ListenableWorker> workerClass, Data inputData, List<String> tags,
            BackoffPolicy backoffPolicy, long backoffDelayMillis) {
        mId = id;
        mWorkerClass = workerClass;
        mInputData = inputData;
        mTags = new ArrayList<>(tags);
        mBackoffPolicy = backoffPolicy;
        mBackoffDelayMillis = backoffDelayMillis;
    }

    public UUID getId() {
        return mId;
    }

    Class<? extends ListenableWorker> getWorkerClass() {
        return mWorkerClass;
    }

    Data getInputData() {
        return mInputData;
    }

    List<String> getTags() {
        return mTags;
    }

    BackoffPolicy getBackoffPolicy() {
        return mBackoffPolicy;
    }

    long getBackoffDelayMillis() {
        return mBackoffDelayMillis;
    }
}
