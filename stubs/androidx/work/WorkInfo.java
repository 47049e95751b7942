// Stand-in for androidx.work.WorkInfo (android.arch.work:work-runtime 1.0, not served in a form that fits):
// the state of one enqueued WorkRequest, as published by WorkManager.getWorkInfosByTagLiveData.
package androidx.work;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public final class WorkInfo {

    private final UUID mId;
    private final State mState;
    private final Data mOutputData;
    private final Set<String> mTags;

    public WorkInfo(UUID id, State state, Data outputData, List<String> tags) {
        mId = id;
        mState = state;
        mOutputData = outputData;
        mTags = new HashSet<>(tags);
    }

    public State getState() {
        return mState;
    }

    public Data getOutputData() {
        return mOutputData;
    }

    public Set<String> getTags() {
        return mTags;
    }

    public enum State {
        ENQUEUED,
        RUNNING,
        SUCCEEDED,
        FAILED,
        BLOCKED,
        CANCELLED;

        /**
         * Whether the work has reached a terminal state.
         */
        public boolean isFinished() {
            return (this == SUCCEEDED || this == FAILED || this == CANCELLED);
        }
    }
}
