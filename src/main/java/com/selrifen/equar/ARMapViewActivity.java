/*
 * Hosts a map screen and an augmented-reality screen in one activity, switching between them from
 * buttons, device tilt, or the intent's START_WITH_AR extra. onCreate builds everything in a fixed
 * order: views, then data and sensor managers, then map, AR world view and compass, notification
 * window, audio, menu, sensor listener and tilt controller. Later steps use objects made by
 * earlier ones. A single sensor listener drives the map bearing, user position, GPS icon,
 * nearby-viewpoint and nearby-panorama checks, and a delayed offer to fake the location.
 * mCurrentViewType and mUserLocation are shared with a background thread that adds nearby 3D
 * models to the scene graph. Faking adds a GPS filter to the sensor manager; orientation
 * calibration tweaks are set with the volume keys and saved in preferences.
 */
package com.selrifen.equar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.selrifen.androidar.components.MapComponent;
import com.selrifen.androidar.data.renderer.Data3DRenderer;
import com.selrifen.androidar.data.representation.SceneGraph;
import com.selrifen.androidar.data.representation.TouchEvent;
import com.selrifen.androidar.data.representation.TouchListener;
import com.selrifen.androidar.data.representation.loader.LoadingThread;
import com.selrifen.androidar.data.representation.loader.MTLOBJLoader;
import com.selrifen.androidar.data.representation.model.Light;
import com.selrifen.androidar.data.representation.vector.Vector4f;
import com.selrifen.androidar.sensors.gps.filters.GPSFilterSpoofed;
import com.selrifen.androidar.tracking.TrackerEvent;
import com.selrifen.androidar.tracking.TrackerListener;
import com.selrifen.androidar.viewcomponents.ARViewComponent;
import com.selrifen.androidar.viewcomponents.map.view.MapItemizedOverlay;
import com.selrifen.androidar.viewcomponents.map.view.MapOverlayEvent;
import com.selrifen.androidar.viewcomponents.map.view.MapOverlayItem;
import com.selrifen.equar.panorama.PanoramaActivity;
import com.selrifen.outdoorar.api.OAARVRViewComponent;
import com.selrifen.outdoorar.api.OACompassHelperViewComponent;
import com.selrifen.outdoorar.api.OAScene;
import com.selrifen.outdoorar.api.OASensorManager;
import com.selrifen.outdoorar.data.OADataManager;
import com.selrifen.outdoorar.preliminary.OATour;
import com.selrifen.outdoorar.preliminary.OATourPoint;
import com.selrifen.outdoorar.preliminary.OAViewTiltController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ARMapViewActivity extends MapComponent implements SurfaceHolder.Callback{

	/**
	 * Intent extra read by onCreate and onNewIntent; when true the activity opens in the AR view.
	 */
	public static final String INTENT_EXTRA_AR_KEY = "START_WITH_AR";
	/**
	 * Intent extra holding the id of a scene to select and centre on the map; -1 or a missing key
	 * means none.
	 */
	public static final String INTENT_EXTRA_ID_KEY = "sceneId";
	/**
	 * Intent extra that, when true, lets the first far-away location fix offer to fake the
	 * location; without it the offer is never made automatically.
	 */
	public static final String INTENT_SUGGEST_FAKE_LOCATION = "SUGGEST_FAKE_LOCATION";
	
	/**
	 * Not final: each view switch reassigns it to TAG_AR or TAG_MAP, so log lines are labelled
	 * with the view that is active.
	 */
	private static String TAG = "Map View";	
	private static final String TAG_AR = "AR View";
	private static final String TAG_MAP = "Map View";
	
	/**
	 * Static, so it applies to every instance. When true, no tilt controller is made, the AR
	 * button is hidden and switchToArView does nothing.
	 */
	public static boolean xDisableAR = false;
	
	/**
	 * Distance in metres from the default location beyond which calculateUserLocationDistance
	 * offers to fake the location.
	 */
	private static final float SPOOF_DISTANCE = 700;
	/**
	 * Starting and fallback radius, in metres, for loading models in the scene loader thread; MAX
	 * is the one wider retry radius.
	 */
	private static final float MIN_MODEL_LOAD_DISTANCE = 125;
	private static final float MAX_MODEL_LOAD_DISTANCE = 300;
	/**
	 * Zoom level applied whenever the map is centred on a start location, a fake location or a
	 * selected scene.
	 */
	private static final int   DefaultMapZoomLevel = 20;
	/**
	 * SharedPreferences keys for the saved heading, pitch and roll calibration tweaks; a missing
	 * key reads as 0.
	 */
	private static final String OC_HEADING = "OC_HEADING";
	private static final String OC_PITCH = "OC_PITCH";
	private static final String OC_ROLL = "OC_ROLL";
	
	private ImageView imgZoomIn;
	private ImageView imgZoomOut;
	private ImageView mapType;
	private TextView mapTypeText;
	private ImageView mapCenter;
	private ImageView gps_strenth;
	private ImageView gps_strenth_ar;
	private OASensorManager mOASensorManager;	
	private PopupMenu mMapView_Menu;
	private DataManager mDataManager;				
	private EquarMapViewComponent mMapView;
	private OAARVRViewComponent worldView;
	private RelativeLayout mMapView_mapPlaceHolder;	
	private RelativeLayout mMapView_rootLayout;		
	private RelativeLayout armap_root;		
	private RelativeLayout mArView_arPlaceHolder;		
	
	private ARViewComponent arViewComponent;
	
	private View mMapViewControl;
	private View mArViewControl;
	private NotificationWindow mNotification;
	private MapNotificationBubble mNotificationBubble;
	private Audio audio;
	private Button mTourNext;
	private Button mTourPrev;
	private MapTours mMapTours;
	private OAViewTiltController tiltController;
	private ImageView panoramaARButton;		// button to launch panorama view.
	/**
	 * Positions of scenes whose category is "Viewpoint", in the order of the data manager's scene
	 * list; indices below refer to this list.
	 */
	private List<Location> viewpointLocations;
	/**
	 * Panorama scene currently within range of the user, or null; the panorama button is shown
	 * only while this is set.
	 */
	private OAScene panoramaNearby;
	private List<OAScene> panoramaList;
	private boolean compassVisible = true;
	private OACompassHelperViewComponent compassView = null;
	private OADataManager dataManager_;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	
	private int height;
	private int width;
	
	private boolean mCenterUserLocation;	// is centering to the user location
	private double mUserlatitude;			// user latitude
	private double mUserlongitude;			// user longitude
	private float mUserAccuracy;			// user location accuracy

	private GPSFilterSpoofed spoofFilter;
	private boolean spoofAlertDone;						// will you fake your location dialog.
	private Thread sceneLoaderThread;
	/**
	 * True while spoofFilter is attached to the sensor manager; the GPS icon toggles it.
	 */
	private boolean spoofed;
	/**
	 * Set back to true in initializeAR; turnOnArView clears it the first time, so the scene loader
	 * thread is started once.
	 */
	private boolean firstTimeIntoAR;
	/**
	 * Last GPS level shown by the icons; -1 makes sure the first update always sets an icon.
	 */
	private int gpsStatusLevel;	
	/**
	 * Index into viewpointLocations of the viewpoint now within snapping distance, or -1; the
	 * LastKnown value keeps the last one announced even after leaving it.
	 */
	private int viewpointLocationNearby;
	private int viewpointLocationNearbyLastKnown;
	
	private enum MapTypeEnum {
		Satellite,			// Current map image is Satellite
		Map					// Current map image is Map (stylized)
	};
	private MapTypeEnum mMapType;	// Current map image is [Map(s)] or Satellite
	
	private enum CurrentViewType {
		AR, 				// currently viewing Augmented Reality
		Map					// currently viewing Map
	};
	/**
	 * Read by the sensor listener and the loader thread to decide what to update; onResume uses it
	 * to restore the view.
	 */
	private CurrentViewType mCurrentViewType;
	private AlertDialog spoofAlertDialog;
	private AlertDialog orientationCalibDialog;
	private AlertDialog orientationCalibSaveDialog;
	
	/**
	 * Null until the first location event; it is written on sensor callbacks and read from the
	 * scene loader thread.
	 */
	Location mUserLocation = null;
	private Light light;
	/**
	 * True between onCreate and the first onResume, where it is cleared.
	 */
	private boolean afterOnCreate;
	private OrientationFilterCalibrate orientationCalib;
	private boolean orientationCalibOn = false;
	private int orientationCalib_mode = 0;		// 0:heading, 1:pitch, 2:roll
	private float orientationCalibOldHeading = 0;
	private float orientationCalibOldPitch = 0;
	private float orientationCalibOldRoll = 0;
	private OAScene selectedScene;
	/**
	 * Changed by the scene loader thread, which widens it to MAX once when nothing is found and
	 * then resets it to MIN.
	 */
	private float modelLoadDistance = MIN_MODEL_LOAD_DISTANCE;
	
	// last orientation written to the log
	float log_lastBearing = 0f;
	float log_lastPitch = 0f;
		
	/**
	 * Scene graph of the world view; the loader thread adds scene nodes to it.
	 */
	private SceneGraph sceneGraph;
	
	@Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        
        Logger.openLog();
        Logger.log(TAG, "onCreate()");
        
        mCurrentViewType = CurrentViewType.Map;
        mMapType = MapTypeEnum.Map;
        
        spoofFilter = null;
        spoofAlertDone = false;
        mCenterUserLocation = false;					// default off
        spoofed = false;
        firstTimeIntoAR = true;
        gpsStatusLevel = -1;
		viewpointLocationNearby = -1;
		viewpointLocationNearbyLastKnown = -1;
        selectedScene = null;
        spoofAlertDialog = null;
        orientationCalibDialog = null;
        orientationCalibSaveDialog = null;
        
        // Marks the spoof suggestion as already handled unless the intent asks for it, so the
        // distance check runs only when that extra is true.
        spoofAlertDone = !this.getIntent().getBooleanExtra(INTENT_SUGGEST_FAKE_LOCATION, false);
        
    	// Order matters: the map needs mDataManager from initializeMembers, the notification box
    	// needs compassView from initializeAR, and the GPS icons used by the sensor listener are
    	// found in initializeMap and initializeAR.
    	initializeViewHolder();
    	      
    	initializeMembers();

    	initializeMap(mDataManager.getScenes());
    	
    	initializeAR();
    	
        initializeNotificationBox();
        
        initializeAudio();
        
        initializePopupMenu();

		initializeSensor();
		
		initializeTiltController();
		
		// launch with AR view or map view based on initial state
		if (this.getIntent().getBooleanExtra(INTENT_EXTRA_AR_KEY, false))
			switchToArView();
		else{
			switchToMapView();
			// In map start-up the map is centred on the fixed default location, not on the last
			// known user location.
			Location loc = getInitialUserLocation();
			mMapView.setCentre(loc.getLatitude(), loc.getLongitude(), true);
			mMapView.getMapView().getController().setZoom(DefaultMapZoomLevel);
		}
    	afterOnCreate = true;
    }
    
	/**
	 * Shows or dismisses the notification for a scene touched in the AR view.
	 */
    Handler touchHandler = new Handler() {   
		@Override
		public void handleMessage(Message msg) { 
			// Only what == 0 is used; arg1 is the touched scene id, or -1 when the touch hit no
			// scene, as posted by the world view's touch listener.
			if (msg.what == 0){
				if (msg.arg1 < 0){
					mNotification.dismiss(false);
					if (compassView != null)
						compassView.showPointingArrow(false);
					Logger.log(TAG, "Popup Notification dismissed.");
				}
				else{
					mNotification.showNotificationBox(msg.arg1);
					if (compassView != null){
						compassView.selectScene(Integer.toString(msg.arg1));
						compassView.showPointingArrow(true);
					}
					Logger.log(TAG, "Selected scene:\t" + 
							mDataManager.getSceneMediaKey(msg.arg1) + "\t" + 
							mDataManager.getSceneName(msg.arg1));
				}
			}
		}   
	};
  
	@Override
    public void onNewIntent(Intent intent){
    	super.onNewIntent(intent);
    	
    	// Replacing the intent lets getSceneId and the delayed selection in
    	// mapStartupWithSelectedScene read the new extras.
    	this.setIntent(intent);

    	mNotification.dismiss(true);
    	
    	// Only the target view type is set here; onResume, which runs after onNewIntent, turns the
    	// matching view on.
    	if (intent.getBooleanExtra(INTENT_EXTRA_AR_KEY, false) && xDisableAR == false){
        	mCurrentViewType = CurrentViewType.AR;
    	}
    	else{
        	mCurrentViewType = CurrentViewType.Map;
        	
    		int sceneId = intent.getIntExtra(INTENT_EXTRA_ID_KEY, -1);
    		// The scene is selected 2 seconds later, reading the id again from the intent set
    		// above; follow mode is turned off first so the next location update does not move the
    		// map away.
    		if (sceneId >= 0){
    			this.setIsCenterUserLocationEnabled(false);
    			mapStartupWithSelectedScene();
    			Logger.log(TAG, "Reinvoked with scene:\t" + 
    					this.mDataManager.getSceneMediaKey(sceneId) + "\t" + 
    					this.mDataManager.getSceneName(sceneId));
    		}
    	}

		Log.d(TAG, "onNewIntent()");
    }
	
    /**
     * Initialize the view tilt controller
     */
    private void initializeTiltController(){
    	// Without AR there is no tilt controller, so onPause and onResume check it for null.
    	if (xDisableAR ==false){
	    	tiltController = new OAViewTiltController(1.0, mOASensorManager);
	    	tiltController.addListener(new OAViewTiltController.ViewTiltListener(){
				@Override
				public void onTiltUpdate(OAViewTiltController.ViewTiltListener.Orientation orientation) {
					// HIGH switches to AR and LOW to the map; any other orientation leaves the
					// current view as it is.
					if (orientation == OAViewTiltController.ViewTiltListener.Orientation.HIGH){
						Logger.log(TAG, "Tilt switch to AR view.");
						switchToArView();
					}
					else if (orientation == OAViewTiltController.ViewTiltListener.Orientation.LOW){
						Logger.log(TAG, "Tilt switch to Map view.");
						switchToMapView();
					}
				}
			});
    	}
    }
    
    private void turnOnArView(){
    	Logger.log(TAG, "AR View turned on.");
    	mArViewControl.setVisibility(View.VISIBLE);
		arViewComponent.setVisibility(View.VISIBLE);
		
		
		// The hints and the model loader start only on the first entry into AR; later entries only
		// resume rendering.
		if (firstTimeIntoAR) {
			firstTimeIntoAR = false;
			Toast.makeText(getApplicationContext(), "Please wait while loading 3D models...", Toast.LENGTH_LONG).show();
			Toast.makeText(getApplicationContext(), "GPS can take several minutes to receive satellite signal.", Toast.LENGTH_LONG).show();
			Toast.makeText(getApplicationContext(), "If compass doesn't work, shake your device couple of times.", Toast.LENGTH_LONG).show();
			loadARScene();		// load scenes to AR scene graph, even the tourist viewpoints.
		}
		
		// The rendering surface can be null, so rendering is started only when it exists.
		Data3DRenderer renderer = worldView.getRenderingSurface();
		if (renderer != null)
	  		renderer.startRendering();
		
		// Each bringToFront call raises that view above its siblings, so the calls run from bottom
		// to top and the compass, when shown, ends up on top.
		mArViewControl.bringToFront();
		arViewComponent.bringToFront();
		worldView.bringToFront();
		if (compassVisible) compassView.bringToFront();
        arViewComponent.onResume(); // opengl
        TAG = TAG_AR;
    }
    
    private void turnOffArView(){
    	Logger.log(TAG, "AR View turned off.");
    	// Only GL and rendering are paused here; the visibility of the AR views is left as it is.
    	arViewComponent.onPause(); // opengl
		Data3DRenderer renderer = worldView.getRenderingSurface();
		if (renderer != null)
    		renderer.stopRendering();
    }
    
    private void turnOnMapView(){
    	Logger.log(TAG, "Map View turned on.");
    	// The map controls are made visible and raised, and the notification bubble is raised
    	// above them so it stays on top.
    	mMapViewControl.setVisibility(View.VISIBLE);
    	mMapViewControl.bringToFront();
    	mNotificationBubble.bringToFront();
    	mMapViewControl.invalidate();
    	mMapView.invalidate();
    	TAG = TAG_MAP;
    }
    
    private void turnOffMapView(){
    	Logger.log(TAG, "Map View turned off.");
    	mMapViewControl.setVisibility(View.INVISIBLE);
    }

    /**
     * call this switch method when you actually want to switch
     */
    private void switchToArView(){
    	// With AR disabled the call does nothing and mCurrentViewType stays as it was.
    	if (xDisableAR == false){
	    	Logger.log(TAG, "Switch to AR View.");
	    	turnOffMapView();
	    	turnOnArView();
	    	mCurrentViewType = CurrentViewType.AR;
	    	TAG = TAG_AR;
    	}
    }
    
    /**
     * call this switch method when you actually want to switch
     */
    private void switchToMapView(){
    	Logger.log(TAG, "Switch to Map View.");
    	// No AR-disabled check is needed here; stopping AR rendering is skipped when no rendering
    	// surface exists.
    	turnOffArView();
    	turnOnMapView();
    	mCurrentViewType = CurrentViewType.Map;
    	TAG = TAG_MAP;
    }

	private void initializeViewHolder() {
		setContentView(R.layout.z_armap_surface);
		armap_root = (RelativeLayout)this.findViewById(R.id.armap_root);
		getWindow().setFormat(PixelFormat.UNKNOWN);
		// The SurfaceView's callbacks come back to this activity; surfaceCreated uses them to
		// connect the audio player to the system audio service.
		surfaceView = (SurfaceView)findViewById(R.id.viewholder);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);		
		
		ViewGroup.LayoutParams layoutParamsControl = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);

		LayoutInflater controlInflater = LayoutInflater.from(this);
		// The map and AR control layers are inflated separately and added over the base layout,
		// each filling the window.
		mMapViewControl = controlInflater.inflate(R.layout.z_armap_mapview, null);
		mMapViewControl.setBackgroundDrawable(new BitmapDrawable());
		addContentView(mMapViewControl, layoutParamsControl);
		// The map layer's AR button is hidden when AR is disabled, so the user cannot ask for the
		// AR view.
		if (xDisableAR ==true)
			mMapViewControl.findViewById(R.id.arview).setVisibility(View.GONE);
		else
			mMapViewControl.findViewById(R.id.arview).setVisibility(View.VISIBLE);
		
		//AR view gui initialization
		mArViewControl = controlInflater.inflate(R.layout.z_armap_arview, null);
		mArViewControl.setBackgroundDrawable(new BitmapDrawable());
		addContentView(mArViewControl, layoutParamsControl);

		// set location of panorama button (panoramaARButton) on AR view.
		panoramaARButton = (ImageView) mArViewControl.findViewById(R.id.panorama_ar);
		// The panorama button starts hidden; noticePanoramaNearby shows it only when a panorama is
		// in range.
		if (panoramaARButton != null)
			panoramaARButton.setVisibility(View.GONE);
		
		// result of findViewByID()
		mMapView_mapPlaceHolder = (RelativeLayout)this.findViewById(R.id.mapview_mapPlaceHolder);
		mMapView_rootLayout = (RelativeLayout)this.findViewById(R.id.mapview_rootLayout);
		mArView_arPlaceHolder = (RelativeLayout)this.findViewById(R.id.arview_arPlaceHolder);
	}
	
	private void initializeMembers(){
		// The data manager is a shared singleton; onResume resets its filter and sort order.
		mDataManager= DataManager.getInstance();
        mOASensorManager = new OASensorManager(this, true);
        orientationCalib = new OrientationFilterCalibrate();
        // The calibration tweaks come from this activity's private preferences and default to 0
        // when never saved; the calibration filter is then added to the sensor manager's inertial
        // filters.
        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        orientationCalib.setHeadingTweak(pref.getFloat(OC_HEADING, 0f));
        orientationCalib.setPitchTweak(pref.getFloat(OC_PITCH, 0f));
        orientationCalib.setRollTweak(pref.getFloat(OC_ROLL, 0f));
        mOASensorManager.addInertialFilter(orientationCalib);
        mOASensorManager.useAccurateAccelerometer();
        
        // Screen size in pixels, used to size the notification window and the audio player.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        height = displaymetrics.heightPixels;
        width = displaymetrics.widthPixels;
	}
	
	private void initializeAudio(){
		// The audio player is built with the notification's popup window, so the notification box
		// must already exist; it is then handed back to the notification.
		audio = new Audio(this, width, height, mNotification.getPopupWindow(), armap_root);

        mNotification.setAudio(audio);
	}
	
	private void initializeNotificationBox(){
        // audio is still null at this point because initializeAudio runs afterwards and links it
        // with setAudio; compassView comes from initializeAR.
        mNotification = new NotificationWindow(this, width, height, mMapViewControl, audio, compassView);
        mNotificationBubble = new MapNotificationBubble(this, mNotification, mMapView);
        mNotification.initializeBubble(mNotificationBubble);
        
        mMapView_mapPlaceHolder.addView(mNotificationBubble);
	}
	
	/**
	 * Returns -1 when the intent has no extras or no sceneId key.
	 */
	private int getSceneId(){
		int sceneId = -1;
		Bundle extras = this.getIntent().getExtras();
		if (extras != null){
			if (extras.containsKey(INTENT_EXTRA_ID_KEY))
				sceneId = extras.getInt(INTENT_EXTRA_ID_KEY);
		}

		return sceneId;
	}
	
	/**
	 * Converts the scene's position to screen pixels with the map's current projection; the point
	 * starts at (0, 0) and is filled in by the projection.
	 */
	private Point getPoint(OAScene scene){
		Point point = new Point(0, 0);
		mMapView.projectToPixels(scene.location, point);
		return point;
	}

	/**
	 * Builds the category-to-icon map for markers from the data manager's category names.
	 */
	private MapIconSource initializeIconSource(){
		
		MapIconSource iconSource = new MapIconSource();
		Map<String, Drawable> iconSourceMap = iconSource.mapCategoryIcon;
		
		Resources resources = this.getResources();
		List<String> categories = mDataManager.getCategories();
		
		for (String category: categories){
			// Names must match exactly, case included; a category not listed gets no map entry,
			// and defaultIcon is set alongside the map.
			if (category.equals("Historic")){
				iconSourceMap.put(category, resources.getDrawable(R.drawable.z_historic));
			}
			else if (category.equals("Business")){
				iconSourceMap.put(category, resources.getDrawable(R.drawable.z_business));
			}
			else if (category.equals("Education")){
				iconSourceMap.put(category, resources.getDrawable(R.drawable.z_education));
			}
			else if (category.equals("Community")){
				iconSourceMap.put(category, resources.getDrawable(R.drawable.z_community));
			}
			else if (category.equals("Church")){
				iconSourceMap.put(category, resources.getDrawable(R.drawable.z_church));
			}
			else if (category.equals("Story")){
				iconSourceMap.put(category, resources.getDrawable(R.drawable.z_building));
			}
			else if (category.equals("Viewpoint")){
				iconSourceMap.put(category, resources.getDrawable(R.drawable.z_c_viewpoint2));
			}
			else if (category.equals("Panorama")){
				iconSourceMap.put(category, resources.getDrawable(R.drawable.z_panorama_map_icon));
			}
			
		}
		iconSource.defaultIcon = resources.getDrawable(R.drawable.z_default_icon);
		
		return iconSource;
	}
	
	private void initializeSensor(){
		// One listener handles both orientation and location events from the sensor manager.
		mOASensorManager.addSensorListener(new TrackerListener(){
			@Override
			public void updatePose(TrackerEvent event) {
				if (event.getEventType()==TrackerEvent.EVENT_SENSOR_ORIENTATION){
					if (mCurrentViewType == CurrentViewType.Map){
		            	// Element 0 of the orientation is used as the bearing and element 1 as the
		            	// pitch.
		            	float bearing = event.getOrientation()[0];  
						mMapView.setUserBearing(bearing);
		            }
					
					// Logs a pose only when bearing or pitch moved more than 5 from the last
					// logged values. For example, last bearing 10 and new 16 gives a change of -6,
					// so it is logged and 16 becomes the reference; a following 14 gives 2 and is
					// not logged.
					float bearingChange = log_lastBearing - event.getOrientation()[0];
					float pitchChange = log_lastPitch - event.getOrientation()[1];
					if (bearingChange<-5 || bearingChange>5 || pitchChange<-5 || pitchChange>5){
						log_lastBearing = event.getOrientation()[0];
						log_lastPitch = event.getOrientation()[1];						
						Logger.log(TAG, "Pose Updated:\t" + event.getOrientation()[0] + "\t" + event.getOrientation()[1] + "\t" + event.getOrientation()[2]);
					}
				} else if (event.getEventType()==TrackerEvent.EVENT_SENSOR_LOCATION){

					mUserLocation = event.getPosition();
		            mUserlatitude = mUserLocation.getLatitude();
		            mUserlongitude = mUserLocation.getLongitude();
		            mUserAccuracy = mUserLocation.getAccuracy();

					// update accuracy marker
		            mMapView.setUserPosition(mUserLocation);
		            mMapView.setUserAccuracy(mUserAccuracy);
		            mMapView.checkUserLocation();

		            ((EquarAppContext)getApplicationContext()).lastUserLocation = mUserLocation;

		            // center current location if enabled
		            if (mCenterUserLocation)
		            	mMapView.setCentre(mUserlatitude, mUserlongitude, true);
		            
					// detect if the first location is far from the default location
		            if (!spoofAlertDone && getSceneId()<0 && touchHandler!=null){
						touchHandler.postDelayed(new Runnable(){
				            public void run() {
				            	calculateUserLocationDistance(mUserLocation);
				            }
						}, 2000);		// wait for 2 sec to show.
		            }
		            
		            if (mCurrentViewType == CurrentViewType.AR){
		            	// set location accuracy display on AR compass
		            	try {
							// The accuracy is shown on the compass only in the AR view; the catch
							// shows 0 as the sign that no accuracy is available.
							if(mUserLocation.hasAccuracy()){
								if(compassView != null)
									compassView.setAccuracy(mUserAccuracy);
							} 
		            	} catch(NullPointerException e){
		            		if(compassView != null)
		            			compassView.setAccuracy(0f); // sign for no accuracy data available
		            	}
		            }
		            
		            // notify GPS signal strength level
					int gpsStatusLevelNew = 0;
		            if (mUserLocation.getProvider().equals("gps")){
		            	if (mUserAccuracy == 0.0f) {
		            		gpsStatusLevelNew = 0; // off
		            	} else if (mUserAccuracy < 15) {
		            		gpsStatusLevelNew = 3; // high
		            	} else if (mUserAccuracy <= 30) {
		            		gpsStatusLevelNew = 2; // mid
		            	} else {
		            		gpsStatusLevelNew = 1; // low
		            	}
		            }
		            updateGpsStatus(gpsStatusLevelNew);
		            
		            // Locations with the provider "GPS_SPOOF_FILTER" are not checked against
		            // viewpoints.
		            if (!mUserLocation.getProvider().equals("GPS_SPOOF_FILTER"))
		            	noticeViewpointNearby(mUserLocation);
		            
		            // The panorama check runs only in the AR view, so the button state is not
		            // updated while the map is shown.
		            if (mCurrentViewType == CurrentViewType.AR)	// panorama nearby indicator
		            	noticePanoramaNearby(mUserLocation);
					
					Logger.log(TAG, "Location Updated:\t" + mUserLocation.getProvider() + "\t" + mUserLocation.getLatitude() + "\t" + mUserLocation.getLongitude() + "\t" + mUserLocation.getAccuracy());

				}
			}
		});
	}
	
	/**
	 * Measures in metres from the fixed default location. For example, a fix 1200 m away sets the
	 * flag and shows the dialog, while 500 m does nothing and leaves the flag clear so later fixes
	 * are checked again.
	 */
	private void calculateUserLocationDistance(Location userLocation){
        Location defaultLocation = this.getInitialUserLocation();
        float distance = userLocation.distanceTo(defaultLocation);
        if (distance > SPOOF_DISTANCE && !spoofAlertDone){
        	spoofAlertDone = true;
        	showSpoofSuggestDialog();
		}
	}
	
	/**
	 * Built once and reused; "Yes" attaches the fake-location filter and the dialog cannot be
	 * cancelled with Back.
	 */
	private void showSpoofDialog(){
		if (spoofAlertDialog == null){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Would you like to fake your location?");
			builder.setMessage("You can select a viewpoint from the map view before you fake, or a recommended fake location will be applied.");
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	enableSpoofLocation();
	            }
	        });
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	dialog.dismiss();
	            }
	        });
			builder.setCancelable(false);
	        spoofAlertDialog = builder.create();
		}
		
        if (spoofAlertDialog != null)
        	spoofAlertDialog.show();
	}
	
	/**
	 * A new dialog is built each time; the only caller shows it at most once because it sets
	 * spoofAlertDone first.
	 */
	private void showSpoofSuggestDialog(){
		Logger.log(TAG, "Not in Cashel St., suggest fake location dialog.");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Your location seems not in Cashel St., Christchurch");
		builder.setMessage("Would you like to fake your location to Cashel St.?\nYou can reset this later by touching the GPS icon on the upper left corner.");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	Logger.log(TAG, "Yes fake my location.");
            	enableSpoofLocation();
            	// Runs after enableSpoofLocation, which may already have centred the map, so the
            	// map ends centred on the default location.
            	Location loc = getInitialUserLocation();
            	mMapView.setCentre(loc.getLatitude(), loc.getLongitude(), true);
            	mMapView.getMapView().getController().setZoom(DefaultMapZoomLevel);
            }
        });
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	Logger.log(TAG, "No, do not fake my location.");
            	dialog.dismiss();
            }
        });
		builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        
        if (dialog != null)
        	dialog.show();
	}
	
	private void showOrientationCalibDialog(){
		Logger.log(TAG, "Show choose orientation calibration dialog.");
		// Built once, so its preselected item is the mode that was set when it was first built.
		if (orientationCalibDialog == null){
			final CharSequence[] items = {"Heading", "Pitch", "Roll"};

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Would you like to calibrate the orientation sensor?");
			builder.setSingleChoiceItems(items, orientationCalib_mode, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			        // The mode changes as soon as an item is picked, even if the dialog is then
			        // cancelled.
			        orientationCalib_mode = item;
			        Logger.log(TAG, "Orientation calibration: " + items[item].toString());
			    }
			});
			builder.setPositiveButton("Start calibration", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	Logger.log(TAG, "Start orientation calibration.");
	            	// The current tweaks are kept so the save dialog can restore them with "Reset
	            	// to previous calibration".
	            	orientationCalibOldHeading = orientationCalib.getHeadingTweak();
	            	orientationCalibOldPitch = orientationCalib.getPitchTweak();
	            	orientationCalibOldRoll = orientationCalib.getRollTweak();
	            	orientationCalibOn = true;
	            	Toast.makeText(getApplicationContext(), "Press Volume Up/Down buttons to tweak the "
	            			+ items[orientationCalib_mode] + ".", Toast.LENGTH_LONG).show();
	            	Toast.makeText(getApplicationContext(), "Press Menu button to save the calibration results.", Toast.LENGTH_LONG).show();
	            }
	        });
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	Logger.log(TAG, "Cancel orientation calibration.");
	            	orientationCalibOn = false;
	            	dialog.dismiss();
	            }
	        });

			builder.setCancelable(true);
	        orientationCalibDialog = builder.create();
		}
		
        if (orientationCalibDialog != null)
        	orientationCalibDialog.show();
	}
	
	private void showOrientationCalibSaveDialog(){
		Logger.log(TAG, "Show save orientation calibration dialog.");
		if (orientationCalibSaveDialog == null){
			final CharSequence[] items = {"Save the current calibration", "Reset to previous calibration", "Reset to system default calibration"};
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Save Calibration?");
			// Not cancellable, so one of the three choices must be taken after calibration ends.
			builder.setItems(items, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	switch(item){
			    	case 0:		// Save the current calibration
			    		SharedPreferences pref = getPreferences(MODE_PRIVATE);
			    		SharedPreferences.Editor editor = pref.edit();
			    		editor.putFloat(OC_HEADING, orientationCalib.getHeadingTweak());
			    		editor.putFloat(OC_PITCH, orientationCalib.getPitchTweak());
			    		editor.putFloat(OC_ROLL, orientationCalib.getRollTweak());
			    		editor.commit();
			    		Toast.makeText(getApplicationContext(), "Orientation sensor calibration saved.", Toast.LENGTH_SHORT).show();
			    		Logger.log(TAG, "Save current calibration.");
			    		break;
			    	// Restores the saved-before-calibration tweaks in memory only; preferences
			    	// keep whatever was last saved.
			    	case 1:		// Reset to previous calibration
	            		orientationCalib.setHeadingTweak(orientationCalibOldHeading);
	            		orientationCalib.setPitchTweak(orientationCalibOldPitch);
	            		orientationCalib.setRollTweak(orientationCalibOldRoll);
	            	    Toast.makeText(getApplicationContext(), "Orientation sensor reset to previous setting.", Toast.LENGTH_SHORT).show();
	            		Logger.log(TAG, "Reset to previous calibration.");
	            		break;
			    	// Sets all three tweaks to 0 and saves those zeros to preferences.
			    	case 2:		// Reset to system default calibration
			    		orientationCalib.setHeadingTweak(0f);
	            		orientationCalib.setPitchTweak(0f);
	            		orientationCalib.setRollTweak(0f);
	            		pref = getPreferences(MODE_PRIVATE);
			    		editor = pref.edit();
			    		editor.putFloat(OC_HEADING, orientationCalib.getHeadingTweak());
			    		editor.putFloat(OC_PITCH, orientationCalib.getPitchTweak());
			    		editor.putFloat(OC_ROLL, orientationCalib.getRollTweak());
			    		editor.commit();
			    		Toast.makeText(getApplicationContext(), "Orientation sensor reset to system default setting.", Toast.LENGTH_SHORT).show();
			    		Logger.log(TAG, "Reset to system default calibration.");
	            		break;		
			    	}
			    }
			});

			builder.setCancelable(false);
			orientationCalibSaveDialog = builder.create();
		}
		
		if (orientationCalibSaveDialog != null)
			orientationCalibSaveDialog.show();
	}
	
	private void updateGpsStatus(int _gpsStatusLevel){
		// Icons change only when the level changes; both the map icon and the AR icon must already
		// be found, which initializeMap and initializeAR do.
		if(gpsStatusLevel != _gpsStatusLevel){
			gpsStatusLevel = _gpsStatusLevel;
			switch(gpsStatusLevel) {
			case 1:
				gps_strenth.setImageResource(R.drawable.z_gps_low);
				gps_strenth_ar.setImageResource(R.drawable.z_gps_low);
				Logger.log(TAG, "GPS level icon update.\t" + "low");
				break;
			case 2:
				gps_strenth.setImageResource(R.drawable.z_gps_mid);
				gps_strenth_ar.setImageResource(R.drawable.z_gps_mid);
				Logger.log(TAG, "GPS level icon update.\t" + "mid");
				break;
			case 3:
				gps_strenth.setImageResource(R.drawable.z_gps_high);
				gps_strenth_ar.setImageResource(R.drawable.z_gps_high);
				Logger.log(TAG, "GPS level icon update.\t" + "high");
				break;
			default:
				gps_strenth.setImageResource(R.drawable.z_gps_off);
				gps_strenth_ar.setImageResource(R.drawable.z_gps_off);
				Logger.log(TAG, "GPS level icon update.\t" + "off");
				break;
			}
		}
	}
	
	/**
	 * set whether map center to user location or not
	 * @param isEnabled
	 */
	private void setIsCenterUserLocationEnabled(boolean isEnabled){
		// While enabled, each location update re-centres the map on the user; the centre icon
		// shows the state.
		mCenterUserLocation = isEnabled;
		if (isEnabled)
			mapCenter.setImageDrawable(getResources().getDrawable(R.drawable.z_center_active));
		else
			mapCenter.setImageDrawable(getResources().getDrawable(R.drawable.z_center));
		mapCenter.invalidate();
	}
	
	private void initializePopupMenu(){
		// The menu is anchored at the map root layout; clicks that menu_click does not match are
		// passed to it.
		mMapView_Menu = new PopupMenu(this, mMapView_rootLayout, null, null, mMapTours);
	}
	
	private void toggleMapType(){
		// The button image always shows the type a press would switch to; for example, in Map mode
		// a press turns on satellite and the button shows the map icon.
		switch (mMapType) {
		case Satellite:
			mMapView.setSatellite(false);
			mapType.setBackgroundResource(R.drawable.z_satellite);
			mMapType = MapTypeEnum.Map;
			break;
		case Map:
			mMapView.setSatellite(true);
			mapType.setBackgroundResource(R.drawable.z_mapview);
			mMapType = MapTypeEnum.Satellite;
			break;
		}
		Logger.log(TAG, mMapType==MapTypeEnum.Satellite ? "Map image: Satellite" : "Map image: Stylized");
	}
	
	/**
	 * Shared click handler for the control buttons; unmatched view ids go to the popup menu.
	 */
	public void menu_click(View v){
		switch (v.getId()) {
        case R.id.mapview:
			Logger.log(TAG, "Map view button pressed.");
        	switchToMapView();
        	break;
        case R.id.home:
        	Logger.log(TAG, "Home button pressed.");
			// Go to the Home Page
			Intent intent_splash = new Intent(this, Equar2011Activity.class);
			startActivity(intent_splash);

			// Finish this app
			android.os.Process.killProcess( android.os.Process.myPid() );
        	break;
        case R.id.arview:
			Logger.log(TAG, "AR view button pressed.");
        	switchToArView();        		
        	break;
        case R.id.imgMapType:
			Logger.log(TAG, "Toggle map type button pressed.");
        	toggleMapType();
        	break;
        case R.id.center:
			Logger.log(TAG, "Center to user location button pressed.");
        	if (!mCenterUserLocation){
        		// Before the first fix the map waits for it, as follow mode centres it then.
        		if (mUserLocation != null)
        			mMapView.setCentre(mUserlatitude, mUserlongitude, true);
        		setIsCenterUserLocationEnabled(true);
        		mNotification.dismiss(true);
        		Logger.log(TAG, "Center to the user location enabled.");
        	} else {
        		setIsCenterUserLocationEnabled(false);
        		Logger.log(TAG, "Center to the user location disabled.");
        	}
        	break;
        default:
			mMapView_Menu.mClick(v);
			break;
        }
	}

	private void initializeMap(List<OAScene> scenes){
		// The map key is read from string resources and passed to the map component with the icon
		// set and the start position.
		String apiKey = this.getResources().getString(R.string.map_key);
		MapIconSource iconSource = initializeIconSource();
		
		// Starts at the last position stored in the application context, or the fixed default
		// location when none is stored.
		Location initialUserLocation = ((EquarAppContext)getApplicationContext()).lastUserLocation;
		if (initialUserLocation==null)
			initialUserLocation = getInitialUserLocation();

		mMapView = new EquarMapViewComponent(this, apiKey, iconSource, 
				false, R.drawable.markerborderdark, R.drawable.z_compass_online, initialUserLocation);

		
		mMapView.getMapView().setBuiltInZoomControls(false);
		mMapView.getMapView().setBuiltInZoomControls(false);
		// The map is first set to the stylised image; after the map is added it is switched to
		// satellite, and mMapType is set to match.
		mMapView.setSatellite(false); // Default is the stylised image
		mMapView.setClusterZoomEnabled(true);
		mMapView.usePOIs(scenes);

		mMapView.setPOITappedListener(new MapItemizedOverlay.OverlayTouchListener() {
			
			@Override
			public void overlayHasChanged(MapOverlayEvent touchEvent) {				
				// Any tap on the map, whether on a marker or not, turns off follow mode.
				ARMapViewActivity.this.setIsCenterUserLocationEnabled(false);
				
				if (touchEvent.item != null){
					// A marker's title holds its scene id as decimal text.
					int sceneId = Integer.parseInt(touchEvent.item.getTitle()); 
					mDataManager.getSceneName(sceneId);
					
					// Only MapOverlayItem markers carry a scene, so only they select one.
					if (touchEvent.item instanceof MapOverlayItem){
						MapOverlayItem mapOverlayItem = (MapOverlayItem)touchEvent.item;
						OAScene scene = (OAScene)mapOverlayItem.getPOI();
						setMapSelectedScene(scene);
					}
				}
				else{
					// A tap that hits no marker clears the selection, so enableSpoofLocation no
					// longer uses it.
					mNotification.dismiss(true);
					selectedScene = null;
					Logger.log(TAG, "Popup Notification dismissed.");
				}
	        }
		});
		
		mapType = (ImageView) findViewById(R.id.imgMapType);
		mapTypeText = (TextView) findViewById(R.id.txtMapType);
		mapCenter = (ImageView) findViewById(R.id.center);
		gps_strenth = (ImageView) findViewById(R.id.gps_strenth);
		
		imgZoomIn = (ImageView) findViewById(R.id.img_zoom_in);
		imgZoomIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.log(TAG, "Zoom in button pressed.");
				mMapView.getMapView().getController().zoomIn();
			}
		});
		
		imgZoomOut = (ImageView) findViewById(R.id.img_zoom_out);
		imgZoomOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.log(TAG, "Zoom out button pressed.");
				mMapView.getMapView().getController().zoomOut();
			}
		});
		
		mMapView_mapPlaceHolder.addView(mMapView);
		mMapView.setSatellite(true);
        mapType.setBackgroundResource(R.drawable.z_mapview);
        mMapType = MapTypeEnum.Satellite;

		// center the map to the scene if provided
		int sceneId = getSceneId(); 
        // Centring at creation happens for ids of 0 and above.
        if (sceneId >= 0) {
        	mapStartupWithSelectedScene();
			Logger.log(TAG, "Created with scene:\t" + 
	        		this.mDataManager.getSceneMediaKey(sceneId) + "\t" + 
	        		this.mDataManager.getSceneName(sceneId));
        }
	}

	private void mapStartupWithSelectedScene(){
        Toast.makeText(this, "Locating selected scene.", Toast.LENGTH_SHORT).show();
        // The scene id is read when the 2-second delay ends, from whatever intent is current then.
        // When no such scene exists, nothing is selected.
        new Handler().postDelayed(new Runnable(){
            public void run() {
            	OAScene scene = mDataManager.findSceneDataWithId(getSceneId());
            	if (scene == null)
            		return;
            	setMapSelectedScene(scene);

            	// zoom in on the selected scene
                mMapView.getMapView().getController().setZoom(DefaultMapZoomLevel);
            }
        }, 2000);
	}
	
	private void setMapSelectedScene(OAScene scene){
		// The pixel point is taken before re-centring, so the notification box is placed from the
		// map's position at the time of the tap.
		Point point = getPoint(scene);
		mNotification.showNotificationBox(scene, point);
		
    	double longitude = scene.location.getLongitude();
    	double latitude = scene.location.getLatitude();
    	mMapView.setCentre(latitude, longitude, true);
    	
    	mMapView.setSelectedScene(scene);
    	mMapView.invalidate();
    	
    	// Kept for enableSpoofLocation, which uses a selected Viewpoint scene as the fake
    	// position.
    	selectedScene = scene;
		Logger.log(TAG, "Selected scene:\t" + this.mDataManager.getSceneMediaKey(scene.id) + "\t" + scene.name);
	}
	
	/**
	 * Tour selection swaps the tour's route overlay on the map, limits markers to the tour's
	 * scenes and shows the next/previous buttons; resetting removes the overlay and restores all
	 * scenes.
	 */
	private void initializeMapTours(){
		// get reference to map view
		final MapView map = mMapView.getMapView();
		mMapTours = new MapTours(this);
		mMapTours.setOnTourListener(new OnTourListener() {
			
			public void OnTourReset(MapTourItem oldTour) {
				if (oldTour != null)
					map.getOverlays().remove(oldTour.overlay);
				
	    		// refresh map view
				map.invalidate();
				mTourNext.setVisibility(View.GONE);
				mTourPrev.setVisibility(View.GONE);
				
				mMapView.usePOIs(mDataManager.getScenes());
				mMapView.invalidate();
			}
			
			public void OnTourChanged(MapTourItem oldTour,
					MapTourItem selectedTour) {
				
				// Obtains the overlay, and adds is to the MapView component
				List<Overlay> overlays = map.getOverlays();
				if (oldTour != null)
					overlays.remove(oldTour.overlay);
				overlays.add(selectedTour.overlay);
				
				filterTourScenes(selectedTour.tour);
				centerCurrentLocation(selectedTour.tour);
	    		
				mTourNext.setVisibility(View.VISIBLE);
				mTourPrev.setVisibility(View.VISIBLE);
			}
		});
		
        mTourNext = (Button)findViewById(R.id.btnNext);
		mTourNext.setVisibility(View.GONE);
        mTourNext.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Next and previous move the selected tour's current point and centre the map on
				// it.
				OATour tour = mMapTours.getSelectedTour().tour;
				
				tour.goForward();
				centerCurrentLocation(tour);
			}
		});
        
        mTourPrev = (Button)findViewById(R.id.btnPrev);
        mTourPrev.setVisibility(View.GONE);

        mTourPrev.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				OATour tour = mMapTours.getSelectedTour().tour;
				
				tour.goBack();
				centerCurrentLocation(tour);
			}
		});
	}
	
	/**
	 * Tour point ids are parsed as integers; ids that fail to parse, or that name no scene, are
	 * skipped, so the result can be empty and then no markers are shown.
	 */
	private void filterTourScenes(OATour tour){
		
		List<OATourPoint> tourPoints = tour.getTourPoints();
		
		List<OAScene> scenes = new ArrayList<OAScene>();
		for(OATourPoint tourPoint : tourPoints){
			try{
				
				OAScene scene = mDataManager.findSceneDataWithId(Integer.parseInt(tourPoint.getSceneId()));
				
				if (scene!=null)
					scenes.add(scene);
				
			} catch (Exception ex){
			}
		}
		
		// Filter markers based on the current tour list
		mMapView.usePOIs(scenes);
		
		// Update the MapView
		mMapView.invalidate();
	}
	
	/**
	 * When the tour has no current point the map is left where it is.
	 */
	private void centerCurrentLocation(OATour tour) {
		OATourPoint point = tour.getCurrentPoint();
		if (point == null)
			return;
		GeoPoint geoPoint = point.getLocation();
		
		mMapView.setCentre(geoPoint,true);
	}

	private void initializeAR(){
		// the class that load/save data
        dataManager_ = DataManager.getInstance().getOADataManager();
		
        // Models are read from local assets, using the model file name set on the loading thread.
        MTLOBJLoader.loadFromLocalAssets(this.getApplicationContext());
        LoadingThread.setModelFileName("model.msh");

        // load data and initialise world view
        worldView = new OAARVRViewComponent(this, dataManager_, mOASensorManager);
		worldView.setGridVisible(true);
		sceneGraph = worldView.getSceneGraph();
		
		// Create view component for AR view (control placed on top of data view)
		arViewComponent = new ARViewComponent(this);
		arViewComponent.setSceneView(worldView);
		
        // A light is added to the scene graph so loaded models are lit.
        light = new Light( 0, 2, 0, 1, new Vector4f( 0.0823f, 0.3294f, 0.58f, 1f ), new Vector4f( 0.0f, 0f, 0f, 1f ), new Vector4f( 1f, 1f, 1f, 1f ) );
        worldView.getSceneGraph().addLight( light );

		// Creates the compass, which the notification box needs later, and starts the world view
		// loading.
		enableARView();		

		setupViewpointLocations();
		setupPanoramaList();
		firstTimeIntoAR = true;
		// The fake-location filter starts at the default location; enableSpoofLocation may move it
		// to a viewpoint before attaching it.
		spoofFilter = new GPSFilterSpoofed(getInitialUserLocation());
		
		// Touches are posted through touchHandler so the notification and compass changes run in
		// handleMessage.
		worldView.addTouchListener(new TouchListener() {
			@Override
			public void touched(TouchEvent event) {
				if (event.getScene()!=null){
					Message msg = Message.obtain(touchHandler, 0, event.getScene().id, 0);
					touchHandler.sendMessage(msg);
				}
				else{
					Message msg = Message.obtain(touchHandler, 0, -1, 0);
					touchHandler.sendMessage(msg);
				}
			}
		});
		
		gps_strenth_ar = (ImageView) mArViewControl.findViewById(R.id.gps_strenth_ar);
		mArView_arPlaceHolder.addView(arViewComponent);
	}
	
	/**
	 * Builds a new Location on each call, with a fixed position, accuracy of 0.1 and the current
	 * time.
	 */
	private Location getInitialUserLocation(){
		Location spoofLoc = new Location("SPOOF_FILTER");
        // Spoofed location, Cashel St., Christchurch
        spoofLoc.setLatitude(-43.533142);
		spoofLoc.setLongitude(172.633726);
		spoofLoc.setAltitude(0);
		spoofLoc.setAccuracy(0.1f);
		spoofLoc.setTime(java.lang.System.currentTimeMillis());
		return spoofLoc;
	}
	
	/**
	 * Only latitude and longitude are copied, with altitude 0; both nearby indices are reset
	 * because the list is rebuilt.
	 */
	private void setupViewpointLocations(){
		viewpointLocations = new ArrayList<Location> ();		
		List<OAScene> sceneList = mDataManager.getScenes();
		Location loc;
		for(OAScene scene : sceneList){
			if(scene.category.equals("Viewpoint"))
			{
				loc = new Location("Viewpoint");
				loc.setLatitude(scene.location.getLatitude());
				loc.setLongitude(scene.location.getLongitude());
				loc.setAltitude(0);
				viewpointLocations.add(loc);
			}
		}	
		viewpointLocationNearby = -1;
		viewpointLocationNearbyLastKnown = -1;
	}
	
	private void noticeViewpointNearby(Location location){
		if (viewpointLocations == null) {
			viewpointLocationNearby = -1;
			viewpointLocationNearbyLastKnown = -1;
			return;
		}
		
		// Snapping distance: 70% of the accuracy, at least 5 m and at most 15 m. For example,
		// accuracy 10 gives 7, 4 gives 5, and 40 gives 15.
		float snapD = 15;		// snapping distance limit
		if(location.hasAccuracy()){
			float accuracy = location.getAccuracy()*0.70f;
			if(accuracy < 5) accuracy = 5; // lower bound for the snapping distance
			if(snapD > accuracy) snapD = accuracy;
		}
		
		// not snapping if provided last known nearby viewpoint which is still nearby
		if (viewpointLocationNearby >= 0 && viewpointLocationNearby < viewpointLocations.size()){
			if (viewpointLocations.get(viewpointLocationNearby).distanceTo(location)<snapD)
				// still nearby
				return;
		}
		
		// Starting at 999 m means no viewpoint farther than that becomes the minimum; minIndex
		// stays -1 when the list is empty.
		float minDistance = 999;
		int minIndex = -1;
		float dist;
	
		for (Location viewpointLocation : viewpointLocations) {			
			if ((dist = viewpointLocation.distanceTo(location)) < minDistance){
				minDistance = dist;
				minIndex = viewpointLocations.indexOf(viewpointLocation);
			}
		}		

		if (minDistance < snapD){
			viewpointLocationNearby = minIndex;	// index of nearby viewpoint 
		} else {
			// Leaving every viewpoint clears the current index but keeps the last announced one,
			// which enableSpoofLocation can still use.
			viewpointLocationNearby = -1;
			return;
		}
		// The toasts appear only when the nearby viewpoint differs from the last one announced, so
		// returning to the same viewpoint shows nothing.
		if(viewpointLocationNearby != viewpointLocationNearbyLastKnown){
	        Toast.makeText(this, "A viewpoint is nearby.", Toast.LENGTH_SHORT).show();
	        Toast.makeText(this, "You can fake your location to this nearby viewpoint.", Toast.LENGTH_LONG).show();
	        viewpointLocationNearbyLastKnown = viewpointLocationNearby;
		}
	}
	
	/**
	 * Collects scenes whose category is exactly "Panorama" and clears any nearby panorama.
	 */
	private void setupPanoramaList(){
		panoramaList = new ArrayList<OAScene>();
		List<OAScene> sceneList = mDataManager.getScenes();
		for(OAScene scene : sceneList){
			if(scene.category.equals("Panorama")){
				panoramaList.add(scene);
			}
		}	
		panoramaNearby = null;
	}
	
	private void noticePanoramaNearby(Location location){
		float panoNearD = 15;		// nearby threshold
		
		if (panoramaList == null){
			panoramaNearby = null;
			if (panoramaARButton != null){
				panoramaARButton.setVisibility(View.GONE);
			}
			return;
		}

		// Threshold is 15 m, lowered to the accuracy but not below 10 m. For example, accuracy 6
		// gives 10, 12 gives 12, and 40 gives 15.
		if(location.hasAccuracy()){
			float accuracy = location.getAccuracy();
			if(accuracy < 10) accuracy = 10; // lower bound for the nearby threshold
			if(panoNearD > accuracy) panoNearD = accuracy;
		}
		
		Location panoLoc = new Location("Panorama");
		panoLoc.setAltitude(0);

		// check is previous found panorama is still nearby
		if (panoramaNearby != null){
			panoLoc.setLatitude(panoramaNearby.location.getLatitude());
			panoLoc.setLongitude(panoramaNearby.location.getLongitude());
			if(panoLoc.distanceTo(location)<panoNearD){
				// still nearby
				return;
			}
		}

		// search for nearby panoramas
		OAScene minDistancePano = null;
		// Starting at the threshold means only panoramas within it can be picked.
		float minDistance = panoNearD;
		float distance;
		for(OAScene panorama : panoramaList){
			panoLoc.setLatitude(panorama.location.getLatitude());
			panoLoc.setLongitude(panorama.location.getLongitude());
			distance = panoLoc.distanceTo(location);
			if (distance < minDistance){
				minDistance = distance;
				minDistancePano = panorama;
			}
		}

		if (minDistancePano==null){
			panoramaNearby = null;
			
			if (panoramaARButton != null){
				panoramaARButton.setVisibility(View.GONE);
			}

			return;				// no new nearby panorama found
		}
		else {					// set new panorama
			// The button is shown only when a different panorama becomes nearby.
			if (minDistancePano!=panoramaNearby){
				panoramaNearby = minDistancePano;
				
				if (panoramaARButton != null){
					panoramaARButton.setVisibility(View.VISIBLE);
				}
			}
			return;
		}
		
	}
	
	public void onPanoramaButton(View view) {
		Logger.log(TAG, "Touched on panorama icon.");
		// Does nothing when no panorama is nearby; the panorama's image path is passed to
		// PanoramaActivity under "imageResourceId".
		if (panoramaNearby != null) {
			Intent intent = new Intent(this, PanoramaActivity.class);
			String panoramaPath = mDataManager
					.getScenePanoramaImagePath(panoramaNearby.id);
			if(panoramaPath != null){
				Toast.makeText(this, "Loading panorama...", Toast.LENGTH_SHORT).show();
				intent.putExtra("imageResourceId",
						panoramaPath);
				startActivity(intent);
			} else {
				Toast.makeText(this, "No panorama image found.", Toast.LENGTH_SHORT).show();
				// When no image path exists, the panorama is dropped and the button hidden until
				// another one comes in range.
				panoramaNearby = null;
				if (panoramaARButton != null){
					panoramaARButton.setVisibility(View.GONE);
				}
			}
		}
	}

	public void onGpsIconClicked(View v){
		Logger.log(TAG, "GPS icon clicked.");
		// The GPS icon switches faking off when it is on; otherwise it asks first.
		if (spoofed){
			disableSpoofLocation();
		}
		else{
			showSpoofDialog();
		}
	}
	
	private void loadARScene(){
		sceneLoaderThread = new Thread(new Runnable() {
			// created on the UI thread, shown later from the loader thread
            Toast noModelToast = Toast.makeText(getApplicationContext(), "No 3D model available within visible distance.", Toast.LENGTH_SHORT);
            Toast moreModelToast = Toast.makeText(getApplicationContext(), "Loading more 3D models nearby...", Toast.LENGTH_SHORT);

        	@Override
            public void run() {
       			// wait until view has been initialized 
                while(worldView != null && worldView.initialised() == false){
                	if (Thread.currentThread().isInterrupted())
                		return;
    			}

	            Location tmpLocation = new Location("tmp");
	            float distance;
	            List<OAScene> scenes = DataManager.getInstance().getScenes();
	            List<OAScene> scenesToLoad = new ArrayList<OAScene>();
	            List<OAScene> arScenes = new ArrayList<OAScene>();
	            List<OAScene> activeArScenes = new ArrayList<OAScene>();
	            
	            boolean loadingAttempt = false;		// flag for attempted loading
            
	            // Only scenes that have models are queued for loading.
	            for(OAScene scene : scenes){
	            	if(!scene.models.isEmpty())
	            	{
	            		scenesToLoad.add(scene);
	            	}
	            }
	            
                // This loop ends when every scene that has models has been added, or when the
                // thread is interrupted at destroy, so scenes never come within range keep the
                // thread polling every 3 seconds until then. It only
                // searches while in AR view and after a first location fix.
                while(!scenesToLoad.isEmpty()){
                	// load if there is any unloaded scene data within render distance
                	// search for scenes to be loaded
                	if (mUserLocation != null && mCurrentViewType != CurrentViewType.Map){			
                		arScenes.clear();
		                for (OAScene scene : scenesToLoad){
		                	tmpLocation.setLatitude(scene.location.getLatitude());
		                	tmpLocation.setLongitude(scene.location.getLongitude());
		                	distance = mUserLocation.distanceTo(tmpLocation);
		                	// Distances are in metres from the current user location to each
		                	// queued scene.
		                	if (distance<modelLoadDistance)
		                		arScenes.add(scene);
		                }	// end - model loading for
		                
		                // load into AR view the found scenes
		                if (!arScenes.isEmpty()){
			                if (loadingAttempt)
			                	moreModelToast.show();
			                for (OAScene as : arScenes){
			                	// Each found scene is added to the scene graph once and removed
			                	// from the queue.
			                	sceneGraph.addSceneToNodeTree(as);
			                	activeArScenes.add(as);
			                	// remove the scene from scenesToLoad
			                	scenesToLoad.remove(as);
					        }	// end - add scenes for loop
			        	}	// end - if loaded scenes not empty
		                
		                // no model found
		                if (activeArScenes.isEmpty() && !loadingAttempt){
		                	if (modelLoadDistance<MAX_MODEL_LOAD_DISTANCE){
		                		modelLoadDistance = MAX_MODEL_LOAD_DISTANCE;
		                		continue;		// try to load again
		                	}
		                	modelLoadDistance = MIN_MODEL_LOAD_DISTANCE;
		                	noModelToast.show();
		                }
		                
	                	// After the first pass, any later scenes found show the "loading more"
	                	// toast.
	                	loadingAttempt = true;
                	}
                	
                	// sleep for 3 seconds
                	try {
		                // Polls every 3 seconds; an interrupt during the sleep ends the thread.
		                Thread.sleep(3000);
		            } catch (final InterruptedException e) {
		            	Log.e("ARView", "Cannot sleep scene loading thread.");
		            	return;
		            }

                }	// end - all models downloaded
            }
        });
		sceneLoaderThread.start();
	}
	
	private void enableARView(){
		Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// The compass is given the display size and added over the AR component to fill it.
		if(compassVisible) {
			compassView = new OACompassHelperViewComponent(mOASensorManager, dataManager_, this, 18, true, true, display.getWidth(), display.getHeight(),0,-110,false);
			Resources r = getResources();
			compassView.setDrawableCompass(r.getDrawable(R.drawable.compass));			
			compassView.setDrawableLeftArrow(r.getDrawable(R.drawable.arrow_blue_left));
			compassView.setDrawableMiddleArrow(r.getDrawable(R.drawable.arrow_blue_down));
			compassView.setDrawableRightArrow(r.getDrawable(R.drawable.arrow_blue_right));			
			
			arViewComponent.addView(compassView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			// Clears the will-not-draw flag so the compass view's own drawing is not skipped.
			compassView.setWillNotDraw(false);
		}		
		worldView.startLoading();
		worldView.setGridVisible(true);
	}
	
	private void enableSpoofLocation(){
		if(!spoofed){
			// In the map view, a selected Viewpoint scene becomes the fake position; a selected
			// scene of another category leaves the filter's location as it was.
			if (mCurrentViewType==CurrentViewType.Map && selectedScene!=null){
				if (selectedScene.category.equals("Viewpoint")){
					Location loc = new Location("VPSPOOF");
					loc.setLatitude(selectedScene.location.getLatitude());
					loc.setLongitude(selectedScene.location.getLongitude());
					spoofFilter.setLocation(loc);
				}
			}
			else{
				// if there is a nearby viewpoint and no manually selected scene.
				if (viewpointLocationNearbyLastKnown >= 0 && viewpointLocationNearbyLastKnown < viewpointLocations.size()){
					Location vpLoc = viewpointLocations.get(viewpointLocationNearbyLastKnown);
					Location loc = new Location("VPSPOOF");
					loc.setLatitude(vpLoc.getLatitude());
					loc.setLongitude(vpLoc.getLongitude());
					spoofFilter.setLocation(loc);
				}
			}
			
			// From now on, GPS updates pass through the spoof filter in the sensor manager.
			mOASensorManager.addGPSFilter(spoofFilter);
			spoofed = true;
			Toast.makeText(this, "Fake location turned ON.", Toast.LENGTH_SHORT).show();
			Logger.log(TAG, "Fake location ON.");
			if (this.mCurrentViewType==CurrentViewType.Map){
				Location loc = spoofFilter.getLocation();
				mMapView.setCentre(loc.getLatitude(), loc.getLongitude(), true);
            	mMapView.getMapView().getController().setZoom(DefaultMapZoomLevel);
			}
		}
	}
	
	/**
	 * Detaches the filter; it keeps its location for the next time faking is turned on.
	 */
	private void disableSpoofLocation(){
		if(spoofed){
			mOASensorManager.removeGPSFilter(spoofFilter);
			spoofed = false;
			Toast.makeText(this, "Fake location turned OFF.", Toast.LENGTH_SHORT).show();
			Logger.log(TAG, "Fake location OFF.");
		}
	}
	
	/**
	 * this overriden key event method captures the back button and returns to home page.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back opens the home screen and ends the process at once.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Go to the Home Page
			Intent intent_splash = new Intent(this, Equar2011Activity.class);
			startActivity(intent_splash);

			// Finish this app
			android.os.Process.killProcess( android.os.Process.myPid() );
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && orientationCalibOn){
			switch(orientationCalib_mode){
			case 0:		// calibrate heading
				orientationCalib.setHeadingTweak(orientationCalib.getHeadingTweak()+0.1f);
				break;
			case 1:		// calibrate pitch
				orientationCalib.setPitchTweak(orientationCalib.getPitchTweak()+0.1f);
				break;
			case 2:		// calibrate roll
				orientationCalib.setRollTweak(orientationCalib.getRollTweak()+0.1f);
				break;
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && orientationCalibOn){
			switch(orientationCalib_mode){
			case 0:		// calibrate heading
				orientationCalib.setHeadingTweak(orientationCalib.getHeadingTweak()-0.1f);
				break;
			case 1:		// calibrate pitch
				orientationCalib.setPitchTweak(orientationCalib.getPitchTweak()-0.1f);
				break;
			case 2:		// calibrate roll
				orientationCalib.setRollTweak(orientationCalib.getRollTweak()-0.1f);
				break;
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU && mCurrentViewType == CurrentViewType.AR){
			if (orientationCalibOn){
				orientationCalibOn = false;
    			showOrientationCalibSaveDialog();
			}
			else{
				showOrientationCalibDialog();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
    	return true;
	}
	
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event){
		// Key-up events are consumed for Back, Menu, and the volume keys while calibrating,
		// matching the keys handled on key down.
		if (keyCode == KeyEvent.KEYCODE_BACK || 
				(keyCode== KeyEvent.KEYCODE_VOLUME_UP && orientationCalibOn) || 
				(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && orientationCalibOn) ||
				keyCode == KeyEvent.KEYCODE_MENU){
        	return true;
        }
        return super.onKeyUp(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		Logger.log(TAG, "onPause()");
		// The log is closed here and reopened in onResume.
		Logger.closeLog();

		super.onPause();
        mOASensorManager.pause();
        if (tiltController != null)
        	tiltController.pause();
        
        // stop AR rendering when pause
        if (mCurrentViewType == CurrentViewType.AR)
        	turnOffArView();

        // The audio player is dismissed and its controlbymyself flag is cleared on every pause.
        audio.dismiss();
        audio.controlbymyself = false;
        
        System.gc();
	}
	
	/**
	 * resume sensors and restore the current view.
	 */
	@Override
    protected void onResume(){
        super.onResume();
        
        Logger.openLog();
        Logger.log(TAG, "onResume()");
        
        mOASensorManager.resume();
    	if (tiltController != null)
            tiltController.resume();
    	
    	mMapView_Menu.resume();
    	
        // The shared data manager's search filter and sort order are reset, so scenes are in
        // ascending id order again.
        mDataManager.setFilterDistance_SearchTerm(0, "");
        mDataManager.sortBy(DataManager.SortOrder.ID_ASCENDING);
        
        // After onCreate() operation
        if (afterOnCreate){
        	afterOnCreate = false;
        	Log.d("ARMap", "onResume after onCreate");
        }

        // enter AR view or map view
        if (mCurrentViewType == CurrentViewType.AR){
	    	turnOffMapView();
	    	turnOnArView();
        }
        else if (mCurrentViewType == CurrentViewType.Map){
			turnOffArView();
			turnOnMapView();
		}
    }
	
	@Override
	protected void onDestroy(){
		// Interrupting ends the loader thread at its next sleep or readiness check.
		if (sceneLoaderThread != null)
			sceneLoaderThread.interrupt();
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * Reports that no route is displayed on the map.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Connects the audio player to the system audio service once the surface exists, then
		// reads the maximum and current volume and the current playback state.
		audio.setAudioManager((AudioManager)getSystemService(Context.AUDIO_SERVICE));
		audio.set_maxcurrent();
		audio.get_currently_playing();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}

}
