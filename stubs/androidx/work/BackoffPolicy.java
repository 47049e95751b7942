// Stand-in for androidx.work.BackoffPolicy (android.arch.work:work-runtime 1.0, not served in a form that fits).
package androidx.work;

public enum BackoffPolicy {
    /**
     * The backoff delay doubles with each attempt.
     */
    EXPONENTIAL,

    /**
     * The backoff delay grows by the initial delay with each attempt.
     */
    LINEAR
}
