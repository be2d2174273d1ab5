/*
 * Drives a popup audio bar for a scene's audio clips: choice gets the clip list from DataManager
 * and either plays a single clip at once or shows a selection dialog, and start_new loads the
 * chosen asset into the shared audio_singleton player, shows the bar and starts playback. Player
 * state lives in the singleton, so get_currently_playing can rebuild the bar around a clip that is
 * still marked as started. A self-rescheduling handler refreshes progress, and the completion
 * listener decides whether to rewind, reselect or turn off. set_maxcurrent needs setAudioManager
 * to have run first.
 */
package com.selrifen.equar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrifen.androidar.viewcomponents.slideBar.VerticalSeekBar;

import java.io.IOException;
import java.util.List;

/**
 * Audio Manager Class
 *
 */
public class Audio {
	PopupWindow audio_win;
	PopupWindow volume_win;
	PopupWindow popup;
	Context	mcontext;
	ImageView play_audio;
	ImageView volume_audio;
	ImageView closing_audio;
	VerticalSeekBar volume_bar;
	SeekBar	progressBar;
	TextView audio_duration;
	int			mwidth;
	int			mheight;
	int			maxVolume;
	int			curVolume;
	View	 	mView;
	View		audio_view;
	View		volume_view;
	
	private DataManager mDataManager;
	
	private String mSelectedAudioFile;
	private List<String> tmpAudioClips_;
	private int mSceneId;
	
	boolean audio_playing = false;
	/**
	 * Set to true only in start_new; it marks that this object loaded the clip, which decides on
	 * completion whether to rewind or turn off, and whether turnOff shows the menu popup again.
	 */
	boolean controlbymyself = false;
	boolean showing_volume = false;
	
	audio_singleton audio_object;
	
	/**
	 * Reschedules itself every 200 ms for as long as the singleton's player is non-null, so the
	 * chain ends once mPlayer is null. The bar and label only change while the clip is playing, so
	 * a pause freezes them at the last position.
	 */
	Handler mProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(audio_object.mPlayer != null) {
				if(audio_object.mPlayer.isPlaying() == true) {
					progressBar.setProgress(audio_object.mPlayer.getCurrentPosition());
					audio_duration.setText(getTimeString(audio_object.mPlayer.getCurrentPosition())+ " / "+ getTimeString(audio_object.mPlayer.getDuration()));
				}
				mProgressHandler.sendEmptyMessageDelayed(0, 200);
			}
		}
	};
	
	/**
	 * Only fetches the singleton; every view field and the context stay null.
	 */
	public Audio() {
		audio_object = audio_singleton.getInstance();
	}
	
	public Audio(Context context, int width, int height, PopupWindow menu, View view) {
		mcontext 		= context;
		mwidth			= width;
		mheight			= height;
		popup			= menu;
		mView			= view;
		audio_object	= audio_singleton.getInstance();
				
		audio_view = View.inflate(mcontext, R.layout.z_audio, null); 
		audio_view.setBackgroundColor(0xff111111);
		// The bar is width-100 wide and 60 high; the empty BitmapDrawable set below gives the
		// popup a background.
		audio_win = new PopupWindow(audio_view,width-100,60,true);
		audio_win.setTouchable(true);
		audio_win.setOutsideTouchable(false);
		audio_win.setFocusable(false);
		audio_win.setBackgroundDrawable(new BitmapDrawable());
		
		play_audio 		= (ImageView) audio_view.findViewById(R.id.play);
		volume_audio	= (ImageView) audio_view.findViewById(R.id.volume);
		progressBar		= (SeekBar) audio_view.findViewById(R.id.progress_bar);
		audio_duration	= (TextView) audio_view.findViewById(R.id.duration);
		closing_audio	= (ImageView) audio_view.findViewById(R.id.closing_audio);
		
		
		/* Additional window to show up when volume button was pressed. */
		volume_view = View.inflate(mcontext, R.layout.z_volume, null);
		volume_view.setBackgroundColor(0x00111111);
		volume_win = new PopupWindow(volume_view,30,150,true);
		volume_bar = (VerticalSeekBar) volume_view.findViewById(R.id.volume_bar);
		volume_win.setTouchable(true);
		volume_win.setOutsideTouchable(true);
		volume_win.setFocusable(false);
		volume_win.setBackgroundDrawable(new BitmapDrawable()); 
		volume_bar.setThumb(null);
		// The volume bar starts hidden with no thumb; the volume button toggles its visibility.
		volume_bar.setVisibility(View.GONE);	
		
		mDataManager = DataManager.getInstance();
		
		play_audio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starting also sets clipStarted so turnOff knows there is a clip to stop; pausing
				// leaves it set.
				if(audio_playing == false) {
					audio_object.mPlayer.start();
					audio_object.clipStarted = true;
					audio_playing = true;
					play_audio.setImageResource(R.drawable.z_pause);
				}
				else if(audio_playing == true){
					audio_object.mPlayer.pause();
					audio_playing = false;
					play_audio.setImageResource(R.drawable.z_play);
				}
			}
		});
		
		volume_audio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(showing_volume == false) {
					// Placed at the play button's right edge plus 50 and mheight-215; a second
					// press only hides the bar, and the window itself stays until turnOff
					// dismisses it.
					volume_win.showAtLocation(mView, Gravity.NO_GRAVITY,play_audio.getRight()+50, mheight-215);
					volume_bar.setVisibility(View.VISIBLE);
					showing_volume = true;
				}
				else if(showing_volume == true){
					volume_bar.setVisibility(View.GONE);
					showing_volume = false;
				}			
			}
		});
		
		closing_audio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				turnOff();
			}
		});
	}

	public void setAudioManager(AudioManager audiomanager) {
		audio_object.mAudioManager	= audiomanager;
	}
	
	/**
	 * num_audio is the clip count for the scene. When a clip this object loaded finishes, the
	 * player is prepared again; with fewer than 2 clips the bar rewinds to its play state at 0,
	 * otherwise the selection dialog for mSceneId opens again without autoplay. A clip not loaded
	 * here shuts everything down.
	 */
	public void setcompletedevent(final int num_audio) {
		audio_object.mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if(controlbymyself == true) {
					audio_object.Prepare();
					if(num_audio < 2) {
						play_audio.setImageResource(R.drawable.z_play);
						audio_playing 	= false;
						progressBar.setProgress(0);
					}
					else { // if there are multiple audio files, the selection dialog is shown again.
						choice(mSceneId, false);
					}
				}
				else {
					turnOff();
				}
			}
		});
	}
	
	/**
	 * The player is only stopped when the singleton says a clip was started, but it is always
	 * destroyed. The menu popup only comes back if this object started the clip.
	 */
	public void turnOff() {
		if(audio_object.clipStarted == true) {
			audio_object.mPlayer.stop();
			audio_object.clipStarted = false;
		}
		audio_object.onDestroy();
		
		if(controlbymyself == true && popup != null){
			popup.showAtLocation(mView, Gravity.NO_GRAVITY, 50, mheight-120);
		}
		if(audio_win != null) {
			volume_bar.setVisibility(View.GONE);
			volume_win.dismiss();
			audio_win.dismiss();
		}
	}
	/**
	 * When a clip is marked as started, the bar is rebuilt from singleton state: the icon follows
	 * isPlaying, the progress range comes from the singleton's duration, the first progress tick
	 * follows after 20 ms, and a count of 1 makes completion rewind instead of reselect. Otherwise
	 * the bar is hidden only when this object never loaded a clip.
	 */
	public void get_currently_playing() {
		if(audio_object.clipStarted == true) {
			setViewVisibility(true);
			audio_playing = audio_object.mPlayer.isPlaying();
			play_audio.setImageResource(audio_playing ? R.drawable.z_pause : R.drawable.z_play);
			progressBar.setMax(audio_object.duration);
			progressBar.setOnSeekBarChangeListener(mOnSeek);
			mProgressHandler.sendEmptyMessageDelayed(0,20);
			setcompletedevent(1);
			audio_duration.setText(getTimeString(audio_object.mPlayer.getCurrentPosition())+ " / "+ getTimeString(audio_object.mPlayer.getDuration()));
			audio_win.showAtLocation(mView, Gravity.NO_GRAVITY, 50, mheight-60);
		}
		else if(audio_object.clipStarted == false && controlbymyself == false){
			audio_win.dismiss();
		}
	}	
	
	/**
	 * openFd runs first, so if the asset cannot be opened nothing has changed yet and the error is
	 * only logged. The old player is destroyed before the new descriptor is loaded, and the
	 * descriptor is closed right after loading.
	 */
	private void start_new(String selected_audio, int num_audio) {
		try {
			AssetFileDescriptor afd	= mcontext.getAssets().openFd(selected_audio);
			setViewVisibility(true);
			controlbymyself = true;
			audio_object.onDestroy();
			audio_object.set_load_name(afd);
			afd.close();
			play_audio.setImageResource(R.drawable.z_play);
			audio_playing = false;
			// The range is the duration in milliseconds, so progress values and seekTo positions
			// share one unit.
			progressBar.setMax(audio_object.mPlayer.getDuration());
			progressBar.setProgress(0);
			progressBar.setOnSeekBarChangeListener(mOnSeek);
			mProgressHandler.sendEmptyMessageDelayed(0, 20);
			audio_duration.setText("00:00" + " / "+ getTimeString(audio_object.mPlayer.getDuration()));
			audio_win.showAtLocation(mView, Gravity.NO_GRAVITY, 50, mheight-60);
			setcompletedevent(num_audio);
			audio_object.mPlayer.start();
			audio_object.clipStarted = true;
			audio_playing = true;
			play_audio.setImageResource(R.drawable.z_pause);
		} catch (IOException e) {
			Log.e("IOException", "audio is not loading" ,e);
		}
	}
	
	/**
	 * Reads the music stream's range and current level into the volume bar; every change writes
	 * the level back with flags 0. It needs setAudioManager to have been called.
	 */
	public void set_maxcurrent()
	{
		maxVolume = audio_object.mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		curVolume = audio_object.mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		volume_bar.setMax(maxVolume);
		volume_bar.setProgress(curVolume);
		volume_bar.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(VerticalSeekBar sb, int progress,	boolean fromUser) {
				audio_object.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			}
			@Override
			public void onStartTrackingTouch(VerticalSeekBar sb) {}
			@Override
			public void onStopTrackingTouch(VerticalSeekBar sb) {}
		});
	}
		
	private String[] items;
	private String[] mFileNameArray;
	
	/**
	 * Exactly one clip on a first call plays at once; every other case shows a dialog listing the
	 * names StringHelper derives from the paths. No entry is preselected (-1); picking entry which
	 * plays items[which] and Cancel calls turnOff.
	 */
	public void choice(int sceneId, boolean first_playing) {
		
		mSceneId = sceneId;
		tmpAudioClips_ = mDataManager.getSceneAudioClipList(sceneId);
		
		if(tmpAudioClips_.size() == 1 && first_playing) {
			start_new(tmpAudioClips_.get(0), tmpAudioClips_.size());
		}
		else {
			items = tmpAudioClips_.toArray(new String[tmpAudioClips_.size()]);
			mFileNameArray = StringHelper.getFileNameArray(items);
			// Default choice before the user picks; the click handler overwrites it.
			mSelectedAudioFile = items[0];
			
			new AlertDialog.Builder(mcontext).setTitle("Select Audio").setIcon(R.drawable.icon) 
				.setSingleChoiceItems(mFileNameArray, -1, new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int which) { 
						mSelectedAudioFile = items[which];
						dialog.dismiss(); 
						start_new(mSelectedAudioFile, tmpAudioClips_.size());
					} 
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int whichButton) {
						turnOff();
					} 
				}).show();
		}
	}		
	/**
	 * Hours are dropped: 3,725,000 ms leaves 125,000 after the hour modulo, giving 2 minutes and 5
	 * seconds, so "02:05".
	 */
	private String getTimeString(int millis) {
		StringBuffer buf = new StringBuffer();

		int minutes = millis % (1000 * 60 * 60) / (1000 * 60);
		int seconds = millis % (1000 * 60 * 60) % (1000 * 60) / 1000;

		buf.append(String.format("%02d", minutes)).append(":").append(String.format("%02d", seconds));

		return buf.toString();
	}
	
	protected void dismiss() {
		audio_win.dismiss();
	}
	
	/**
	 * Only user drags seek, so the handler's own setProgress calls are ignored here. Touching the
	 * bar pauses a playing clip and records that in wasPlaying, and release resumes only in that
	 * case.
	 */
	SeekBar.OnSeekBarChangeListener mOnSeek = new SeekBar.OnSeekBarChangeListener(){
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if(fromUser) {
				audio_object.mPlayer.seekTo(progress);
			}
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			audio_object.tracking = true;
			audio_object.wasPlaying = audio_object.mPlayer.isPlaying();
			if(audio_object.wasPlaying == true)
				audio_object.mPlayer.pause();
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			audio_object.tracking = false;
			if(audio_object.wasPlaying == true)
				audio_object.mPlayer.start();
		}
	};
	
	/**
	 * True shows the bar's content view and false removes it from layout with GONE.
	 */
	protected void setViewVisibility(boolean visibility) {
        if(visibility) {
                audio_view.setVisibility(View.VISIBLE);
        } else {
                audio_view.setVisibility(View.GONE);
        }
	}
}
