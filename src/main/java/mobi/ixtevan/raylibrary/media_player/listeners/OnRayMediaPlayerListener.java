package mobi.ixtevan.raylibrary.media_player.listeners;

import mobi.ixtevan.raylibrary.media_player.model.RayMediaPlayerError;

/**
 * Callbacks from RayMediaPlayer. Progress arrives about every 100 ms during playback, with both
 * values in milliseconds.
 */
public interface OnRayMediaPlayerListener {

    /* Error event
     *
     * @param aError Occured error
     * @return void
     */
    void onError(RayMediaPlayerError aError);

    /* Player progress change
     *
     * @param currentPositionMillis Progress player current position
     * @param totalDurationMillis Media file duration
     * @return void
     */
    void onPlayerProgressChange(int currentPositionMillis, int totalDurationMillis);

    /* Sensor state change
     *
     * @param aListen Mean caller must change its state
     * @return void
     */
    void onSensorStateChange(boolean aListen);
}
