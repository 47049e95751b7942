// Stand-in for androidx.work.OneTimeWorkRequest (android.arch.work:work-runtime 1.0, not served in a form that fits).
package androidx.work;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public final class OneTimeWorkRequest extends WorkRequest {

    OneTimeWorkRequest(Builder builder) {
        super(UUID.randomUUID(), builder.mWorkerClass, builder.mInputData, builder.mTags,
                builder.mBackoffPolicy, builder.mBackoffDelayMillis);
    }

    public static final class Builder {

        private final Class<? extends ListenableWorker> mWorkerClass;
        private Data mInputData = Data.EMPTY;
        private final List<String> mTags = new ArrayList<>();
        private BackoffPolicy mBackoffPolicy = BackoffPolicy.EXPONENTIAL;
        private long mBackoffDelayMillis = DEFAULT_BACKOFF_DELAY_MILLIS;

        /**
         * The tag list starts empty in this stub, unlike WorkManager's builder, which adds the
         * worker class's name as a tag.
         */
        public Builder(Class<? extends ListenableWorker> workerClass) {
            mWorkerClass = workerClass;
        }

        public Builder setInputData(Data inputData) {
            mInputData = inputData;
            return this;
        }

        public Builder addTag(String tag) {
            if (!mTags.contains(tag)) {
                mTags.add(tag);
            }
            return this;
        }

        /**
         * The delay before a work that returned retry() runs again, clamped to
         * [MIN_BACKOFF_MILLIS, MAX_BACKOFF_MILLIS].
         */
        public Builder setBackoffCriteria(BackoffPolicy backoffPolicy, long backoffDelay, TimeUnit timeUnit) {
            mBackoffPolicy = backoffPolicy;
            long millis = timeUnit.toMillis(backoffDelay);
            mBackoffDelayMillis = Math.max(MIN_BACKOFF_MILLIS, Math.min(MAX_BACKOFF_MILLIS, millis));
            return this;
        }

        public OneTimeWorkRequest build() {
            return new OneTimeWorkRequest(this);
        }
    }
}
