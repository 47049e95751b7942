/*
 * Declares an interface with no methods, so implementing it requires nothing.
 */
package mobi.ixtevan.raylibrary.data.beacon.behavior;

public interface BeaconBackgroundDetector {
}
