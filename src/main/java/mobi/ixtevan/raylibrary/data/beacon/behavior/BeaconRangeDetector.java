/*
 * Contract with two no-argument calls, one starting ranging and one stopping it.
 */
package mobi.ixtevan.raylibrary.data.beacon.behavior;

public interface BeaconRangeDetector {
    void startRanging();

    void stopRanging();
}
