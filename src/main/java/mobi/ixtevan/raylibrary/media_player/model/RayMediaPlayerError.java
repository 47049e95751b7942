/*
 * Error kinds reported through the media player listener's onError.
 */
package mobi.ixtevan.raylibrary.media_player.model;

public enum RayMediaPlayerError {
    NOT_INITIALIZED,
    PLAYBACK_UNKNOWN_ERROR,
    CORRUPTED_FILE
}
