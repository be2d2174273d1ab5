/*
 * Builds an augmented-reality screen: a 3D world view with a scene graph and light, a compass
 * overlay, and a transparent control layer holding a category filter menu, notification window and
 * audio controls. Each onResume rebuilds all of it through initViews, which creates the sensor
 * manager and world view, starts a background thread that fills the scene graph, and registers
 * listeners for GPS accuracy, device tilt and touches. onPause stops those components and resets
 * the shared DataManager, so fields are only valid between an onResume and the next onPause. Key
 * presses toggle the menu and a spoofed GPS filter, and step through a fixed list of spoof
 * locations.
 */
package com.selrifen.equar;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.selrifen.androidar.components.Component;
import com.selrifen.androidar.data.representation.SceneGraph;
import com.selrifen.androidar.data.representation.TouchEvent;
import com.selrifen.androidar.data.representation.TouchListener;
import com.selrifen.androidar.data.representation.graph.LODNode;
import com.selrifen.androidar.data.representation.loader.LoadingThread;
import com.selrifen.androidar.data.representation.loader.MTLOBJLoader;
import com.selrifen.androidar.data.representation.model.LOD;
import com.selrifen.androidar.data.representation.model.Light;
import com.selrifen.androidar.data.representation.vector.Vector4f;
import com.selrifen.androidar.sensors.gps.filters.GPSFilterSpoofed;
import com.selrifen.androidar.tracking.TrackerEvent;
import com.selrifen.androidar.tracking.TrackerListener;
import com.selrifen.androidar.tracking.registration.ARSpatialRegistration;
import com.selrifen.androidar.viewcomponents.ARViewComponent;
import com.selrifen.outdoorar.api.OACompassHelperViewComponent;
import com.selrifen.outdoorar.api.OAScene;
import com.selrifen.outdoorar.api.OASensorManager;
import com.selrifen.outdoorar.data.OADataManager;
import com.selrifen.outdoorar.preliminary.OAViewTiltController;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class ARViewActivity extends Component {
	/**
	 * Log tag
	 */
	private static final String TAG = "ARview";

	/**
	 * Manager of all the sensors. This object holds the current sensed values of the device. It must be started
	 * and stopped with the Android App LifeCycle
	 */
	protected OASensorManager sensorManager;

	/**
	 * Manager of all the scene data loaded from data provider.
	 */
	protected OADataManager dataManager_;

	/**
	 * The 3D view that displays the Augmented views
	 */
	private ARVRViewComponent worldView;

	/**
	 * The graph that keeps all the virtual content
	 */
	private SceneGraph sceneGraph;

	/**
	 * The light source added to the scene graph
	 */
	private Light light;

	/**
	 * This view is intended to be used as an overlay over the AR view. 
	 */
	private OACompassHelperViewComponent compassView;

	/**
	 * The thread that loads the content
	 */
	private Thread sceneLoaderThread;
	
	/**
	 * Built in set_UI around the control overlay; opened and closed by the menu key and by
	 * menu_click.
	 */
	private PopupMenu mMenu;

	/**
	 * Shows details for a touched scene id; built in set_UI and driven by touchHandler.
	 */
	private NotificationWindow notification;
	
	/**
	 * Created in initViews and paused and resumed with the activity; a LOW tilt starts the map
	 * screen.
	 */
	private OAViewTiltController tiltController;
	
	/**
	 * audio
	 */
	protected static Audio audio;
	
	/**
	 * Inflates the z_arview control layout in set_UI.
	 */
	private LayoutInflater controlInflater = null;
	
	/**
	 * Simple instance of the ARViewComponent that is the wrapper for all the views to be shown
	 */
	private ARViewComponent arViewComponent;

	/**
	 * The Spatial Registration used to store the spatial registration of the augmented view
	 */
	private ARSpatialRegistration registration = null;
	
	/**
	 * Gates compass creation in enableARView. setViewComponents sets it only after enableARView
	 * has run, so the field's initial value decides the first call.
	 */
	private boolean compassVisible = true;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are not built here: initViews runs from onResume, so every resume recreates them.
        super.onCreate(savedInstanceState);	
    }
	
	@Override
	protected void onPause() {
		// Every field used below is created in initViews, so this assumes onResume has run first.
		super.onPause();
		tiltController.pause();
		sensorManager.pause();
		worldView.onPause();	
		arViewComponent.onPause();
		audio.dismiss();
		// Clears the flag so the audio does not stay under its own control after the screen is
		// left.
		audio.controlbymyself=false;
		//Reset the shared scene data
		DataManager.getInstance().reset();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		 // Shows a short notice on every resume that this screen is the older AR view.
		 Toast.makeText(this, "THIS IS OLD AR VIEW", Toast.LENGTH_SHORT).show();

		// Must run before the calls below, which use the sensor manager, world view and tilt
		// controller that initViews creates.
		initViews();
		worldView.onResume();
		sensorManager.resume();
		tiltController.resume();
		sensorManager.useAccurateAccelerometer();
		audio.setAudioManager((AudioManager)getSystemService(Context.AUDIO_SERVICE));
		// Sets a filter distance of 4000 with an empty search term on the shared data each time
		// the screen resumes.
		DataManager.getInstance().setFilterDistance_SearchTerm(4000,"");
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
    /**
     * Turns the world view grid on and marks the compass as visible for later enableARView calls.
     */
    private void setViewComponents() {
    	try {
    		worldView.setGridVisible(true);
    	} catch (ClassCastException cce) {
    		Log.e("Class cast Exception", "PARAM_GRID_VISIBLE is the wrong type, it should be a Boolean value");
    	}
    	try {
    		compassVisible = true;
    	} catch (ClassCastException cce) {
    		Log.e("Class cast Exception", "PARAM_COMPASS_VISIBLE is the wrong type, it should be a Boolean value");
    	}
    }
    
    /**
     * Views added with addContentView later are drawn above earlier ones, so the compass goes in
     * before set_UI adds the control layer on top.
     */
    private void enableARView() {
        //Create the compass viewcomponent overlay
    	Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	if (compassVisible) {
    		// Sized to the full display; the numeric arguments are passed through as they stand.
    		compassView = new OACompassHelperViewComponent(sensorManager, dataManager_, this, 18, true, true , 
        		 display.getWidth(), display.getHeight(), 0, -110, false);
        
    		Resources r = getResources();
    		compassView.setDrawableCompass(r.getDrawable(R.drawable.compass));
    		compassView.setDrawableLeftArrow(r.getDrawable(R.drawable.arrow_blue_left));
    		compassView.setDrawableMiddleArrow(r.getDrawable(R.drawable.arrow_blue_down));
    		compassView.setDrawableRightArrow(r.getDrawable(R.drawable.arrow_blue_right));
    	
    		// Attach it to the Activity as an overlay
    		addContentView(compassView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    		// Views that skip drawing by default never get onDraw calls; this turns drawing on for
    		// the overlay.
    		compassView.setWillNotDraw(false);
    	}

    	set_UI();
    	//Start the actual rendering of the openGL surface
    	worldView.startLoading();  
    }
    
    /**
     * Builds the transparent control overlay and the menu, notification and audio objects that
     * share it, all sized from the screen's pixel metrics.
     */
    public void set_UI(){
    	DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;
		
		//Add a transparent control overlay
		ViewGroup.LayoutParams layoutParamsControl = null;
		View viewControl = null;
		
		controlInflater = LayoutInflater.from(this);
		viewControl = controlInflater.inflate(R.layout.z_arview, null);
		layoutParamsControl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		// An empty BitmapDrawable as background keeps the inflated layout see-through over the AR
		// view.
		viewControl.setBackgroundDrawable(new BitmapDrawable());
		addContentView(viewControl, layoutParamsControl);
		
		
		
		//add popup menu
		Filtering mfiltering = new Filtering(this, width, height);
		// Only category filtering is offered; the distance filter is switched off.
		mfiltering.EnableDistanceFilter(false);
		mfiltering.setOnFilterChangedListener(new OnFilterListener() {

			// Turns every scene's LOD nodes off, then turns back on only those from scenes
			// matching the selected categories. If scenes of categories A and B exist and only A
			// is selected, B's nodes stay off. Scenes without an LOD are skipped in both passes.
			@Override
			public void OnFilterChanged(List<String> selectedCategories, float distance) {
				DataManager dataManager = DataManager.getInstance();
				
				// Deactivate all scenes, then activate those in the selected categories
				List<OAScene> sceneList = dataManager.getScenes();
				for (OAScene scene : sceneList) {
					LOD lod = scene.getAssociatedLOD();
					if (lod!= null) {
						for (LODNode lodNode : lod.getAssociatedLODNodes()) {
							lodNode.deactivate();
						}
					}
				}
				// Called with a distance of 0 alongside the category list.
				List <OAScene> selectedScenes = dataManager.filterBy(selectedCategories, 0);

				for (OAScene scene : selectedScenes) {
					LOD lod = scene.getAssociatedLOD();
					if (lod!= null) {
						for (LODNode lodNode : lod.getAssociatedLODNodes()) {
							lodNode.activate();
						}
					}
				}
			}

			// Undoes any filtering by activating the LOD nodes of every scene.
			@Override
			public void OnFilterReset() {
				List<OAScene> sceneList = DataManager.getInstance().getScenes();
				for (OAScene scene : sceneList) {
					LOD lod = scene.getAssociatedLOD();
					if (lod!= null) {
						for (LODNode lodNode : lod.getAssociatedLODNodes()) {
							lodNode.activate();
						}
					}
				}
			}
		});
		mMenu = new PopupMenu(this, viewControl, mfiltering, null, null);
		
		// On the first call the static audio field is still unset here; it is assigned on the next
		// line.
		notification = new NotificationWindow(this, width, height, viewControl, audio, compassView);
		audio = new Audio (this, width, height, notification.getPopupWindow(), viewControl);
		// Hands the new Audio to the notification, whose constructor received the previous value.
		notification.setAudio(audio);
    }

    public void menu_click(View v) {
    	mMenu.mClick(v);
    }
    
    /**
     * Holds the fourteen locations made by setupSpoofLocations; spoofLocationCurrent indexes into
     * it.
     */
    private ArrayList<Location> spoofLocations = new ArrayList<Location>();

    /**
     * Created in initViews from the current spoof location and added to the sensor manager while
     * spoofed is true.
     */
    private GPSFilterSpoofed spoofFilter;
    private int spoofLocationCurrent = 0;
	/**
	 * Tracks whether spoofFilter is attached; initViews attaches it and sets this to true, so
	 * spoofing starts enabled.
	 */
	private boolean spoofed = false;

    /**
     * Returning true consumes the key, so the volume keys step through spoof locations instead of
     * changing the volume.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	// The menu key toggles the popup menu and the location spoofing
    	if (keyCode == KeyEvent.KEYCODE_MENU) {
        	mMenu.open_close();
        	
        	// Enable/disable spoof location
        	if (spoofed) {
        		sensorManager.removeGPSFilter(spoofFilter);
        		spoofed = false;
    			Toast.makeText(this, "GPS spoof DISABLED", Toast.LENGTH_SHORT).show();
        	} else {
        		sensorManager.addGPSFilter(spoofFilter);
        		spoofed = true;
    			Toast.makeText(this, "GPS spoof: " + spoofLocationCurrent, Toast.LENGTH_SHORT).show();
        	}
        	return true;
        } else if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            // Wraps forward: with 14 locations, index 13 becomes (13+1)%14 = 0.
            spoofLocationCurrent = (spoofLocationCurrent+1) % spoofLocations.size();
            spoofFilter.setLocation(spoofLocations.get(spoofLocationCurrent));
            //Remove and re-add filter. This is so the listener broadcasts
            if(spoofed){
	            sensorManager.removeGPSFilter(spoofFilter);
	            sensorManager.addGPSFilter(spoofFilter);
            }
            return true;
        } else if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            // Adding the size before taking % keeps the value non-negative, since Java's % keeps
            // the sign of the left operand: index 0 becomes (0-1+14)%14 = 13.
            spoofLocationCurrent = (spoofLocationCurrent-1 + spoofLocations.size()) % spoofLocations.size();
            spoofFilter.setLocation(spoofLocations.get(spoofLocationCurrent));
            //Remove and re-add filter. This is so the listener broadcasts
            if(spoofed){
	            sensorManager.removeGPSFilter(spoofFilter);
	            sensorManager.addGPSFilter(spoofFilter);	            
            }
            return true;
        }
    	return super.onKeyUp(keyCode, event);
    }
    
    /**
     * Creates every component in dependency order: the sensor and data managers first, then the
     * world view that needs them, then overlays and listeners that use the world view, compass and
     * sensor manager.
     */
    private void initViews() {
    	  sensorManager = new OASensorManager(this, true);
          
          dataManager_ = DataManager.getInstance().getOADataManager();
          
          // Init the Wavefront and MTL loader. This loads all the models in memory
          MTLOBJLoader.loadFromLocalAssets(getApplicationContext());
          // Sets the model file name used by LoadingThread.
          LoadingThread.setModelFileName("model.msh");
          
          worldView = new ARVRViewComponent(this, dataManager_, sensorManager);
          sceneGraph = worldView.getSceneGraph();
          
          arViewComponent = new ARViewComponent(this);
          // The AR view component becomes the base content, and the world view is stacked above it
          // at full size.
          setContentView(arViewComponent);
          addContentView(worldView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
          
          //Create a light source in the scene graph
          light = new Light(0, 2, 0, 1, new Vector4f(0.0823f, 0.3294f, 0.58f, 1f), new Vector4f(0f, 0f, 0f, 1f), new Vector4f(1f, 1f, 1f, 1f));
          // Light values are used as they stand.
          worldView.getSceneGraph().addLight(light);
          
           //Enable the viewcomponents
          enableARView();
          
          //Add the overlay views and the necessary listners 
          setViewComponents();
          // Starts the background scene loader once the world view and scene graph exist.
          sceneLoad();
          
          /* 
           * This listener runs in parallel to the ARView sensor listeners.
           * On location updates it passes the GPS accuracy to the compass overlay.
           */
          TrackerListener currentSensorListener = new TrackerListener() {
  			@Override
  			public void updatePose(TrackerEvent event) {
  				// Only location events act; the orientation branch is empty.
  				int sensorType = event.getEventType();
  				
  				if (sensorType == TrackerEvent.EVENT_SENSOR_ORIENTATION) {
  					
  				} else if (event.getEventType() == TrackerEvent.EVENT_SENSOR_LOCATION) {
  					
  					//Pass the accuracy to the compass overlay
  					if (event.getPosition().hasAccuracy()) {	
  						float accuracy = event.getPosition().getAccuracy();
  						Log.d("Accuracy", accuracy+"");
  						try {
  							compassView.setAccuracy(accuracy);
  						} catch (NullPointerException e) {
  							// Called only if the try block threw NullPointerException.
  							compassView.setAccuracy(0f);
  						}
  					} else {
  						Log.d("Accuracy", "Not available.");
  						// Without an accuracy figure on the fix, 0 is passed to the compass.
  						compassView.setAccuracy(0f);			
  					}
  					Log.d("LocFrom", event.getPosition().getProvider() + "");
  				}
  			}
          };
          
          // Built with 1.0 and the sensor manager; its listener reacts only to the LOW
          // orientation.
          tiltController = new OAViewTiltController(1.0, this.sensorManager);
          tiltController.addListener(new OAViewTiltController.ViewTiltListener() {
  			
  			@Override
  			public void onTiltUpdate(OAViewTiltController.ViewTiltListener.Orientation orientation) {
  				
  				if (orientation == OAViewTiltController.ViewTiltListener.Orientation.HIGH) {
  					
  				} else if (orientation == OAViewTiltController.ViewTiltListener.Orientation.LOW) {
  					// Tilting the device down switches to the map view
  					Intent intent_map = new Intent(ARViewActivity.this, MapViewActivity.class);
  					// Starts the map screen on each LOW update while this screen is active.
  					startActivity(intent_map);
  				}
  				
  			}
  		});
          
          this.sensorManager.addSensorListener(currentSensorListener);
          
          // Must run first: the next line reads index 0, which needs the list filled.
          setupSpoofLocations();
          spoofFilter = new GPSFilterSpoofed(spoofLocations.get(spoofLocationCurrent));
          spoofed = true;
          // Spoofed positions are fed in from the start, matching spoofed = true above.
          sensorManager.addGPSFilter(spoofFilter);
          
          // Sends the touched scene's id as arg1, or -1 when no scene was hit, to touchHandler.
          worldView.addTouchListener(new TouchListener() {
  			@Override
  			public void touched(TouchEvent event) {
  				if (event.getScene() != null) {
  					Message msg = Message.obtain(touchHandler, 0, event.getScene().id, 1);
  					touchHandler.sendMessage(msg);
  				} else {
  					Message msg = Message.obtain(touchHandler, 0, -1, 1);
  					touchHandler.sendMessage(msg);
  				}
  			}
  		});
    }
    
    /**
     * Clears the list and index first so repeated resumes start again from location 0 with exactly
     * fourteen entries. Each later location is copied from the one before, keeping provider,
     * altitude, accuracy and time, and changes only latitude and longitude.
     */
    private void setupSpoofLocations() {

        spoofLocationCurrent = 0;
        spoofLocations.clear();
        // Spoofing Locations
        Location spoofLoc = new Location("SPOOF_FILTER");
        spoofLoc.setLatitude(-43.533216);
        spoofLoc.setLongitude(172.632771);
        spoofLoc.setAltitude(0);
        spoofLoc.setAccuracy(0.1f);
        spoofLoc.setTime(System.currentTimeMillis());
        spoofLocations.add(spoofLoc);
        
                
        Location spoofLoc1 = new Location(spoofLoc);
        spoofLoc1.setLatitude(-43.533196);
        spoofLoc1.setLongitude(172.632975);
        spoofLocations.add(spoofLoc1);
        
        Location spoofLoc2 = new Location(spoofLoc1);
        spoofLoc2.setLatitude(-43.533043);
        spoofLoc2.setLongitude(172.632975);
        spoofLocations.add(spoofLoc2);
        
        Location spoofLoc3 = new Location(spoofLoc2);
        spoofLoc3.setLatitude(-43.532548);
        spoofLoc3.setLongitude(172.633702);
        spoofLocations.add(spoofLoc3);
        

        Location spoofLoc4 = new Location(spoofLoc3);
        spoofLoc4.setLatitude(-43.532108);
        spoofLoc4.setLongitude(172.632635);
        spoofLocations.add(spoofLoc4);
        

        Location spoofLoc5 = new Location(spoofLoc4);
        spoofLoc5.setLatitude(-43.531897);
        spoofLoc5.setLongitude(172.632960);
        spoofLocations.add(spoofLoc5);
        

        Location spoofLoc6 = new Location(spoofLoc5);
        spoofLoc6.setLatitude(-43.531725);
        spoofLoc6.setLongitude(172.632955);
        spoofLocations.add(spoofLoc6);
        

        Location spoofLoc7 = new Location(spoofLoc6);
        spoofLoc7.setLatitude(-43.531607);
        spoofLoc7.setLongitude(172.632952);
        spoofLocations.add(spoofLoc7);
        

        Location spoofLoc8 = new Location(spoofLoc7);
        spoofLoc8.setLatitude(-43.531487);
        spoofLoc8.setLongitude(172.632948);
        spoofLocations.add(spoofLoc8);
        

        Location spoofLoc9 = new Location(spoofLoc8);
        spoofLoc9.setLatitude(-43.530974);
        spoofLoc9.setLongitude(172.631745);
        spoofLocations.add(spoofLoc9);
        

        Location spoofLoc10 = new Location(spoofLoc9);
        spoofLoc10.setLatitude(-43.530972);
        spoofLoc10.setLongitude(172.632071);
        spoofLocations.add(spoofLoc10);
        

        Location spoofLoc11 = new Location(spoofLoc10);
        spoofLoc11.setLatitude(-43.529799);
        spoofLoc11.setLongitude(172.631276);
        spoofLocations.add(spoofLoc11);
        

        Location spoofLoc12 = new Location(spoofLoc11);
        spoofLoc12.setLatitude(-43.529798);
        spoofLoc12.setLongitude(172.631744);
        spoofLocations.add(spoofLoc12);
        

        Location spoofLoc13 = new Location(spoofLoc12);
        spoofLoc13.setLatitude(-43.529790);
        spoofLoc13.setLongitude(172.632142);
        spoofLocations.add(spoofLoc13);
    }

    /*
     * The contents of the SceneGraph are manipulated in a separate thread.
     */
    private void sceneLoad() {
        // Start the thread that adds the content to the graph
        sceneLoaderThread = new Thread(new Runnable() {
             // Runs off the UI thread so the wait and the graph fill do not block the screen.
             public void run() {
       
                 // Spins with no sleep until the world view reports it is initialised; a null
                 // world view ends the wait at once.
                 while ((worldView != null) && !worldView.initialised()) {
                 };
                 
                // The cast needs getScenes to return an ArrayList, or it throws
                // ClassCastException.
                ArrayList<OAScene> sceneList = (ArrayList<OAScene>) DataManager.getInstance().getScenes();
            
                for (OAScene scene : sceneList) {
                	// Adds every scene from the shared data to the graph in list order.
                	sceneGraph.addSceneToNodeTree(scene);
                }
                 
            }
        });
        // Start the thread
        sceneLoaderThread.start();
    }
  /**
   * The no-argument Handler binds to the looper of the thread that creates the activity, so touch
   * messages are handled there. Only what 0 is acted on.
   */
  Handler touchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
					// A negative id means the touch hit no scene: the notification is dismissed
					// and the pointing arrow hidden.
					if (msg.arg1 < 0) {
						notification.dismiss(false);
						compassView.showPointingArrow(false);
					} else {
						notification.showNotificationBox(msg.arg1);
						if (compassView != null) {
							// The compass selects scenes by the decimal string form of the id.
							compassView.selectScene(Integer.toString(msg.arg1));
							compassView.showPointingArrow(true);
						}
					}
				break;
			default:
				break;
			}
		}
	};
}
