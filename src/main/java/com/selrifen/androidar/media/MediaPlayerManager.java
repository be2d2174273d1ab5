/*
 * Wraps one MediaPlayer that plays video into a VideoView inflated from a layout, or plays audio
 * alone, and sets the left and right volumes of a playing sound from the angle between the device
 * heading and a selected point of interest. Video starts only after both onPrepared and a valid
 * onVideoSizeChanged have run, in either order. Before each new play call, doCleanUp resets that
 * handshake and releaseMediaPlayer frees the previous player. updateCompass does nothing unless a
 * player exists and is playing, so it can be called on every orientation update.
 */
package com.selrifen.androidar.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.selrifen.androidar.components.R;
import com.selrifen.androidar.data.PointsOfInterest;

public class MediaPlayerManager
						implements  MediaPlayer.OnBufferingUpdateListener,
									MediaPlayer.OnCompletionListener,
									MediaPlayer.OnPreparedListener, 
									MediaPlayer.OnVideoSizeChangedListener, 
									SurfaceHolder.Callback
{

	Context _context;
	/**
	 * Null until playVideo or playAudio creates a player, and null again after releaseMediaPlayer;
	 * the pause methods assume a play call came first.
	 */
	private MediaPlayer mMediaPlayer;
	/**
	 * Together with mIsVideoReadyToBePlayed, this flag gates startVideoPlayback: whichever of the
	 * two callbacks arrives second starts the video.
	 */
	private boolean mIsVideoSizeKnown = false;
	private boolean mIsVideoReadyToBePlayed = false;

	private int mVideoWidth;
	private int mVideoHeight;
	
	public VideoView mediaPlayerView;
	private SurfaceHolder holder;
	
	private static final String TAG = "MediaPlayerDemo";
	
	public boolean isSurfaceCreated = false;
	
	
	/*
	 * Compass player
	 */

	private int deltaAngle=0;
	
	
	
	MediaController ctlr;
	public View view;
	
	
	
		
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			
		}

		@Override
		public void onPrepared(MediaPlayer mediaplayer) {
			Log.d(TAG, "onPrepared called");
			mIsVideoReadyToBePlayed = true;
			if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
				    startVideoPlayback();
				}	
		}

		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			Log.v(TAG, "onVideoSizeChanged called");
			// A zero dimension leaves mIsVideoSizeKnown false, so playback keeps waiting for a
			// later valid size report.
			if (width == 0 || height == 0) {
				Log.e(TAG, "invalid video width(" + width + ") or height(" + height + ")");
				return;
			}
			mIsVideoSizeKnown = true;
			mVideoWidth = width;
			mVideoHeight = height;
			
			if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			    startVideoPlayback();
			}	
		}
		
		public MediaPlayerManager(Context context)
		{
			_context = context;
			
			LayoutInflater factory = LayoutInflater.from(context);

	        // The inflated layout is kept in the public view field; the VideoView's surface holder
	        // is what receives the video frames.
	        this.view = factory.inflate(R.layout.mediaplayer_2, null);
			
			mediaPlayerView = (VideoView) view.findViewById(R.id.VideoView01) ;
			holder = mediaPlayerView.getHolder();
			holder.addCallback(this);
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		
		
		public void playVideo(String path)
		{
			// Resetting the flags before releasing means callbacks for the new player never see
			// the state left by the old one, and only one MediaPlayer is held at a time.
			doCleanUp();
			releaseMediaPlayer();
		    try {
		        mMediaPlayer = new MediaPlayer();

		        mMediaPlayer.setDataSource(path);
		        // Binds the output to the VideoView surface; the player starts only later, through
		        // startVideoPlayback.
		        mMediaPlayer.setDisplay(holder);
		        mMediaPlayer.prepare();
		        mMediaPlayer.setOnBufferingUpdateListener(this);
		        mMediaPlayer.setOnCompletionListener(this);
		        mMediaPlayer.setOnPreparedListener(this);
		        mMediaPlayer.setOnVideoSizeChangedListener(this);
		        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		    } catch (Exception e) {
		        // A failure is only logged, and mMediaPlayer may keep an unprepared player, which
		        // releaseMediaPlayer frees on the next play call.
		        Log.e(TAG, "error: " + e.getMessage(), e);
		    }
		}
		public void playAudio(String path)
		{
			doCleanUp();
			releaseMediaPlayer();
		    try {
		        mMediaPlayer = new MediaPlayer();
		        mMediaPlayer.setDataSource(path);
		        // Audio needs no size handshake, so it starts right after the blocking prepare.
		        mMediaPlayer.prepare();
		        mMediaPlayer.start();
		    } catch (Exception e) {
		        Log.e(TAG, "error: " + e.getMessage(), e);
		    }
		}

		@Override
		public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j,
				int k) {
			
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.d(TAG, "surfaceCreated called");
			isSurfaceCreated = true;
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder surfaceholder) {
			
		}
		
		public void doCleanUp() {
			// 100 by 100 stays the surface size until onVideoSizeChanged reports real dimensions.
			mVideoWidth = 100;
			mVideoHeight = 100;
			mIsVideoReadyToBePlayed = false;
			mIsVideoSizeKnown = false;
		}
		
		public void releaseMediaPlayer() {
			if (mMediaPlayer != null) {
			    mMediaPlayer.release();
			    mMediaPlayer = null;
			}
		}
		
		public void startVideoPlayback() {
			Log.v(TAG, "startVideoPlayback");
			// Sizes the surface to the video before starting, so frames are not scaled to the old
			// size.
			holder.setFixedSize(mVideoWidth, mVideoHeight);
			mMediaPlayer.start();
		}
		public void pauseVideo()
		{
			mMediaPlayer.pause();
			
		}
		public void pauseAudio()
		{
			mMediaPlayer.pause();
			
		}
		
		/*
		 * COMPASS PLAYER
		 */
		
		public void updateCompass(float[] orientation, PointsOfInterest poi)
		{
				
			if( mMediaPlayer != null && poi != null )
			{
		      if (mMediaPlayer.isPlaying())
		      {
		    	  
		    		// The angle is truncated to whole degrees, positive when the object is to the
		    		// right (GetAnglebetweenObjectAndCompass is positive to the left). Within ±90
		    		// degrees the channels shift linearly and always sum to 1: 45 gives left 0.25
		    		// and right 0.75, -45 gives left 0.75 and right 0.25, and 0 gives 0.5 each. At
		    		// 90 degrees or beyond, only one channel plays.
		    		this.deltaAngle = -(int) poi.getSceneSelected().GetAnglebetweenObjectAndCompass( orientation[0], poi.getSceneSelected().getAngle() );
					if(deltaAngle>0){
						// The largest value here is 89, which gives pan 0.494, so left is about
						// 0.006 and right about 0.994.
						if(deltaAngle< 90){
							// Left volume = 0.5 - (value/180) 
							float pan = (float)deltaAngle/(float)180; 
							float leftVolume = (float) 0.5 - pan ;
							float rightVolume = (float)0.5 + pan;
							mMediaPlayer.setVolume(leftVolume, rightVolume);
						}
						else if(deltaAngle>=90){
							float leftVolume = 0;
							float rightVolume = 1;
							mMediaPlayer.setVolume(leftVolume, rightVolume);
						}
					}
					else if
					(deltaAngle>-90){
						// Zero also lands here, giving 0.5 on each side; -30 gives pan -0.167,
						// left 0.667 and right 0.333.
						float pan = (float)deltaAngle/(float)180; 
						float leftVolume = (float) 0.5 - pan ;
						float rightVolume = (float) 0.5 + pan;
						mMediaPlayer.setVolume(leftVolume, rightVolume);
					}
					else if(deltaAngle<=-90){
						float leftVolume = 1;
						float rightVolume = 0;
						mMediaPlayer.setVolume(leftVolume, rightVolume);
					}
		      }
			}

		}
}
