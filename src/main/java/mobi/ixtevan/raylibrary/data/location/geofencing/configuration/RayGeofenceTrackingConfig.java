/*
 * Immutable bitmask of GeofencingRequest initial-trigger flags, built by OR-ing flags in the
 * nested builder and read back with getSpec or tested with hasSpec.
 */
package mobi.ixtevan.raylibrary.data.location.geofencing.configuration;

import com.google.android.gms.location.GeofencingRequest;

public class RayGeofenceTrackingConfig {
    public static final int INITIAL_TRIGGER_ENTER = GeofencingRequest.INITIAL_TRIGGER_ENTER;
    public static final int INITIAL_TRIGGER_EXIT = GeofencingRequest.INITIAL_TRIGGER_EXIT;
    public static final int INITIAL_TRIGGER_DWELL = GeofencingRequest.INITIAL_TRIGGER_DWELL;

    private int spec;

    /**
     * The int is copied once, so changing the builder afterwards leaves a built config untouched.
     */
    private RayGeofenceTrackingConfig(RayGeofenceTrackingConfigBuilder builder) {
        spec = builder.spec;
    }

    public int getSpec() {
        return spec;
    }

    /**
     * True only when every bit of the argument is set here. With ENTER|EXIT stored, asking for
     * ENTER gives true, asking for DWELL gives false, and asking for 0 always gives true.
     */
    public boolean hasSpec(int spec) {
        return (this.spec & spec) == spec;
    }

    public static class RayGeofenceTrackingConfigBuilder {

        private int spec;

        public RayGeofenceTrackingConfigBuilder() {
            this.spec = 0;
        }

        public RayGeofenceTrackingConfigBuilder addGeofenceSpec(int requestSpec) {
            // Both branches give the same mask because 0 | x equals x. Adding a flag twice leaves
            // the mask unchanged.
            if (spec == 0) {
                spec = requestSpec;
            } else {
                spec = spec | requestSpec;
            }
            return this;
        }

        public RayGeofenceTrackingConfig build() {
            return new RayGeofenceTrackingConfig(this);
        }

    }
}
