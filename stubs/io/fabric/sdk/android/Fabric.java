// Stand-in for io.fabric.sdk.android.Fabric (Fabric, not served). with() keeps the instance and starts nothing:
// no kit reports anywhere.
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Keeps the first non-null Fabric passed to with() and returns it on later calls; Builder only
 * collects the application context, kits and debug flag.
 */
public class Fabric {

    private static volatile Fabric singleton;

    private final Context context;
    private final Kit[] kits;
    private final boolean debuggable;

    Fabric(Context context, Kit[] kits, boolean debuggable) {
        this.context = context;
        this.kits = kits;
        this.debuggable = debuggable;
    }

    public static Fabric with(Fabric fabric) {
        if (singleton == null) {
            synchronized (Fabric.class) {
                if (singleton == null) {
                    singleton = fabric;
                }
            }
        }
        return singleton;
    }

    public static class Builder {
        private final Context context;
        private Kit[] kits = new Kit[0];
        private boolean debuggable;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder kits(Kit... kits) {
            this.kits = kits;
            return this;
        }

        public Builder debuggable(boolean enabled) {
            this.debuggable = enabled;
            return this;
        }

        public Fabric build() {
            return new Fabric(context, kits, debuggable);
        }
    }
}
