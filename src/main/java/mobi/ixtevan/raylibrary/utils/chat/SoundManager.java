package mobi.ixtevan.raylibrary.utils.chat;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseArray;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.utils.S;

/**
 * Process-wide singleton holding a SoundPool on the notification stream, preloaded with the send
 * and receive sounds.
 */
public class SoundManager
{

	public static boolean isSoundTurnedOff = false;

	private static SoundManager mSoundManager;

	private SoundPool mSoundPool;
	private AudioManager mAudioManager;
	private Context mContext;

	private SparseArray<Integer> mSoundPoolMap;

	public static int SOUNDPOOLSND_SEND = 0;

	public static int SOUNDPOOLSND_RECEIVE = 1;

	public static final int maxSounds = 4;

	/**
	 * The context passed by the first caller is kept for the life of the instance.
	 */
	public static SoundManager getInstance(Context context)
	{
		if (mSoundManager == null)
		{
			mSoundManager = new SoundManager(context);
		}
		return mSoundManager;
	}

	@SuppressWarnings("deprecation")
	public SoundManager(Context context)
	{

		// Set up context
		mContext = context;
		
		// The mute flag is read only here. A preference change applies after clear() and a new
		// getInstance, or by assigning the public field.
		isSoundTurnedOff = !S.prefs.isInAppSound(mContext);
		

		// Initializing audio manager for
		// getting current volume
		mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);

		// Initializing SoundPool for
		// playing our sounds.
		// Parameters here are :-
		// 1. Max no of streams to be handled by SoundPool
		// 2. Stream Type, here the notification stream
		// 3. Sound quality by default 0.
		mSoundPool = new SoundPool(maxSounds, AudioManager.STREAM_NOTIFICATION, 0);

		// Creating a sparse array for storing streamid's.
		// Here we will initialize the sounds one by one
		mSoundPoolMap = new SparseArray<Integer>();
		// In this method, parameters are :-
		// 1. Current context
		// 2. Resource id of the sound to be loaded
		// 3. Priority which is by default 1
		mSoundPoolMap.put(SOUNDPOOLSND_SEND, mSoundPool.load(mContext,
                R.raw.send, 1));
		// load returns at once. A sample becomes playable only after SoundPool finishes loading
		// it.
		mSoundPoolMap.put(SOUNDPOOLSND_RECEIVE, mSoundPool.load(mContext,
                R.raw.receive, 1));
	}

	/*
	 * Below method is used to play the sounds loaded into SoundPool The
	 * parameters of SoundPool.play(...) method are : 1-> Loaded sound's
	 * stream-id 2-> Volume from left speaker 3-> Volume from right speaker 4->
	 * Denotes the stream's priority 5-> Number indicating loop where 0 -> no
	 * loop,-1 -> Loop forever 6-> Playback rate
	 */
	public void playSound(int sound)
	{
		if (isSoundTurnedOff)
			return;
		
		/* Updating the current volume */
		// Getting the user sound settings
		float cuttentVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		

		// sound must be SOUNDPOOLSND_SEND or SOUNDPOOLSND_RECEIVE. Any other key makes get return
		// null, and unboxing it throws NullPointerException.
		mSoundPool.play(mSoundPoolMap.get(sound), cuttentVolume, cuttentVolume,
				1, 0, 1f);
		
	}

	/**
	 * Drops the singleton so the next getInstance builds a fresh pool and rereads the sound
	 * preference.
	 */
	public static void clear()
	{     
		if (mSoundManager != null)
		{    
            mSoundManager.mSoundPool = null;
			mSoundManager.mAudioManager = null;
			mSoundManager.mSoundPoolMap = null;
		}
		mSoundManager = null;
	}
}
