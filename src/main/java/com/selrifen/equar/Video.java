/*
 * Plays a scene's video clips full-height on a SurfaceView, with play/pause, a seek bar, an
 * elapsed/total time label and a popup vertical volume slider. onCreate reads the scene id from
 * the intent and wires up the views, but playback starts only in surfaceCreated. There the clip
 * list comes from DataManager, and either a lone clip plays or a single-choice dialog is shown.
 * Loading goes through initializePlayer or loadFile into playVideo, which prepares the shared
 * mPlayer, attaches listeners and starts a 200 ms progress loop in mProgressHandler. mPlayer is
 * released and set to null on close, pause and destroy, which also ends that loop.
 */
package com.selrifen.equar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selrifen.androidar.viewcomponents.slideBar.VerticalSeekBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Video extends Activity implements SurfaceHolder.Callback {
	private static final String TAG = "Video";
	private static final int DIALOG_VIDEO_LIST = 1;
	
	public static final String INTENT_EXTRA_ID_KEY = "sceneId";	
	
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private MediaPlayer mPlayer;
	private int mHeight;
	private int mWidth;
	private SeekBar mSeekBar;
	private TextView mTxtDuration;
	private ImageButton mPlayBtn;
	private ImageView mImgChoice;
	private String mSelectedVideoFile;
	private String[] mVideoStringArray;
	private String[] mFileNameArray;
	private LinearLayout mButtomPanel;
	
	private DataManager mDataManager;
	private int sceneId;
	private Audio audio;
	private enum FileLocationType {	
		Asset,	
		SD	
	}	
	
	/**
	 * Fixed at Asset, so clip names are asset paths opened through getAssets(). The SD branches
	 * would instead read files from the external storage directory.
	 */
	private final static FileLocationType mFileLocation = FileLocationType.Asset;
	
	/**
	 * Flips on each click of the volume icon. When it is false, the popup is shown and the slider
	 * made visible; when it is true, only the slider is hidden.
	 */
	private boolean showing_volume = false;	  
    private PopupWindow volume_win ;  
    private ImageView volume;
    private AudioManager mAudioManager;
    private VerticalSeekBar mSeekBarVolume;
    private View volume_view;  
	
	
	/**
	 * Polls mPlayer every 200 ms. While the clip plays, it copies the position in milliseconds
	 * into the seek bar and the label. It reschedules itself as long as mPlayer is non-null, so
	 * releasing and nulling the player ends the loop.
	 */
	Handler mProgressHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (mPlayer != null) {
				if (mPlayer.isPlaying()) {
					mSeekBar.setProgress(mPlayer.getCurrentPosition());
					mTxtDuration.setText(getTimeString(mPlayer
							.getCurrentPosition())
							+ " / "
							+ getTimeString(mPlayer.getDuration()));
				}
				mProgressHandler.sendEmptyMessageDelayed(0, 200);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Read before the layout is set; getSceneVideoClipList later passes it to DataManager, as
		// -1 when the intent carries none.
		sceneId = getSceneId();
		
		setContentView(R.layout.z_video);		
		
		initializeMembers();
		initializeVolume();
		initializeChoice();
		
		// Audio Class
		audio = new Audio();
	}
	/**
	 * Releases the player before finishing. The dialog's Cancel button also calls this with a null
	 * view; v is not read.
	 */
	public void mOnClick_close(View v) {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		
		finish();
	}
	public void mOnClick_play(View v) {
		togglePlay();
	}

	/**
	 * Requires a prepared, non-null mPlayer. play and pause switch the button icon to match the
	 * new state.
	 */
	private void togglePlay() {
		if (!mPlayer.isPlaying()) {
			play();
		} else {
			pause();
		}
	}

	private void pause() {
		mPlayer.pause();
		mPlayBtn.setImageResource(R.drawable.z_play);
	}

	private void play() {
		mPlayer.start();
		mPlayBtn.setImageResource(R.drawable.z_pause);
	}
	
	private void initializeMembers() {

		mDataManager = DataManager.getInstance();
		mButtomPanel = (LinearLayout) findViewById(R.id.bottom_panel);
		
		mSurfaceView = (SurfaceView) findViewById(R.id.surface);
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		// Push-buffer type lets MediaPlayer render into this surface on older Android versions.
		// The callback registered above triggers surfaceCreated, which starts clip selection.
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mPlayBtn = (ImageButton) findViewById(R.id.play);
		mSeekBar = (SeekBar) findViewById(R.id.progressBar);
		mTxtDuration = (TextView) findViewById(R.id.duration);
		
		// Full display size in pixels. mHeight becomes the video height in maintainAspectRatio and
		// also positions the volume popup.
		DisplayMetrics display = getDisplayMetrics();		
		mHeight = display.heightPixels;
		mWidth = display.widthPixels;

	}
	
	private void initializeChoice() {

		mImgChoice = (ImageView) findViewById(R.id.choice);
		
	}
	
    private void initializeVolume() {
    	
    	mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);  
		volume_view =View.inflate(this, R.layout.z_volume, null);  
		volume_view.setBackgroundColor(0x88111111);//set background color of volume_win
		
	    // Popup window of 30 by 150 pixels holding the inflated volume layout.
	    volume_win = new PopupWindow(volume_view, 30, 150, true);  
	    volume_win.setTouchable(true); 
	    volume_win.setOutsideTouchable(true);  
	    volume_win.setFocusable(false);  
	    // Setting a background drawable is what lets outside touches dismiss a PopupWindow on
	    // older Android versions.
	    volume_win.setBackgroundDrawable(new BitmapDrawable()); 
	    
        volume = (ImageView) findViewById(R.id.volume);
        
        volume.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	
                if (!showing_volume) {  
                	// Placed 10 px right of the play button and 215 px above the bottom of the
                	// screen, e.g. at y = 585 on an 800 px tall display.
                	volume_win.showAtLocation(mSurfaceView, Gravity.NO_GRAVITY, mPlayBtn.getRight()+10, mHeight-215);  
                    mSeekBarVolume.setVisibility(View.VISIBLE);
                    showing_volume = true;
                } else if (showing_volume) {
                    	 mSeekBarVolume.setVisibility(View.GONE);
                         showing_volume = false;
                }
            } 

        }); 
        
        
        // The slider range is the music stream's own 0..max steps, so progress maps directly to a
        // volume index with no scaling.
        int maxV = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int curV = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mSeekBarVolume = (VerticalSeekBar) volume_view.findViewById(R.id.volume_bar);
        mSeekBarVolume.setThumb(null);
        mSeekBarVolume.setVisibility(View.GONE);
        mSeekBarVolume.setMax(maxV);
        mSeekBarVolume.setProgress(curV);
        
        mSeekBarVolume.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {  
            @Override  
            public void onStopTrackingTouch(VerticalSeekBar seekBar) {  
            }  
            
            @Override  
            public void onStartTrackingTouch(VerticalSeekBar seekBar) {  
            }  
            
            @Override  
            public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {  
            	// Flag 0 changes the volume without showing the system volume UI or playing a
            	// sound.
            	mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);  
            }  
        });
        
    }
    
	private DisplayMetrics getDisplayMetrics() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		return displaymetrics;
	}
	
	/**
	 * this method will return scene id passed as an intent extra. if none
	 * exist, -1 will be returned instead
	 * 
	 * @return scene id passed as intent extra. -1 means none.
	 */
	private int getSceneId() {
		int sceneId = -1;
		
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey(INTENT_EXTRA_ID_KEY)) {
			sceneId = extras.getInt(INTENT_EXTRA_ID_KEY);
		}
		
		return sceneId;
	}
	
	/**
	 * Returns null only through the default branch. With the SD type the names are fixed, e.g. a
	 * count of 3 yields sample.3gp, equar_test_video1.m4v and equar_test_video2.m4v. Counts above
	 * 4 still give four names.
	 */
	private List<String> getSceneVideoClipList() {
		List<String> sceneVideoClipList = null;
		
		switch (mFileLocation) {
			case Asset:
				sceneVideoClipList = mDataManager.getSceneVideoClipList(sceneId);
				break;
			case SD:				
				sceneVideoClipList = new ArrayList<String>();
				sceneVideoClipList.add("sample.3gp");
				int videoClipCount = mDataManager.getSceneVideoClipCount(sceneId);
				if (videoClipCount > 1) {
					sceneVideoClipList.add("equar_test_video1.m4v");
				}
				if (videoClipCount > 2) {
					sceneVideoClipList.add("equar_test_video2.m4v");
				}			
				if (videoClipCount > 3) {
					sceneVideoClipList.add("equar_test_video3.m4v");
				}
				break;
			default:
				Log.e(TAG, "invalid file location type:" + mFileLocation.toString());
		}
		
		return sceneVideoClipList;
	}
	
	private void playSelectedVideo(String clipFileName) {
		switch (mFileLocation) {		
			case Asset:
				playSelectedAssetVideo(clipFileName);
				break;
			case SD:
				playSelectedSDVideo(clipFileName);
				break;
			default:
				Log.e(TAG, "invalid file location type:" + mFileLocation.toString());
		}		
	}

	
	/**
	 * The Activity's managed-dialog mechanism builds this once per id and reuses it on later
	 * showDialog calls. The item labels are therefore those in mFileNameArray when the dialog is
	 * first created.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		switch (id) {
		case DIALOG_VIDEO_LIST:						
			dialog = new AlertDialog.Builder(this).setTitle("Select Video")
				.setIcon(R.drawable.icon)
				.setSingleChoiceItems(mFileNameArray, -1, new DialogInterface.OnClickListener() {					
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	// get the name of the selected video filename 
		            	Log.d(TAG, "video selected item:" + whichButton);
		            	mSelectedVideoFile = mVideoStringArray[whichButton]; 
		            	                       	            	
		            	playSelectedVideo(mSelectedVideoFile);
		                
		                dialog.dismiss();		             
		            }
		        }
	        )
	        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	// nothing has been played yet, so leave the screen
	            	if (mPlayer == null) {
	            		Video.this.mOnClick_close(null);	            		
	            	} 
	            }
	        })
		        .create();		        			
			break;
		default:
			dialog = null;
		}
		
		return dialog;
	}
	
	
	/**
	 * A single clip plays at once with no dialog. Otherwise the names are copied into arrays, the
	 * chooser is shown, and the choice icon is enabled so the user can reopen it. An empty list
	 * also takes the dialog path and leaves mSelectedVideoFile null.
	 */
	private void selectVideo() {
		List<String> sceneVideoClipList =  getSceneVideoClipList();		
				
		// for now, we ignore somehow invalid situations
		if (sceneVideoClipList.size() == 1) { // one scene has one video clip			
			String clipFileName = sceneVideoClipList.get(0);			
			playSelectedVideo(clipFileName);
		} else { // one scene has more than one video clips			
			Log.d(TAG, "creating array");
			
			mVideoStringArray = sceneVideoClipList.toArray(new String[sceneVideoClipList.size()]);
			
			// Display labels derived from the clip paths by StringHelper; their indexes match
			// mVideoStringArray.
			mFileNameArray = StringHelper.getFileNameArray(mVideoStringArray);
			mSelectedVideoFile = mVideoStringArray.length > 0 ? mVideoStringArray[0] : null;
				
			Log.d(TAG, "array count:" + mVideoStringArray.length);    
			
			Log.d(TAG, "showing dialog");
			
			showDialog(DIALOG_VIDEO_LIST);
			
			// show choice icon
			mImgChoice.setVisibility(ImageView.VISIBLE);
			mImgChoice.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					showDialog(DIALOG_VIDEO_LIST);
				}
			});			
		}
	}
	
	
	/**
	 * The bottom panel is hidden while the clip loads and shown again once initializePlayer
	 * returns. If openFd throws, the panel stays hidden and only a toast reports the error.
	 */
	private void playSelectedAssetVideo(String clipFileName) {		
		Log.d(TAG, "Loading video file from Asset:" + clipFileName);
		
		try {
			
			mButtomPanel.setVisibility(LinearLayout.INVISIBLE);
			AssetFileDescriptor afd = getAssets().openFd(clipFileName);
			initializePlayer(afd);
			mButtomPanel.setVisibility(LinearLayout.VISIBLE);
			// Closed after the data source is set and the player prepared; MediaPlayer no longer
			// needs the descriptor open once setDataSource has returned.
			afd.close();
		} catch (IOException e) {
			e.printStackTrace();
			String strMsg = "unable to load clip file:" + clipFileName; 			
			Log.e(TAG, "Error! " + e.getMessage() + " " + strMsg);
			Toast.makeText(this, "error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Looks under OutdoorAR/Video on external storage. A missing file is only logged, so nothing
	 * plays and no error is shown.
	 */
	private void playSelectedSDVideo(String clipFileName) {
		mButtomPanel.setVisibility(LinearLayout.VISIBLE);
		
		String sd = Environment.getExternalStorageDirectory().getAbsolutePath();
		String file = sd + "/OutdoorAR/Video/" + clipFileName;
		Log.d(TAG, "Loading video file from SD card:" + file);
		File f = new File(file);
		boolean fileExist = f.exists();
		Log.d(TAG, "video file found:" + fileExist);
		if (fileExist) {
			loadFile(file);
		}
	}
	
	private void loadFile(String fileName) {
		
		// The first load creates the player. Later loads reset it to the idle state, which
		// setDataSource requires.
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
		} else {			
			mPlayer.reset();
		}
		
		try {
			mPlayer.setDataSource(fileName);
			playVideo();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}		
	}
	
	/**
	 * Declared to throw IOException from prepare; both callers catch it and show a toast.
	 */
	private void playVideo() throws IOException {
		// The display must be attached before playback, which is why selection waits for
		// surfaceCreated.
		mPlayer.setDisplay(mSurfaceHolder);
		// Prepare is synchronous, so the duration and video size are available right after it.
		mPlayer.prepare();
		mPlayer.setOnCompletionListener(mComplete);
		mPlayer.setOnVideoSizeChangedListener(mSizeChange);
		mPlayer.setOnSeekCompleteListener(mOnSeekComplete);
		mPlayer.setOnErrorListener(mOnError);
		// Replaces the mSizeChange listener set just above, so size changes go to
		// maintainAspectRatio.
		maintainAspectRatioByListener();
		
		// Seek bar units are milliseconds, matching seekTo and getCurrentPosition.
		mSeekBar.setMax(mPlayer.getDuration());
		mSeekBar.setProgress(0);
		mSeekBar.setOnSeekBarChangeListener(mOnSeek);
		mProgressHandler.sendEmptyMessageDelayed(0, 200);
		
		mTxtDuration.setText("00:00" + " / "
				+ getTimeString(mPlayer.getDuration()));

		// A freshly prepared player is not playing, so this starts playback and shows the pause
		// icon.
		togglePlay();
	}
	
	private void maintainAspectRatioByListener() {		
		mPlayer.setOnVideoSizeChangedListener(new OnVideoSizeChangedListener() {			
			@Override
			public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
				Log.d(TAG, "onVideoSizeChanged");
				maintainAspectRatio(width, height);				
			}
		});  
	}
	
	private void maintainAspectRatio() {
		int videoHeight = mPlayer.getVideoHeight();
		int videoWidth = mPlayer.getVideoWidth();
		maintainAspectRatio(videoWidth, videoHeight);		
	}
	
	/**
	 * Keeps the video's proportions by fixing the surface height to the screen height and scaling
	 * the width. E.g. a 640x360 clip on a 480 px tall screen gets ratio 1.777 and width (int)(480
	 * * 1.777) = 853. screenRatio is only logged and does not affect the size.
	 */
	private void maintainAspectRatio(int width, int height) {
		Log.d(TAG, "videoWidth:" + width);
		Log.d(TAG, "videoHeight:" + height);
		
		// A zero height would make the float ratio infinite or NaN, so such reports are skipped.
		if (height > 0 && width > 0) {
			float videoRatio = (float) width / (float) height;				
			float screenRatio = (float) mWidth / (float) mHeight;
			Log.d(TAG, "videoRatio:" + videoRatio);
			Log.d(TAG, "screenRatio:" + screenRatio);
			ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
			
			// fill the screen height and scale the width by the video ratio
			lp.height = mHeight;
			lp.width = (int) (mHeight * videoRatio);
			
			Log.d(TAG, "layoutWidth:" + lp.width);
			Log.d(TAG, "layoutHeight:" + lp.height);
			
			mSurfaceView.setLayoutParams(lp);
		} else {
			Log.w(TAG, "invalid video width and/or height. aborting maintainAspectRatio");
		}
	}
	
	private void initializePlayer(AssetFileDescriptor afd) {
		
		// Same create-or-reset step as loadFile, so the player can take a new data source.
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
		} else {			
			mPlayer.reset();
		}
		
		try {
			mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			playVideo();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	private void updateView(String filename) {

	}
	
	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {

	}

	/**
	 * Playback setup starts only here, once the surface exists. After selection starts, turnOff is
	 * called on the Audio created in onCreate.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "surfaceCreated");
		selectVideo();
		audio.turnOff();
	}

	OnSeekCompleteListener mOnSeekComplete = new OnSeekCompleteListener() {
		public void onSeekComplete(MediaPlayer mp) {
			// wasPlaying is recorded when a drag starts. Playback resumes only if it was running
			// then, and not before the drag ends.
			if (wasPlaying && !mTracking) {
				mPlayer.start();
			}
		}
	};
	boolean wasPlaying = false;
	boolean mTracking = false;
	/**
	 * Returning false makes MediaPlayer call the completion listener next, so an error ends in the
	 * same UI state as a finished clip.
	 */
	OnErrorListener mOnError = new OnErrorListener() {
		public boolean onError(MediaPlayer mp, int what, int extra) {
			return false;
		}

	};
	/**
	 * Dragging pauses a playing clip, seeks on each user move and resumes on release. Progress
	 * updates from the polling loop are ignored because fromUser is false for them.
	 */
	SeekBar.OnSeekBarChangeListener mOnSeek = new SeekBar.OnSeekBarChangeListener() {
		public void onStartTrackingTouch(SeekBar seekBar) {
			mTracking = true;
			wasPlaying = mPlayer.isPlaying();
			if (wasPlaying) {
				mPlayer.pause();
			}
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			mTracking = false;
			if (wasPlaying) {
				mPlayer.start();
			}
		}

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (fromUser) {
				mPlayer.seekTo(progress);
			}
		}
	};
	/**
	 * Shows the end state: the play icon, the bar at full duration and a label such as 01:30 /
	 * 01:30. It then calls Prepare, whose result is ignored.
	 */
	OnCompletionListener mComplete = new OnCompletionListener() {
		public void onCompletion(MediaPlayer arg0) {
			mPlayBtn.setImageResource(R.drawable.z_play);			
			int duration = mPlayer.getDuration();
			mSeekBar.setProgress(duration);			
			String formattedTime = getTimeString(duration);
			String text = formattedTime + " / " + formattedTime;			
			mTxtDuration.setText(text);
			Prepare();
		}
	};
	OnVideoSizeChangedListener mSizeChange = new OnVideoSizeChangedListener() {
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

		}
	};
	
	/**
	 * Formats milliseconds as mm:ss after dropping whole hours. E.g. 3725000 ms leaves 125000
	 * after the hour modulus, giving 2 minutes and 5 seconds, so "02:05".
	 */
	private String getTimeString(int millisecond) {
		StringBuffer sb = new StringBuffer();
		int min = (millisecond % (1000 * 60 * 60)) / (60000);
		int second = ((millisecond % (1000 * 60 * 60)) % (60000)) / 1000;
		sb.append(String.format("%02d", min));
		sb.append(":");
		sb.append(String.format("%02d", second));

		return sb.toString();
	}
	
	/**
	 * Returns true if prepare succeeds and false if it throws IllegalStateException or
	 * IOException; both exceptions are swallowed.
	 */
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

	public void surfaceDestroyed(SurfaceHolder holder) {

	}
	
	/**
	 * Releasing and nulling here also stops the progress loop. If the surface is recreated on
	 * return, surfaceCreated runs selection again and builds a new player.
	 */
	@Override
	protected void onPause() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Release is skipped when onPause has already nulled the player.
		super.onDestroy();
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		
	}
}
