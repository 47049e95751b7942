// Stand-in for androidx.work.WorkerParameters (android.arch.work:work-runtime 1.0, not served in a form that fits):
// what WorkManager hands to a worker it creates.
package androidx.work;

public final class WorkerParameters {

    private final Data mInputData;

    WorkerParameters(Data inputData) {
        mInputData = inputData;
    }

    public Data getInputData() {
        return mInputData;
    }
}
