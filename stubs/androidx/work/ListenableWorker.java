// Stand-in for androidx.work.ListenableWorker (android.arch.work:work-runtime 1.0, not served in a form that fits).
// Work here is only ever run through Worker.doWork() on WorkManager's background executor.
package androidx.work;

import android.content.Context;

public abstract class ListenableWorker {

    private final Context mAppContext;
    private final WorkerParameters mWorkerParams;

    public ListenableWorker(Context appContext, WorkerParameters workerParams) {
        mAppContext = appContext;
        mWorkerParams = workerParams;
    }

    public final Context getApplicationContext() {
        return mAppContext;
    }

    public final Data getInputData() {
        return mWorkerParams.getInputData();
    }

    /**
     * The outcome of a unit of work: success, failure (both with output data) or a request to retry.
     */
    public static final class Result {

        enum Kind { SUCCESS, FAILURE, RETRY }

        private final Kind mKind;
        private final Data mOutputData;

        private Result(Kind kind, Data outputData) {
            mKind = kind;
            mOutputData = outputData;
        }

        public static Result success() {
            return new Result(Kind.SUCCESS, Data.EMPTY);
        }

        public static Result success(Data outputData) {
            return new Result(Kind.SUCCESS, outputData);
        }

        public static Result retry() {
            return new Result(Kind.RETRY, Data.EMPTY);
        }

        public static Result failure() {
            return new Result(Kind.FAILURE, Data.EMPTY);
        }

        public static Result failure(Data outputData) {
            return new Result(Kind.FAILURE, outputData);
        }

        Kind getKind() {
            return mKind;
        }

        Data getOutputData() {
            return mOutputData;
        }
    }
}
