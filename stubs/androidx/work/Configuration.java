// Stand-in for androidx.work.Configuration (android.arch.work:work-runtime 1.0, not served in a form that fits):
// passed to WorkManager.initialize; the stand-in has no settings.
package androidx.work;

public final class Configuration {

    Configuration() {
    }

    public static final class Builder {
        public Configuration build() {
            return new Configuration();
        }
    }
}
