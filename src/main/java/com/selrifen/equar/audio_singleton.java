/*
 * Holds one eagerly created instance that loads an audio clip from an asset descriptor into its
 * own MediaPlayer. set_load_name builds a new player, sets the source, prepares it synchronously
 * and records the duration in milliseconds; onDestroy releases it.
 */
package com.selrifen.equar;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.Log;

import java.io.IOException;

public class audio_singleton {
	private audio_singleton() {
		}
	MediaPlayer mPlayer;
	boolean clipStarted;
	AudioManager  mAudioManager;
	String ext=Environment.getExternalStorageState();
	String sdPath;
	String audio_name;
	int mIdx;
	int duration;
	
	/**
	 * Created at class load, so getInstance never returns null.
	 */
	private static audio_singleton audiosingleton = new audio_singleton();
	
	public static audio_singleton getInstance(){
		return audiosingleton;
	}
	
	

	 MediaPlayer.OnErrorListener mOnError = new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				return false;
			}

		};
   
   MediaPlayer.OnSeekCompleteListener mOnSeekComplete = new MediaPlayer.OnSeekCompleteListener() {
		public void onSeekComplete(MediaPlayer mp) {
			if (wasPlaying && !tracking) {
				mPlayer.start();
			}
		}
	};
	boolean wasPlaying = false;
	boolean tracking = false;
	
	boolean Prepare() {
		boolean ret = false;
		try {
			mPlayer.prepare();
			ret = true;
		} catch (IllegalStateException e) {
		} catch (IOException e) {
		}
		return ret;
	}
	

	
	 /**
	  * An IOException from setDataSource is only logged. The player then stays idle, Prepare
	  * fails, and the method returns false.
	  */
	 boolean set_load_name(AssetFileDescriptor afd) {
		 
		 mPlayer = new MediaPlayer();
		 		 
			boolean ret = true;	
			try {
			      mPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
			    } catch(IOException e) {
			      Log.e("IOException","audio_singleton");
			    }
			if (!Prepare()) {
				ret = false;
			} else {
				mPlayer.setOnSeekCompleteListener(mOnSeekComplete);
				duration = mPlayer.getDuration();
			}
			
			return ret;
		}
	 
	 public void onDestroy() {
			if (mPlayer != null) {
				mPlayer.release();
				mPlayer = null;
			}
			
		}
}
