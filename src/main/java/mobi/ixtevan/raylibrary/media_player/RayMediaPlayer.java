/*
 * Plays one audio file through Android's MediaPlayer and, when enabled, uses the proximity sensor
 * to switch output between earpiece and loudspeaker. A caller constructs it with a listener, calls
 * setup with the path and a Configuration, then uses play, pause, seekTo and stop, and finally
 * destroy. The player is created lazily on play and created again after stop, and each sensor
 * change rebuilds it at the current position on a different stream. Progress is polled on a
 * Handler every 100 ms while playing, and errors go to the listener.
 */
package mobi.ixtevan.raylibrary.media_player;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;

import java.io.IOException;

import mobi.ixtevan.raylibrary.media_player.listeners.OnRayMediaPlayerListener;
import mobi.ixtevan.raylibrary.media_player.model.RayMediaPlayerError;

public class RayMediaPlayer implements SensorEventListener, AudioManager.OnAudioFocusChangeListener {

    private OnRayMediaPlayerListener listener;
    private Context context;
    private String path;
    private MediaPlayer mPlayer;

    /**
     * Must be set by setup before play, because play reads activateSensor from it.
     */
    Configuration configuration;

    /**
     * Looked up in configureSensor when a player is first prepared; registerSensor and
     * unregisterSensor rely on it being set.
     */
    public SensorManager mSensorManager;
    public Sensor mSensor;
    public AudioManager mAudioManager;

    public RayMediaPlayer(Context aContext, OnRayMediaPlayerListener aListener) {
        context = aContext;
        listener = aListener;
    }

    /**
     * Only stores values. The file is opened when a player is next created, so a new path has no
     * effect on a player that is already prepared.
     */
    public void setup(String aPath, Configuration aConfiguration){
        path = aPath;
        configuration = aConfiguration;
    }

    /**
     * Prepares synchronously, so it blocks until the file is ready. On failure the half-built
     * player is released and nulled, so isInitialized stays false and the next play tries again.
     */
    private void initializePlayer() throws IOException{
            mPlayer = new MediaPlayer();
            try {
                mPlayer.setDataSource(path);
                mPlayer.prepare();
            } catch (IOException ex) {
                mPlayer.release();
                mPlayer = null;
                throw ex;
            }

            // Runs only after a successful prepare, so the sensor and audio services are looked up
            // once per new player.
            configureSensor();
    }

    private boolean isInitialized(){
        return mPlayer != null;
    }

    /* === Player ==*/

    public void play(){
        // Calling play while already playing does nothing, so the sensor is not registered twice
        // and a second progress loop is not posted.
        if(isPlaying()){
            return;
        }

        try {
            if(!isInitialized()){
                initializePlayer();
                configureAudioManager();
            }

            // The sensor is registered on every start or resume, which matches pause and stop
            // unregistering it.
            if(configuration.activateSensor){
                registerSensor();
            }
            mPlayer.start();
            triggerProgressTracking();
        } catch (IOException ex){
            // An IOException here can only come from initializePlayer, so it is reported as the
            // player not being initialized.
            broadcastError(RayMediaPlayerError.NOT_INITIALIZED);
        }
    }

    public void pause(){

        // A paused or absent player is left alone, and the sensor is not touched.
        if(!isPlaying()){
            return;
        }
        if(isInitialized()){
            mPlayer.pause();
            unregisterSensor();
        }
    }

    /**
     * Releases and drops the player, so the next play prepares the file again and starts from the
     * beginning.
     */
    public void stop(){
        if(isInitialized()){
            mPlayer.stop();
            unregisterSensor();
            mPlayer.release();
            mPlayer = null;
        }
    }

    public void seekTo(int position){
        if(isInitialized()){
            mPlayer.seekTo(position);
        }
    }

    /**
     * Resets the player instead of releasing it, and clears the listener so any later broadcast is
     * dropped.
     */
    public void destroy(){
        if(mPlayer != null){
            mPlayer.reset();
            unregisterSensor();
        }
        mPlayer = null;
        listener = null;
    }

    /* === Listeners ==*/

    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // With wired headphones the speakerphone is only switched off and the player is left as it
        // is.
        if (isHeadphonesPlugged()) {
            mAudioManager.setSpeakerphoneOn(false);
        } else {
            // A proximity reading below the sensor's maximum range counts as something near, such
            // as the phone at the ear. For example, with a 5 cm range a reading of 0 selects the
            // earpiece and 5 selects the speaker.
            if (event.values[0] < mSensor.getMaximumRange()) {
                playSoundThroughEarPiece();
            } else {
                playSoundThroughSpeaker();
            }
        }
    }

    /* === Audio and Sensor management === */

    private void configureAudioManager(){
    }

    /**
     * Rebuilds the player on the voice call stream in in-call mode so sound comes from the
     * earpiece. The position is captured only if the old player was playing; otherwise it stays 0
     * and the new player starts from the beginning.
     */
    private void playSoundThroughEarPiece() {
        int currentPosition = 0;
        if (mPlayer != null && mPlayer.isPlaying()) {
            currentPosition = mPlayer.getCurrentPosition();
            mPlayer.stop();
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }

        mPlayer = new MediaPlayer();
        mPlayer.reset();
        mPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        mAudioManager.setMode(AudioManager.MODE_IN_CALL);
        mAudioManager.setSpeakerphoneOn(false);

        // Start play
        try {
            mPlayer.setDataSource(path);
            mPlayer.prepare();
            // Seeking after the synchronous prepare resumes where the old player was.
            mPlayer.seekTo(currentPosition);
            mPlayer.start();

        } catch (IOException ex) {
            broadcastError(RayMediaPlayerError.PLAYBACK_UNKNOWN_ERROR);
        }
    }

    /**
     * Does the same as the earpiece path, but on the music stream with normal mode and the
     * speakerphone on.
     */
    private void playSoundThroughSpeaker() {
        int currentPosition = 0;
        if (mPlayer != null && mPlayer.isPlaying()) {
            currentPosition = mPlayer.getCurrentPosition();
            mPlayer.stop();
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }

        mPlayer = new MediaPlayer();
        mPlayer.reset();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        mAudioManager.setSpeakerphoneOn(true);

        // Start play
        try {
            mPlayer.setDataSource(path);
            mPlayer.prepare();
            mPlayer.seekTo(currentPosition);
            mPlayer.start();

        } catch (IOException ex) {
            broadcastError(RayMediaPlayerError.PLAYBACK_UNKNOWN_ERROR);
        }
    }

    // Sensor
    private void configureSensor(){
        // Lookup errors are reported to the listener instead of being thrown.
        try {
            mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

            mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        } catch (Exception ex){
            broadcastError(RayMediaPlayerError.PLAYBACK_UNKNOWN_ERROR);
        }
    }

    public void unregisterSensor(){
        mSensorManager.unregisterListener(this);
    }

    public void registerSensor(){
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_FASTEST);
    }

    private boolean isPlaying(){
        return (mPlayer != null && mPlayer.isPlaying());
    }

    /* === Helper methods ==*/

    private boolean isHeadphonesPlugged() {

        // getDevices exists only from API 23, so older versions fall back to isWiredHeadsetOn. On
        // both paths only wired headsets or headphones count.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioDeviceInfo[] audioDevices = mAudioManager.getDevices(AudioManager.GET_DEVICES_ALL);
            for (AudioDeviceInfo deviceInfo : audioDevices) {
                if (deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                    return true;
                }
            }
            return false;
        } else {
            return mAudioManager.isWiredHeadsetOn();
        }
    }

    public static class Configuration {

        private boolean gainFullFocus;
        private boolean activateSensor;

        public Configuration(boolean gainFullFocus, boolean activateSensor){
            this.gainFullFocus = gainFullFocus;
            this.activateSensor = activateSensor;
        }

        /**
         * Both flags default to false when their setter is not called.
         */
        public static class Builder{

            private boolean gainFullFocus;
            private boolean activateSensor;

            public Builder setGainFullFocus(boolean aGainFullFocus){
                gainFullFocus = aGainFullFocus;
                return this;
            }

            public Builder setActivateSensor(boolean aActivateSensor){
                activateSensor = aActivateSensor;
                return this;
            }

            public Configuration build(){
                return new Configuration(gainFullFocus, activateSensor);
            }
        }
    }

    /* === Player tracker ==*/

    Handler handler = new Handler();

    private void triggerProgressTracking() {
        handler.post(runnableDuration);
    }

    private Runnable runnableDuration = new Runnable() {
        @Override
        public void run() {
            // Reports position and duration, then reschedules itself 100 ms later only while
            // playing, so pause or stop ends the loop and the next play starts it again. For
            // example, 12.3 s into a 30 s file the listener receives 12300 and 30000.
            if (mPlayer != null) {
                int totalDurationMillIS = mPlayer.getDuration();
                int currentDurationMillis = mPlayer.getCurrentPosition();

                broadcastProgressChanged(currentDurationMillis, totalDurationMillIS);

                if (isPlaying()) {
                    handler.postDelayed(this, 100);
                }
            }
        }
    };

    /* === Broadcast ==*/

    private void broadcastError(RayMediaPlayerError aError){
        // Every broadcast is ignored once destroy has cleared the listener.
        if(listener != null){
            listener.onError(aError);
        }
    }

    private void broadcastProgressChanged(int currentPositionMillis, int totalDurationMillis){
        if(listener != null){
            listener.onPlayerProgressChange(currentPositionMillis, totalDurationMillis);
        }
    }

    private void broadcastSensorStateChange(boolean aListen){
      if(listener != null){
          listener.onSensorStateChange(aListen);
      }
    }

}
