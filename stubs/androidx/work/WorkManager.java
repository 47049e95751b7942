// Stand-in for androidx.work.WorkManager (android.arch.work:work-runtime 1.0, not served in a form that fits).
// A small in-process implementation: enqueue() runs the Worker on a background executor; the state of each
// request (ENQUEUED, RUNNING, SUCCEEDED, FAILED) is published, per tag, through the LiveData returned by
// getWorkInfosByTagLiveData (values are posted to the main thread). A worker that returns retry() is enqueued
// again and runs after its backoff delay. Nothing is persisted: enqueued work does not survive the process.
package androidx.work;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public final class WorkManager {

    private static final Object sLock = new Object();
    private static WorkManager sInstance;

    private final Context mContext;
    private final ScheduledExecutorService mExecutor;
    private final Map<UUID, WorkState> mWork = new LinkedHashMap<>();
    private final Map<String, MutableLiveData<List<WorkInfo>>> mTagLiveData = new HashMap<>();

    private WorkManager(Context context) {
        mContext = context;
        mExecutor = Executors.newScheduledThreadPool(2, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "WorkManager");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /**
     * The instance set up by initialize() (called by WorkManagerInitializer when the process starts).
     */
    public static WorkManager getInstance() {
        synchronized (sLock) {
            if (sInstance == null) {
                throw new IllegalStateException("WorkManager is not initialized properly.  The most "
                        + "likely cause is that you disabled WorkManagerInitializer in your manifest "
                        + "but forgot to call WorkManager#initialize in your Application#onCreate or a "
                        + "ContentProvider.");
            }
            return sInstance;
        }
    }

    /**
     * Sets up the instance for the application of the given context; a later call (a new Application, as in
     * each Robolectric test) replaces it.
     */
    public static void initialize(Context context, Configuration configuration) {
        synchronized (sLock) {
            if (sInstance != null) {
                sInstance.mExecutor.shutdownNow();
            }
            sInstance = new WorkManager(context.getApplicationContext());
        }
    }

    public void enqueue(WorkRequest workRequest) {
        final WorkState work = new WorkState(workRequest);
        synchronized (mWork) {
            mWork.put(workRequest.getId(), work);
        }
        publish(work);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                runWork(work);
            }
        });
    }

    /**
     * The states of all the work carrying the tag; updated whenever one of them changes.
     */
    public LiveData<List<WorkInfo>> getWorkInfosByTagLiveData(String tag) {
        synchronized (mWork) {
            MutableLiveData<List<WorkInfo>> liveData = mTagLiveData.get(tag);
            if (liveData == null) {
                liveData = new MutableLiveData<>();
                mTagLiveData.put(tag, liveData);
                liveData.postValue(workInfosForTag(tag));
            }
            return liveData;
        }
    }

    private void runWork(final WorkState work) {
        setState(work, WorkInfo.State.RUNNING, Data.EMPTY);
        WorkRequest request = work.mRequest;
        ListenableWorker.Result result;
        try {
            Worker worker = (Worker) request.getWorkerClass()
                    .getConstructor(Context.class, WorkerParameters.class)
                    .newInstance(mContext, new WorkerParameters(request.getInputData()));
            result = worker.doWork();
        } catch (Exception e) {
            result = ListenableWorker.Result.failure();
        }
        switch (result.getKind()) {
            case SUCCESS:
                setState(work, WorkInfo.State.SUCCEEDED, result.getOutputData());
                break;
            case FAILURE:
                setState(work, WorkInfo.State.FAILED, result.getOutputData());
                break;
            case RETRY:
                work.mRunAttemptCount++;
                setState(work, WorkInfo.State.ENQUEUED, Data.EMPTY);
                mExecutor.schedule(new Runnable() {
                    @Override
                    public void run() {
                        runWork(work);
                    }
                }, backoffDelay(work), TimeUnit.MILLISECONDS);
                break;
        }
    }

    private static long backoffDelay(WorkState work) {
        WorkRequest request = work.mRequest;
        long delay;
        if (request.getBackoffPolicy() == BackoffPolicy.LINEAR) {
            delay = request.getBackoffDelayMillis() * work.mRunAttemptCount;
        } else {
            delay = (long) (request.getBackoffDelayMillis() * Math.scalb(1f, work.mRunAttemptCount - 1));
        }
        return Math.min(WorkRequest.MAX_BACKOFF_MILLIS, delay);
    }

    private void setState(WorkState work, WorkInfo.State state, Data outputData) {
        synchronized (mWork) {
            work.mState = state;
            work.mOutputData = outputData;
        }
        publish(work);
    }

    private void publish(WorkState work) {
        synchronized (mWork) {
            for (String tag : work.mRequest.getTags()) {
                MutableLiveData<List<WorkInfo>> liveData = mTagLiveData.get(tag);
                if (liveData != null) {
                    liveData.postValue(workInfosForTag(tag));
                }
            }
        }
    }

    private List<WorkInfo> workInfosForTag(String tag) {
        List<WorkInfo> workInfos = new ArrayList<>();
        for (WorkState work : mWork.values()) {
            if (work.mRequest.getTags().contains(tag)) {
                workInfos.add(new WorkInfo(work.mRequest.getId(), work.mState, work.mOutputData,
                        work.mRequest.getTags()));
            }
        }
        return workInfos;
    }

    private static final class WorkState {
        final WorkRequest mRequest;
        WorkInfo.State mState = WorkInfo.State.ENQUEUED;
        Data mOutputData = Data.EMPTY;
        int mRunAttemptCount = 0;

        WorkState(WorkRequest request) {
            mRequest = request;
        }
    }
}
