/*
 * Pairs a ranged beacon with its estimated distance and orders instances by that distance, so a
 * sorted list has the nearest beacon first.
 */
package mobi.ixtevan.raylibrary.object;

/**
 * A ranged Ray beacon with its estimated distance; sorts nearest first.
 */
public class BeaconInformation implements Comparable<BeaconInformation> {

    private RayBeacon rayBeacon;
    private double distance;

    public BeaconInformation(RayBeacon rayBeacon, double distance) {
        this.rayBeacon = rayBeacon;
        this.distance = distance;
    }

    public RayBeacon getRayBeacon() {
        return rayBeacon;
    }

    public double getDistance() {
        return distance;
    }

    @Override
    public int compareTo(BeaconInformation another) {
        // Ascending order by distance: 1.5 against 3.0 gives a negative result; Double.compare
        // puts NaN after every number.
        return Double.compare(distance, another.distance);
    }
}
