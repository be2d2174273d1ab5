/*
 * Shows scenes from the shared DataManager as tappable points on a map, with controls for zoom,
 * map type, following the user's location, category filtering and guided tours. onCreate builds
 * the UI over a SurfaceView, then runs the initialize methods in an order where each step uses
 * fields set by earlier ones: screen size and the data manager first, then the filter, map, tours,
 * notification box, audio, popup menu, and finally the sensor and tilt listeners. Location and
 * orientation events from OASensorManager move the user marker and, while follow mode is on,
 * recentre the map. Tapping a point opens a notification box anchored at its screen position and
 * centres the map on it, and a high tilt switches to ARViewActivity. Filters and tours both work
 * by replacing the set of points passed to usePOIs.
 */
package com.selrifen.equar;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.selrifen.androidar.components.MapComponent;
import com.selrifen.androidar.tracking.TrackerEvent;
import com.selrifen.androidar.tracking.TrackerListener;
import com.selrifen.androidar.viewcomponents.MapViewComponent;
import com.selrifen.androidar.viewcomponents.map.view.MapItemizedOverlay;
import com.selrifen.androidar.viewcomponents.map.view.MapOverlayEvent;
import com.selrifen.androidar.viewcomponents.map.view.MapOverlayItem;
import com.selrifen.outdoorar.api.OAScene;
import com.selrifen.outdoorar.api.OASensorManager;
import com.selrifen.outdoorar.preliminary.OATour;
import com.selrifen.outdoorar.preliminary.OATourPoint;
import com.selrifen.outdoorar.preliminary.OAViewTiltController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as the SurfaceHolder callback for its own surface; only surfaceCreated does any work,
 * connecting the audio helper to the system audio service.
 */
@Deprecated
public class MapViewActivity extends MapComponent implements
		android.view.SurfaceHolder.Callback {

	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
    private RelativeLayout mRelativeMapContainer;
    private PopupMenu mMenu;
    private NotificationWindow mNotification;
    private Button mTourNext, mTourPrev;
    
    private View viewControl;
    private LayoutInflater controlInflater = null;
    /**
     * Screen size in pixels, set in initializeMembers and passed to the Filtering,
     * NotificationWindow and Audio constructors, so it must be filled before those run.
     */
    private int width, height;
    
    private Audio audio;
    
    private static final boolean DEBUG = true;
    private static final String TAG = "Map";
    
    private DataManager mDataManager;
    
    private OASensorManager mOASensorManager;

    private OAViewTiltController tiltController;

    
    /*
     * MapComponent
     */
    private MapViewComponent mMapView;
    /**
     * Last reported user position; all three stay 0 until the first location event, which is why
     * mHasUserLocation is kept separately.
     */
    private double mUserlatitude;
    private double mUserlongitude;
    private float mUserAccuracy; // in meters
    private boolean mHasUserLocation = false;

    
    /*
     * map type enum
     */
    private static enum MapTypeEnum {
    	Satellite,
    	Map
    }
    /**
     * Current map mode; starts as Map to match setSatellite(false) in initializeMap, and
     * toggleMapType flips it.
     */
    private MapTypeEnum mMapType = MapTypeEnum.Map;
    
    private ZoomControls zoomControls;
    private ImageView mapType;
    private TextView mapTypeText;
    private ImageView mapCenter;
    /**
     * Follow mode: while true, each location event recentres the map on the user. The centre
     * button turns it on and tapping the point overlay turns it off.
     */
    private boolean isCenterUserLocationEnabled = false;
    
    /*
     * Map Tours
     */
    private MapTours mMapTours;
    
    /*
     * Filtering
     */
    private Filtering mFilter;
    
    /** intent extra key for getting sceneId. the sceneId is used to center the map to the scene. */
    public static final String INTENT_EXTRA_ID_KEY = "sceneId";
    
    
    /** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Set Activity content
		setContentView(R.layout.z_mapview_holder);
    	// Window pixel format
		getWindow().setFormat(PixelFormat.UNKNOWN);
		// Surface view setup
		surfaceView = (SurfaceView) findViewById(R.id.mapviewholder);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		//Add view containing application user interface controls
		controlInflater = LayoutInflater.from(this);
		viewControl = controlInflater.inflate(R.layout.z_mapview, null);
		ViewGroup.LayoutParams layoutParamsControl
		= new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
		ViewGroup.LayoutParams.FILL_PARENT);
		viewControl.setBackgroundDrawable(new BitmapDrawable());
		this.addContentView(viewControl, layoutParamsControl);
		
        // Order matters: initializeMembers sets mDataManager, the sensor manager, the screen size
        // and the map container used by later steps; the map must exist before tours and the
        // notification bubble; the notification window must exist before audio, which takes its
        // popup window; and the filter and tours must exist before the popup menu that receives
        // them.
        initializeMembers();
        initializeFilter();
        initializeMap(getSceneDataList());
        initializeMapTours();
        initializeNotificationBox();
        initializeAudio();
        initializePopupMenu();
        // Runs last and also creates tiltController, which onPause and onResume call, so it must
        // have run before either.
        initializeSensor();
	}
	
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		
		// Pauses tilt and sensor updates while the activity is in the background; onResume resumes
		// both in the same order.
		tiltController.pause();
	    mOASensorManager.pause();
	    audio.dismiss();
        audio.controlbymyself=false;
        mDataManager.reset();
        
	    if (DEBUG) Log.d(TAG, "onPause");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		tiltController.resume();
	    mOASensorManager.resume();
        mMenu.resume();

        //remove distance filter added when user taps the list img
        mDataManager.setFilterDistance_SearchTerm(0, "");
        
        Toast.makeText(this, "THIS IS OLD MAP VIEW", Toast.LENGTH_SHORT).show();

        if (DEBUG) Log.d(TAG, "onResume");
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onKeyUp(int, android.view.KeyEvent)
	 */
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // HOME opens the main activity and MENU toggles the popup menu; both return true so
        // default handling is skipped, and any other key goes to the superclass.
        switch(keyCode)
        {
        case KeyEvent.KEYCODE_HOME:
        	startActivity(new Intent(MapViewActivity.this, Equar2011Activity.class));
        	return true;
        case KeyEvent.KEYCODE_MENU:
            // menu
        	mMenu.open_close();
        	return true;
        }
        return super.onKeyUp(keyCode, event);
    }

	
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) 
	{
		// No-op
	}

	/**
	 * Runs after onCreate has built audio; the helper gets the system AudioManager first, because
	 * the volume and playback queries that follow come after it.
	 */
	public void surfaceCreated(SurfaceHolder holder) 
	{   
		//set up audio manager
        audio.setAudioManager((AudioManager) this.getSystemService(Context.AUDIO_SERVICE));
        //set max current volume
        audio.set_maxcurrent();
        audio.get_currently_playing();
	}

	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		// No-op
	}
	
	private void initializeMembers()
	{
        mDataManager = DataManager.getInstance();
        
	    mOASensorManager = new OASensorManager(this, true);
	    
	    
		// Find the width and height of the screen:
		DisplayMetrics dm = new DisplayMetrics();
		// Measures the default display once, at creation.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		height = dm.heightPixels;
		width = dm.widthPixels;
		
        mRelativeMapContainer = (RelativeLayout) findViewById(R.id.relativeMapContainer);
	}


    /*
     * Initialize the tilt view to allow the tiltview controller to work
     */
    private void initializeTiltView() {
        // Shares mOASensorManager with the location and bearing listener registered in
        // initializeSensor.
        tiltController = new OAViewTiltController(1, mOASensorManager);
        
        tiltController.addListener(new OAViewTiltController.ViewTiltListener() {
			@Override
			public void onTiltUpdate(Orientation orientation) {
				if (DEBUG) Log.d(TAG,"tilt orientation update:" + orientation.toString());
				
				// Each update reporting HIGH starts ARViewActivity; other orientations are only
				// logged.
				if (orientation == Orientation.HIGH)
		    	{ 
		    		Intent intent_ar= new Intent(MapViewActivity.this, ARViewActivity.class);
			    	startActivity(intent_ar);	
		    	}
			}
        });
    }

	private void initializeAudio() {
		// Needs the notification window's popup window, so initializeNotificationBox must run
		// first; the new audio object is then handed back to that window.
		audio = new Audio(this, width, height, mNotification.getPopupWindow(), viewControl);
		mNotification.setAudio(audio);
	}

    private void initializeNotificationBox() {
		mNotification = new NotificationWindow(this, width, height, viewControl, audio);
		// The bubble takes mMapView, so the map must already exist, and it is added to the same
		// container after the map, so it is drawn above it.
		MapNotificationBubble bubble = new MapNotificationBubble(this, mNotification, mMapView); 
		mRelativeMapContainer.addView(bubble);
		mNotification.initializeBubble(bubble);
	}
	
	private List<OAScene> getSceneDataList()
	{
		List<OAScene> scenes = mDataManager.getScenes();
		
		// This loop only logs each scene with its coordinates; the list is returned unchanged.
		for (OAScene scene : scenes) {
			if (DEBUG) Log.d(TAG, "Scene loaded - id:" + scene.id
					+  " name:" + scene.name 
					+ " log:" + mDataManager.getSceneLongitude(scene.id)
					+ " lat:" + mDataManager.getSceneLatitude(scene.id));			
		}
		
		return scenes;
	}
	
	/**
	 * 
	 * @return the integer value of the scene id, otherwise -1
	 */
	private int getSceneId()
	{
		// -1 means no scene was requested; it is returned when there are no extras or the key is
		// absent, and initializeMap then leaves the map centre as it is.
		int sceneId = -1;
		Bundle extras = getIntent().getExtras();
		if ( extras != null ) {
			if ( extras.containsKey(MapViewActivity.INTENT_EXTRA_ID_KEY) ) {
				sceneId = extras.getInt(MapViewActivity.INTENT_EXTRA_ID_KEY);
			}
		}
		return sceneId;
	}

	
	
	private Point getPoint(OAScene aScene) {
		// Starts at 0,0 and is filled with the pixel position the map view projects for the scene
		// location; the notification box uses it as the anchor for its pointer.
		Point point = new Point(0, 0);
		mMapView.projectToPixels(aScene.location, point);
		return point;

	}

	
	private void initializeMap(List<OAScene> scenes) 
	{
		if (DEBUG) Log.d(TAG,"initializeMap");
		if (DEBUG) Log.d(TAG,"scene count:" + scenes.size());
		String googleMapAPIKey = getResources().getString(R.string.map_key);
		MapIconSource mapIconSource = initializeIconSource();
		
		mMapView = new MapViewComponent(this, googleMapAPIKey, mapIconSource, false, R.drawable.markerborderdark, R.drawable.compass_anim2);
        // The built-in zoom is turned off because the layout's ZoomControls, wired below, zoom the
        // same map controller.
        mMapView.getMapView().setBuiltInZoomControls(false);
        mMapView.setSatellite(false);
        mMapView.setClusterZoomEnabled(true);
        
        mRelativeMapContainer.addView(mMapView);        
        // Shows every scene at first; filters and tours later replace this set through usePOIs.
        mMapView.usePOIs(scenes);

		mMapView.setPOITappedListener(new MapItemizedOverlay.OverlayTouchListener() {

			@Override
			public void overlayHasChanged(MapOverlayEvent event) 
			{
				// Any overlay tap leaves follow mode, so the next location fix does not pull the
				// map back to the user after it centres on the tapped point.
				setIsCenterUserLocationEnabled(false);
				
				if (event.item != null) 
				{
					// The item title must hold the scene id as a decimal string; parseInt throws
					// NumberFormatException otherwise.
					int sceneId = Integer.parseInt(event.item.getTitle());
					if (DEBUG) Log.d(TAG,"overlayHasChanged - id:" + sceneId);
					String sceneNameString = mDataManager.getSceneName(sceneId);
					if (DEBUG) Log.d(TAG,"overlayHasChanged - name:" + sceneNameString);
					
					// Only a MapOverlayItem carries its scene, so for other item types the tap is
					// logged but no box opens.
					if (event.item instanceof MapOverlayItem) {
						MapOverlayItem item = (MapOverlayItem) event.item;
						OAScene aScene = (OAScene) item.getPOI();
						
						// Projected before setCentre moves the map, so the box is anchored at the
						// scene's screen position at the moment of the tap.
						Point point = getPoint(aScene);
						mNotification.showNotificationBox(aScene, point);
						
						//center map
						double longitude = aScene.location.getLongitude();
						double latitude = aScene.location.getLatitude();
						mMapView.setCentre(latitude, longitude, true);
					}
				}
				else
				{
					// A tap that selects no item closes the notification box.
					mNotification.dismiss(true);
				}
			}
		});
		
		mMapView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if (DEBUG) Log.d(TAG,"map touch");
				// Returning false lets the map go on handling the touch.
				return false;
			}
		});
		
		mMapView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DEBUG) Log.d(TAG,"map click");
			}
		});
		
		
		// zoom in/out
		zoomControls = (ZoomControls) this.findViewById(R.id.zoomcontrols);
	    zoomControls.setOnZoomInClickListener(new View.OnClickListener() 
	    {
	      public void onClick(View v) 
	      {
	        mMapView.getMapView().getController().zoomIn();
	      }
	    });
	    zoomControls.setOnZoomOutClickListener(new View.OnClickListener() 
	    {
	      public void onClick(View v) 
	      {
	        mMapView.getMapView().getController().zoomOut();
	      }
	    });
	    
	    // map type
	    mapType = (ImageView) this.findViewById(R.id.imgMapType);
	    mapTypeText = (TextView) this.findViewById(R.id.txtMapType);
	    
	    // center image
	    mapCenter = (ImageView) this.findViewById(R.id.center);
	    
	    
	    /*
        Center map to centre scene...
	     */
	    int sceneId = getSceneId();
		// Centres on the scene passed through INTENT_EXTRA_ID_KEY, with coordinates looked up in
		// the data manager by its id.
		if (sceneId != -1) {
			if (DEBUG) Log.d(TAG,"selected scene id:" + sceneId);
			double longitude = mDataManager.getSceneLongitude(sceneId);
			if (DEBUG) Log.d(TAG,"longitude:" + longitude);
			double latitude = mDataManager.getSceneLatitude(sceneId);
			if (DEBUG) Log.d(TAG,"latitude:" + latitude);
			
			mMapView.setCentre(latitude, longitude, true);
		}

	}
	
    private void initializeMapTours() 
    {
    	final MapView map = mMapView.getMapView();
    	
		mMapTours = new MapTours(MapViewActivity.this);
		
		mMapTours.setOnTourListener(new OnTourListener() {

			@Override
			public void OnTourReset(MapTourItem oldTour) 
			{
				// oldTour is null when no tour was selected before, so there is no polyline to
				// remove.
				if (oldTour != null) {
					//remove old tour polyline from map
        			if (DEBUG) Log.d(TAG,"tour reset: removing old tour..");
					map.getOverlays().remove(oldTour.overlay);
				}
				// Redraws the map after removing the polyline, then hides tour navigation and
				// restores every scene from the data manager as points.
				map.invalidate();

				//hide tour navigation buttons
				mTourNext.setVisibility(View.GONE);
				mTourPrev.setVisibility(View.GONE);
				
				//show all pois
				mMapView.usePOIs(mDataManager.getScenes());
				
				mMapView.invalidate();
			}

			@Override
			public void OnTourChanged(MapTourItem oldTour, MapTourItem selectedTour) 
			{
				//add polyline to map
		        List<Overlay> mapOverlays = map.getOverlays();
		        
		        // Removing the previous tour's overlay before adding the new one keeps at most one
		        // tour polyline on the map from these callbacks.
		        if (oldTour != null) {
		        	//remove old tour polyline from map
        			if (DEBUG) Log.d(TAG,"tour changed: removing old tour..");
					mapOverlays.remove(oldTour.overlay);
				}
				// selectedTour is dereferenced here, so this callback expects a non-null new tour.
				mapOverlays.add(selectedTour.overlay);
				
				//filter only tour scenes to be displayed 
				filterTourScenes(selectedTour.tour);
				
				//center on the current tour point
				centerCurrentLocation(selectedTour.tour);
				
				//show tour navigation buttons
				mTourNext.setVisibility(View.VISIBLE);
				// The navigation buttons are visible only while a tour is selected, which is what
				// lets their click handlers call getSelectedTour() without a null check.
				mTourPrev.setVisibility(View.VISIBLE);
			}
        });
		
    	
    	
    	//tour navigation: next button
    	mTourNext = (Button) this.findViewById(R.id.btnNext);
    	// Hidden until OnTourChanged shows it.
    	mTourNext.setVisibility(View.GONE);
    	mTourNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DEBUG) Log.d(TAG,"next clicked");
				OATour tour = mMapTours.getSelectedTour().tour;
				// goForward changes the tour's current point; centring then follows that point and
				// does nothing if the tour has no current point.
				tour.goForward();
				
				//center current location
				centerCurrentLocation(tour);
			}
		});
    	
    	//tour navigation: prev button
    	mTourPrev = (Button) this.findViewById(R.id.btnPrev);
    	mTourPrev.setVisibility(View.GONE);
    	mTourPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DEBUG) Log.d(TAG,"prev clicked");
				OATour tour = mMapTours.getSelectedTour().tour;
				tour.goBack();
				
				//center current location
				centerCurrentLocation(tour);
			}
		});

    	
    	
    	
    	
        //enable clicks on the map
        map.setClickable(true);        
        map.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Converts the touch pixel to a GeoPoint and logs it in degrees by dividing the E6
				// microdegree values by 1E6; for example, 51500000 becomes 51.5.
				GeoPoint p = map.getProjection().fromPixels((int) event.getX(), (int) event.getY());
				
				if (DEBUG) Log.d(TAG,new StringBuilder().append(
						p.getLatitudeE6() / 1E6).append(",").append(
						p.getLongitudeE6() / 1E6).toString());
				
				// Returning false leaves panning and zooming to the map.
				return false;
			}
		});
    	
    }
    
    private void filterTourScenes(OATour tour) {
    	List<OAScene> scenes = new ArrayList<OAScene>();

    	//iterate through the tourpoints of this tour
    	for (OATourPoint tourPoint : tour.getTourPoints()) {
    		//try to convert tourpoint id to int
			try {
				//check and return the scene
				OAScene scene = mDataManager.findSceneDataWithId(Integer.parseInt(tourPoint.getSceneId()));
				// A tour point whose id is not an integer makes parseInt throw and is skipped by
				// the catch; an id with no matching scene returns null and is skipped here. For
				// ids 12, abc and 99, where only scene 12 exists, one point is shown.
				if (scene != null) {
					//add only tour points that refer to scenes
					scenes.add(scene);
				}
			} catch (Exception e) {
				// not a scene, skip this tourpoint
			}
		}
    	
    	//use the filtered scenes
    	mMapView.usePOIs(scenes);
    	// The map now shows only the tour's scenes until OnTourReset restores the full list.
    	mMapView.invalidate();
    	
    }

    /*
     * Center on current location
     * @param tour
     */
    private void centerCurrentLocation(OATour tour) {
    	//get current tourpoint
    	OATourPoint tourPoint = tour.getCurrentPoint();
    	// No current point leaves the map where it is.
    	if (tourPoint == null)
    		return;
		GeoPoint point = tourPoint.getLocation();
		mMapView.setCentre(point, true);
    }

	private MapIconSource initializeIconSource()
	{
		MapIconSource mapIconSource = new MapIconSource();
		
		Map<String, Drawable> iconSourceMap = mapIconSource.mapCategoryIcon; 
		
		// load resources
		Resources res = getResources();	
		
		List<String> categories = mDataManager.getCategories();
		for (String category : categories) {
			// Names are matched exactly and case-sensitively; a category not listed here gets no
			// entry in the map, and defaultIcon is set separately below.
			if (category.equals("Historic")) {
				iconSourceMap.put(category, res.getDrawable(R.drawable.z_historic));
			}
			else if (category.equals("Business")) {
				iconSourceMap.put(category, res.getDrawable(R.drawable.z_business));
			}
			else if (category.equals("Education")) {
				iconSourceMap.put(category, res.getDrawable(R.drawable.z_education));
			}
			else if (category.equals("Community")) {
				iconSourceMap.put(category, res.getDrawable(R.drawable.z_community));
			}
			else if (category.equals("Church")) {
				iconSourceMap.put(category, res.getDrawable(R.drawable.z_church));
			}
			else if (category.equals("Building")) {
				iconSourceMap.put(category, res.getDrawable(R.drawable.z_building));
			}
		}
		
		// default icon
		mapIconSource.defaultIcon = res.getDrawable(R.drawable.z_default_icon);
		
		return mapIconSource;
	}

	
    private void setIsCenterUserLocationEnabled(boolean isEnabled) 
    {
    	// The flag drives follow mode in the location listener, and the centre image is swapped to
    	// show whether it is on.
    	this.isCenterUserLocationEnabled = isEnabled;
    	if (isEnabled) {
    		mapCenter.setImageDrawable(getResources().getDrawable(R.drawable.z_center_active));
    		if (DEBUG) Log.d(TAG,"center active");
    	}
    	else {
    		mapCenter.setImageDrawable(getResources().getDrawable(R.drawable.z_center));
    		if (DEBUG) Log.d(TAG,"center not active");
    	}
    	mapCenter.invalidate();
	}

	/*
	 * Tracker Event Listener
	 */
	private void initializeSensor()
	{
		// set location listener to update user location on map
	    mOASensorManager.addSensorListener(new TrackerListener()
	    {
			@Override
			public void updatePose(TrackerEvent event) 
			{
				// Orientation and location are checked in separate blocks, so each event is
				// handled by the block for its type and other types are ignored.
				if(event.getEventType() == TrackerEvent.EVENT_SENSOR_ORIENTATION)
				{
					// Element 0 of the orientation array is used as the bearing of the user
					// marker.
					float direction = event.getOrientation()[0];
					mMapView.setUserBearing(direction);
				}
				
		    	
				if (event.getEventType() == TrackerEvent.EVENT_SENSOR_LOCATION) 
				{
					mUserlatitude = event.getPosition().getLatitude();
					mUserlongitude = event.getPosition().getLongitude();
					mUserAccuracy = event.getPosition().getAccuracy();
					// Marks the coordinates as a real fix, so the centre button can act on them.
					mHasUserLocation = true;
					if (DEBUG) Log.d(TAG,"mUserlatitude:" + mUserlatitude);
					if (DEBUG) Log.d(TAG,"mUserlongitude:" + mUserlongitude);
					if (DEBUG) Log.d(TAG,"mUserAccuracy: " + mUserAccuracy + "m");
					
					mMapView.setUserPosition(mUserlatitude, mUserlongitude);
					mMapView.setUserAccuracy(mUserAccuracy);
					
					if (isCenterUserLocationEnabled) {
						// Follow mode recentres on every fix until an overlay tap turns it off.
						mMapView.setCentre(mUserlatitude, mUserlongitude, true);
					}
				}
			}
	    });
	    
	    // Created here, after the location listener is registered; onPause and onResume depend on
	    // it existing.
	    initializeTiltView();
	}
		
	/*
	 * Join a string list, appending the separator after each item
	 */
	private static String Join(List<String> array, char delimiter) {
		// For the list a, b and delimiter ',' this returns "a,b,", and an empty list returns an
		// empty string.
		String result = "";
		for(String string  : array )
			result += (string) + delimiter;
		
		return result;
	}
	
	private List<OAScene> getFilteredScenes(List<String> categories) 
	{
		List<OAScene> allScenes = getSceneDataList();
		List<OAScene> filteredScenes = new ArrayList<OAScene>();
		
		for (OAScene scene : allScenes) {
			// contains uses equals, so category names must match exactly; an empty category list
			// gives no scenes.
			if (categories.contains(scene.category))
			{
				filteredScenes.add(scene);
			}
		}
		
		if (DEBUG) Log.d(TAG,"all scenes count:" + allScenes.size());
		if (DEBUG) Log.d(TAG,"selected scenes count:" + filteredScenes.size());
		
		return filteredScenes;
	}
	
    private void initializeFilter() {
    	mFilter = new Filtering(MapViewActivity.this, width, height);
        
        // With the distance filter off, both callbacks pass 0.0f as the distance to filterBy.
        mFilter.EnableDistanceFilter(false);
        mFilter.setOnFilterChangedListener(new OnFilterListener() {
			@Override
			public void OnFilterChanged(List<String> selectedCategories, float distanceFrom) {
				String categories = Join(selectedCategories, ',');
				if (DEBUG) Log.d(TAG,"filter categories:" + categories);
				if (DEBUG) Log.d(TAG,"filter distance:" + distanceFrom);
				
				// Only the selected categories narrow the result; distanceFrom is logged, and 0.0f
				// is passed in its place.
				List<OAScene> filteredScenes = mDataManager.filterBy(selectedCategories, 0.0f);
				
				mMapView.usePOIs(filteredScenes);
				mMapView.invalidate();
			}

			@Override
			public void OnFilterReset() {
				// On reset, null is passed in place of a category list, and whatever filterBy
				// returns for it is shown.
				List<OAScene> scenes = mDataManager.filterBy(null, 0.0f);
				mMapView.usePOIs(scenes);
				mMapView.invalidate();
			}				
        });
    }
    
    private void initializePopupMenu() {
    	// Receives the filter and tours built earlier, so it must run after initializeFilter and
    	// initializeMapTours.
    	mMenu = new PopupMenu(this, viewControl, mFilter, null, mMapTours);        
    }
    
    private void toggleMapType()
    {
        // The image and label are set to the mode the next tap switches to: going to satellite
        // shows the map icon and the text Map, and going back shows Satellite.
        switch (mMapType) {
		case Satellite:
			mMapView.setSatellite(false);
			mapType.setBackgroundResource(R.drawable.z_satellite);
			mapTypeText.setText("Satellite");
			mMapType = MapTypeEnum.Map;
			break;
		case Map:
			mMapView.setSatellite(true);
			mapType.setBackgroundResource(R.drawable.z_mapview);
			mapTypeText.setText("Map");
			mMapType = MapTypeEnum.Satellite;
			break;
		}
    }
	
    // ========================================================================
    // Menu Buttons Click
    // ========================================================================
	public void menu_click(View v) 
	{
		// Map type and centre are handled here; every other view id is passed to the popup menu.
		switch (v.getId()) {
		case R.id.imgMapType:
			toggleMapType();
			break;
		case R.id.center:
			if (DEBUG) Log.d(TAG,"mUserlatitude:" + mUserlatitude);
			if (DEBUG) Log.d(TAG,"mUserlongitude:" + mUserlongitude);
			// User coordinates stay 0.0 until the first location event, so the map is only centred
			// once a fix has arrived; follow mode centres it on the first update otherwise.
			if (mHasUserLocation) {
				mMapView.setCentre(mUserlatitude, mUserlongitude, true);
			}
			// Follow mode is turned on and the box is closed whether or not a fix exists yet.
			setIsCenterUserLocationEnabled(true);
			mNotification.dismiss(true);
			break;
		default:
			mMenu.mClick(v);	
			break;
		}
	}
	
}
