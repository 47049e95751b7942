// Stand-in for androidx.work.Data (android.arch.work:work-runtime 1.0, not served in a form that fits):
// the key/value input and output of a unit of work.
package androidx.work;

import java.util.HashMap;
import java.util.Map;

public final class Data {

    public static final Data EMPTY = new Data.Builder().build();

    private final Map<String, Object> mValues;

    Data(Map<String, Object> values) {
        mValues = new HashMap<>(values);
    }

    public String getString(String key) {
        Object value = mValues.get(key);
        if (value instanceof String) {
            return (String) value;
        } else {
            return null;
        }
    }

    public int getInt(String key, int defaultValue) {
        Object value = mValues.get(key);
        if (value instanceof Integer) {
            return (int) value;
        } else {
            return defaultValue;
        }
    }

    public long getLong(String key, long defaultValue) {
        Object value = mValues.get(key);
        if (value instanceof Long) {
            return (long) value;
        } else {
            return defaultValue;
        }
    }

    public static final class Builder {

        private final Map<String, Object> mValues = new HashMap<>();

        public Builder putString(String key, String value) {
            mValues.put(key, value);
            return this;
        }

        public Builder putInt(String key, int value) {
            mValues.put(key, value);
            return this;
        }

        public Builder putLong(String key, long value) {
            mValues.put(key, value);
            return this;
        }

        /**
         * build() sets no size limit in this stub, unlike WorkManager's Data, whose build() throws
         * IllegalStateException when the serialized values exceed its 10 KB maximum.
         */
        public Data build() {
            return new Data(mValues);
        }
    }
}
