/*
 * Shows the details of one scene whose int id arrives as an intent extra: its name, category and a
 * description loaded into a WebView, plus audio, video and gallery buttons that appear only when
 * the scene has that media. The detail layout is inflated and added over a SurfaceView holder, and
 * surfaceCreated is where the Audio helper receives the system AudioManager. A sensor listener
 * recomputes the distance text on each location event, between resume and pause. The video,
 * gallery and map buttons forward the same id to the next activity under INTENT_EXTRA_ID_KEY.
 */
package com.selrifen.equar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrifen.androidar.tracking.TrackerEvent;
import com.selrifen.androidar.tracking.TrackerListener;
import com.selrifen.androidar.utils.DistanceTools;
import com.selrifen.outdoorar.api.OASensorManager;

public class DetailViewActivity extends Activity implements
		SurfaceHolder.Callback {
	/**
	 * Read once from the intent in onCreate and -1 when absent; the location listener reads it on
	 * every location event.
	 */
	int sceneId;
	OASensorManager sensorManager_;

	/**
	 * The same key is used to read the incoming id and to pass it on to the video, gallery and map
	 * activities.
	 */
	public static final String INTENT_EXTRA_ID_KEY = "sceneId";
	private static final String TAG = "Detail View";

	private TextView mTxtName;
	private TextView mTxtDistance;
	private TextView mTxtCategory;
	private WebView mWebDescription;
	private ImageView mImgAudio;
	private ImageView mImgVideo;
	private ImageView mImgGallery;
	private ImageView mImgMap;
	private TextView mTxtGalleryCount;
	private TextView mTxtAudioCount;
	private TextView mTxtVideoCount;
	private DataManager mDataManager;

	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;

	View viewControl;
	LayoutInflater controlInflater = null;

	private int height;
	private int width;
	/**
	 * Built in initialiseMembers with the screen size and viewControl, so it needs both of them to
	 * exist first.
	 */
	private Audio audio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.openLog();
		Logger.log(TAG, "onCreate()");
		// The holder layout goes in first and the detail layout is stacked over it with
		// addContentView, so the surface and the controls share the window.
		this.setContentView(R.layout.z_detailview_holder);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		height = metrics.heightPixels;
		width = metrics.widthPixels;

		getWindow().setFormat(PixelFormat.UNKNOWN);
		surfaceView = (SurfaceView) findViewById(R.id.listviewholder);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		controlInflater = LayoutInflater.from(this);
		viewControl = controlInflater.inflate(R.layout.z_detailview, null);
		ViewGroup.LayoutParams layoutParamsControl = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

		this.addContentView(viewControl, layoutParamsControl);

		// Order matters: initialiseMembers finds its views only after viewControl is added, and
		// Audio needs width and height; setEventHandler needs those views and the scene id.
		initialiseMembers();
		this.sceneId = this.getSceneId();
		setEventHandler(sceneId);
		// update distance
		this.mTxtDistance.setText("Updating distance...");

		sensorManager_ = new OASensorManager(this, true);
		sensorManager_.addSensorListener(new TrackerListener() {

			@Override
			public void updatePose(TrackerEvent event) {
				// Other tracker event types are ignored.
				if (event.getEventType() == TrackerEvent.EVENT_SENSOR_LOCATION) {
					double lat = mDataManager.getSceneLatitude(sceneId);
					double lon = mDataManager.getSceneLongitude(sceneId);
					// If either coordinate is negative infinity, no distance is computed and the
					// text keeps its "Updating distance..." placeholder.
					if (lat != Double.NEGATIVE_INFINITY
							&& lon != Double.NEGATIVE_INFINITY) {
						double dis = DistanceTools
								.distanceBetweenCoordinates(event
										.getPosition().getLatitude(), event
										.getPosition().getLongitude(), lat, lon);
						// truncate to one decimal digit
						mTxtDistance.setText((int) (dis * 10) / 10f + "km");
					}
				}
			}
		});

		// Only the static fields are filled here; the distance waits for the first location event.
		updateView(sceneId);
	}

	/**
	 * findViewById finds these views because viewControl was already added to the content in
	 * onCreate.
	 */
	private void initialiseMembers() {
		mTxtName = (TextView) this.findViewById(R.id.txtName);
		mTxtDistance = (TextView) this.findViewById(R.id.txtDistance);
		mTxtCategory = (TextView) this.findViewById(R.id.txtCategory);
		mWebDescription = (WebView) this.findViewById(R.id.webDescription);
		mImgAudio = (ImageView) this.findViewById(R.id.imgAudio);
		mImgVideo = (ImageView) this.findViewById(R.id.imgVideo);
		mImgGallery = (ImageView) this.findViewById(R.id.imgGallery);
		mImgMap = (ImageView) this.findViewById(R.id.imgMap);
		mTxtGalleryCount = (TextView) this.findViewById(R.id.txtGalleryCount);
		mTxtAudioCount = (TextView) this.findViewById(R.id.txtAudioCount);
		mTxtVideoCount = (TextView) this.findViewById(R.id.txtVideoCount);
		mDataManager = DataManager.getInstance();

		mWebDescription.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
		audio = new Audio(this, width, height, null, viewControl);
	}

	/**
	 * Each listener captures the final sceneId parameter, so clicks always use the id read in
	 * onCreate.
	 */
	private void setEventHandler(final int sceneId) {
		mImgAudio.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				audio.choice(sceneId, true);
			}

		});

		mImgVideo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent videoClipViewer = new Intent(DetailViewActivity.this,
						Video.class);
				videoClipViewer.putExtra(INTENT_EXTRA_ID_KEY,
						sceneId);
				startActivity(videoClipViewer);
			}

		});

		mImgGallery.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Logger.log(TAG, "Pressed image view button.");
				Intent imageGalleryViewer = new Intent(DetailViewActivity.this,
						Gallery_win.class);
				imageGalleryViewer.putExtra(INTENT_EXTRA_ID_KEY, sceneId);
				startActivity(imageGalleryViewer);

			}
		});

		mImgMap.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Logger.log(TAG, "Pressed map view button.");

				Intent map = new Intent(DetailViewActivity.this,
						ARMapViewActivity.class);
				map.putExtra(INTENT_EXTRA_ID_KEY, sceneId);
				startActivity(map);
				// Only the map button also finishes this activity, so going back from the map does
				// not return to this screen.
				DetailViewActivity.this.finish();

			}
		});
	}

	/**
	 * Public and taking a View, the shape a layout's onClick attribute needs.
	 */
	public void onClick_Close(View v) {
		Logger.log(TAG, "Close button pressed.");
		finish();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The Audio helper gets its AudioManager only once the surface exists, before the two
		// calls after it.
		audio.setAudioManager((AudioManager) getSystemService(Context.AUDIO_SERVICE));
		audio.set_maxcurrent();
		audio.get_currently_playing();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	@Override
	protected void onPause() {
		Logger.log(TAG, "onPause()");
		Logger.closeLog();
		super.onPause();
		// The sensors are paused here and resumed in onResume, so the distance text does not
		// change while the screen is hidden.
		audio.controlbymyself = false;
		sensorManager_.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.openLog();
		Logger.log(TAG, "onResume()");
		sensorManager_.resume();
	}

	/**
	 * Returns -1 when there are no extras or the key is missing; that -1 is still passed to the
	 * DataManager lookups.
	 */
	private int getSceneId() {
		int result = -1;

		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey(INTENT_EXTRA_ID_KEY)) {
				result = extras.getInt(INTENT_EXTRA_ID_KEY);
			}
		}

		return result;
	}

	private void updateView(int scene) {
		String name = mDataManager.getSceneName(scene);
		mTxtName.setText(name);
		String description = mDataManager.getSceneDetailDescription(scene);
		
		// The description is treated as a URL to load, not as inline text.
		mWebDescription.loadUrl(description);

		Logger.log(TAG, "Scene:\t" + mDataManager.getSceneMediaKey(scene)
				+ "\t" + name + "\t" + description);

		mTxtCategory.setText(mDataManager.getSceneCategory(scene));
		// Covers an empty category, and a null one too, since TextView shows null as empty text.
		if (mTxtCategory.getText().length() == 0) {
			mTxtCategory.setText("Category Unknown");
		}

		/* Only show the video button if this object has videos */
		int videoCount = mDataManager.getSceneVideoClipCount(scene);
		// A count of zero or less hides the button with GONE, so it takes no layout space, and
		// disables it.
		if (videoCount < 1) {
			mImgVideo.setEnabled(false);
			mImgVideo.setVisibility(View.GONE);
		} else {
			// If we have videos for this object
			mImgVideo.setEnabled(true);
			mImgVideo.setVisibility(View.VISIBLE);
		}
		// The count labels are always cleared, so counts are never shown.
		mTxtVideoCount.setText("");

		/* Only show the audio button if this object has audio clips */
		int audioCount = mDataManager.getSceneAudioClipCount(scene);
		if (audioCount < 1) {
			mImgAudio.setEnabled(false);
			mImgAudio.setVisibility(View.GONE);
		} else {
			// If we have audio clips for this object
			mImgAudio.setEnabled(true);
			mImgAudio.setVisibility(View.VISIBLE);

		}
		mTxtAudioCount.setText("");

		/* Only show the gallery button if this object has images */
		int imageCount = mDataManager.getSceneImageClipCount(scene);
		if (imageCount < 1) {
			mImgGallery.setEnabled(false);
			mImgGallery.setVisibility(View.GONE);
		} else {
			// If we have images for this object
			mImgGallery.setEnabled(true);
			mImgGallery.setVisibility(View.VISIBLE);
		}
		mTxtGalleryCount.setText("");
	}

}
