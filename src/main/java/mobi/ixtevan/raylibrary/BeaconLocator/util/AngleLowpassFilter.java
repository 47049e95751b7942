/*
 * Smooths a stream of angles in radians with a circular mean of the last ten values: add keeps
 * running sine and cosine sums, and average takes atan2 of their means, so angles just either side
 * of ±π average near ±π, not 0.
 */
package mobi.ixtevan.raylibrary.BeaconLocator.util;

import java.util.ArrayDeque;

/**
 * <p>
 * Filter for Angle
 */
public class AngleLowpassFilter {
    private final int LENGTH = 10;
    private float sumSin, sumCos;
    private ArrayDeque<Float> queue = new ArrayDeque<Float>();

    public void add(float angle) {
        sumSin += (float) Math.sin(angle);
        sumCos += (float) Math.cos(angle);
        queue.add(angle);

        if (queue.size() > LENGTH) {
            float old = queue.poll();
            sumSin -= Math.sin(old);
            sumCos -= Math.cos(old);
        }
    }

    public float average() {
        int size = queue.size();
        return (float) Math.atan2(sumSin / size, sumCos / size);
    }
}
