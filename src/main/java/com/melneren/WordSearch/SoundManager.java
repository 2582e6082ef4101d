package com.melneren.WordSearch;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.SparseArray;

import java.util.Random;

/**
 * The SoundManager class is here to handles sounds. It supports playing of background music and
 * short playing of sound loops for key events.
 */
public class SoundManager {
	/**
	 * Sound keys start at 1 because init stores mSoundID[i] under key i + 1, so these constants
	 * must stay in the same order as mSoundID.
	 */
	public static final int PIXIE_DUST = 1;
	public static final int PLASTIC_PIPE = 2;
	public static final int DOINK = 3;
	public static final int VIDEO_RECORD = 4;
	public static final int BALLOON_POP = 5;

	private static SoundManager mSoundManagerInstance = null;
	private Context mContext;
	private AudioManager mAudioManager;
	final Random r = new Random();

	private MediaPlayer mMediaPlayer;
	private int[] mSoundID = { R.raw.pixie_dust, R.raw.plastic_pipe, R.raw.doink,
			R.raw.video_record, R.raw.balloon_pop };
	private int[] mBGMusicID = { R.raw.mz_311_1_format0, R.raw.mz_311_2_format0,
			R.raw.mz_311_3_format0, R.raw.mz_330_1_format0, R.raw.mz_330_2_format0,
			R.raw.mz_330_3_format0, R.raw.mz_331_1_format0, R.raw.mz_331_2_format0,
			R.raw.mz_331_3_format0, R.raw.mz_332_1_format0, R.raw.mz_332_2_format0,
			R.raw.mz_332_3_format0, R.raw.mz_333_1_format0, R.raw.mz_333_2_format0,
			R.raw.mz_333_3_format0, R.raw.mz_545_1_format0, R.raw.mz_545_2_format0,
			R.raw.mz_545_3_format0, R.raw.mz_570_1_format0, R.raw.mz_570_2_format0,
			R.raw.mz_570_3_format0 };
	private SoundPool mSoundPool;
	private SparseArray<Integer> mSoundPoolMap = new SparseArray<Integer>();
	private int mLoopedStreamID;
	private boolean mEnable;

	/**
	 * GetInstance is a singleton pattern that lazily initializes the SoundManager.
	 *
	 * @param context	   an instance of the Android Application's Context
	 * @return an instance of a SoundManager once initialized
	 */
	static SoundManager getInstance(Context context) {
		// The first caller's context is kept for the life of the instance; later contexts are
		// ignored.
		if (mSoundManagerInstance == null) {
			mSoundManagerInstance = new SoundManager();
			mSoundManagerInstance.init(context);
		}
		return mSoundManagerInstance;
	}

	/**
	 * Initializes the SoundManager upon its construction.
	 * 
	 * @param context	   an instance of the Android Application's Context
	 */
	public void init(Context context) {
		mContext = context;
		// The pool allows as many streams as there are effects, so every effect can sound at the
		// same time.
		mSoundPool = new SoundPool(mSoundID.length, AudioManager.STREAM_MUSIC, 0);
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

		int i = 0;
		for (i = 0; i < mSoundID.length; i++) {
			addSound(i + 1, mSoundID[i]);
		}

		mMediaPlayer = new MediaPlayer();
	}

	/**
	 * AddSound prepares a sound to be played by adding it to the SoundPool.
	 */
	public void addSound(int index, int SoundID) {
		mSoundPoolMap.put(index, mSoundPool.load(mContext, SoundID, 1));
	}

	/**
	 * PlaySound plays a sound just once.
	 *
	 * @param index	   the index of the record to play
	 */
	public void playSound(int index) {
		if (mEnable) {
			// Volume is the stream's share of its maximum, e.g. stream volume 9 of a maximum 15
			// gives 0.6; volume is already a float, so the division is not truncated.
			float volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			volume = volume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// index must be one of the constants 1 to 5; any other key gets null from the map,
			// which fails when unboxed.
			mSoundPool.play(mSoundPoolMap.get(index), volume, volume, 1, 0, 1f);
		}
	}

	/**
	 * PlayLoopedSound plays a sound in a continuous loop, never ending, until it is stopped.
	 *
	 * @param index	   the index of the record to play
	 */
	public void playLoopedSound(int index) {
		if (mEnable) {
			float volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			volume = volume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// A loop count of -1 repeats the sound until its stream is stopped.
			mLoopedStreamID = mSoundPool.play(mSoundPoolMap.get(index), volume, volume, 1, -1, 1f);
		}
	}

	/**
	 * PlayBGMusic plays a background music track.
	 */
	public void playBGMusic() {
		if (mEnable) {
			// Pick a random background track
		    int pos = r.nextInt(mBGMusicID.length);

		    // The old player is reset and released before it is replaced, so its native resources
		    // are freed first.
		    if (mMediaPlayer != null) {
		    	mMediaPlayer.reset();    	
		    	mMediaPlayer.release();
		    }
		    mMediaPlayer = MediaPlayer.create(mContext, mBGMusicID[pos]);

			// Logarithmic volume scaling at half of the maximum volume
			float maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int currVolume = (int) ((maxVolume/2f));

			// Example: a maximum of 15 gives currVolume 7, log(8)/log(15) ≈ 0.768, so the volume
			// passed is 0.232.
			float log1=(float)(Math.log(maxVolume-currVolume)/Math.log(maxVolume));
			mMediaPlayer.setVolume(1-log1,1-log1);
				
			// The listener is set on each new player so one track chains to the next.
			mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
			mMediaPlayer.start();		
		}	
	}

	/**
	 * StopBGMusic stops the background music track from playing.
	 */
	public void stopBGMusic() {
		if (mMediaPlayer != null) {
			// A stopped player is not restarted here; playBGMusic releases it and creates a new
			// one.
			mMediaPlayer.stop();
		}
	}

	/**
	 * SetEnableSound either allows or prevents the SoundManager from being able to play any sound.
	 *
	 * @param enable	   a boolean describing if sound should be enabled
	 */
	public void setEnableSound(boolean enable) {
		// Acting only on a change keeps a repeated enable from restarting the music.
		if (mEnable != enable) {
			mEnable = enable;
			if (enable) {
				playBGMusic(); // turned on sound, so let's play background music
			} else {
				stopBGMusic(); // toggled off sound, so let's stop playing background music
				mSoundPool.stop(mLoopedStreamID); // and the looped sound
			}
		}
	}

	private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			// When a track finishes, continue with another random track
			mMediaPlayer.reset();    	
			mMediaPlayer.release();

		    int pos = r.nextInt(mBGMusicID.length);
			mMediaPlayer = MediaPlayer.create(mContext, mBGMusicID[pos]);

			// Logarithmic volume scaling at half of the maximum volume
			float maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int currVolume = (int) ((maxVolume/2f));

			float log1=(float)(Math.log(maxVolume-currVolume)/Math.log(maxVolume));
			mMediaPlayer.setVolume(1-log1,1-log1);
				
			mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
			mMediaPlayer.start();
		}
	};
}
