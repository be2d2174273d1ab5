/*
 * Shows the scene list as an activity: a SurfaceView fills the screen, the z_listview controls are
 * laid over it, and a ListViewAdapter bound to R.id.listofPOI displays the scenes from
 * DataManager. Location events from OASensorManager, taken at most once every five seconds, update
 * the adapter's coordinates, DataManager's distance list and the filtered scene list. The search
 * box either filters through DataManager.search or clears the filter, while ListviewSort and
 * PopupMenu share the same adapter. The static Audio instance is created in onCreate and
 * configured in surfaceCreated. onResume re-applies the adapter's sort order, and onPause closes
 * the log, pauses sensors and dismisses the audio.
 */
package com.selrifen.equar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrifen.androidar.tracking.TrackerEvent;
import com.selrifen.androidar.tracking.TrackerListener;
import com.selrifen.outdoorar.api.OAScene;
import com.selrifen.outdoorar.api.OASensorManager;

import java.util.List;

/**
 * Listview.java - Activity to handle and display the list view.
 * 
 */
public class Listview extends Activity implements SurfaceHolder.Callback {

	/**
	 * Singleton also used by the adapter and the sort popup, so filters and distances set here are
	 * seen by both.
	 */
	private DataManager dataManager = DataManager.getInstance();

	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;

	private ListViewAdapter listAdapter;
	private ListView list;
	private ListviewSort mSort;

	private int height;
	private int width;

	private EditText editText;

	private View viewControl;
	protected static Audio audio;
	private PopupMenu mMenu;

	private LayoutInflater controlInflater = null;

	private long previous_time = 0;
	private long current_time;
	/**
	 * Starts at 0 so the first location event always passes the five-second test.
	 */
	private long lastTimeLocationUpdated = 0;
	InputMethodManager imm;
	
	public static final String TAG = "List View";
	
    private OASensorManager sensorManager_;
    
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Opening first matters: Logger.log returns false and writes nothing while no stream is
		// open.
		Logger.openLog();
		Logger.log(TAG, "onCreate()");

		setContentView(R.layout.z_listview_holder);

		// Keep the soft keyboard hidden.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Get the Phone Screen Height & Width
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Screen size is later passed to ListviewSort and Audio.
		height = displaymetrics.heightPixels;
		width = displaymetrics.widthPixels;

		// Surface View needed for Audio
		getWindow().setFormat(PixelFormat.UNKNOWN);
		surfaceView = (SurfaceView) findViewById(R.id.listviewholder);

		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// Inflate the list view controls on top of the holder.
		controlInflater = LayoutInflater.from(this);
		// Inflated without a parent and added with fill-parent size so the controls cover the
		// surface view.
		viewControl = controlInflater.inflate(R.layout.z_listview, null);
		ViewGroup.LayoutParams layoutParamsControl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		viewControl.setBackgroundDrawable(new BitmapDrawable());
		this.addContentView(viewControl, layoutParamsControl);

		// Starts with the unfiltered scene list; onResume then replaces it with a sorted one.
		listAdapter = new ListViewAdapter(this, R.layout.z_listitem, dataManager.getScenes());
		list = (ListView) findViewById(R.id.listofPOI);
		list.setAdapter(listAdapter);
		
		// Add location listener.
		sensorManager_ = new OASensorManager(this, true);
		sensorManager_.addSensorListener(new TrackerListener() {
		
			@Override
			public void updatePose(TrackerEvent event) {
				
				// Other sensor event types are ignored.
				if(event.getEventType() == TrackerEvent.EVENT_SENSOR_LOCATION) {
					
					long currTime = System.currentTimeMillis();
					
					// Update location for every 5 seconds.
					if(currTime - lastTimeLocationUpdated > 5000) {
						
						// An event 12000 ms after an update at 6000 ms has a gap of 6000, above
						// 5000, so the list updates. At 10000 ms the gap is 4000 and the event is
						// dropped.
						lastTimeLocationUpdated = currTime;
						
						// Coordinates go to the adapter first, then DataManager recomputes
						// distances, and only then is the filtered list fetched, so the new list
						// reflects the new position. Both adapter calls refresh the rows.
						listAdapter.setCurrentLocation(event.getPosition().getLatitude(), event.getPosition().getLongitude());
						dataManager.updateCurrentDistanceList(event.getPosition().getLatitude(), event.getPosition().getLongitude());
						listAdapter.setListViewItems(dataManager.getFilteredScenes());
						
						Logger.log(TAG, 
								"Location Updated:" + "\t" + 
								event.getPosition().getProvider() + "\t" + 
								event.getPosition().getLatitude() + "\t" + 
								event.getPosition().getLongitude() + "\t" +
								event.getPosition().getAccuracy());
					}
				}
			}
		});

		// Edit text search
		initializeEditText();

		// listview-Sort implementation
		mSort = new ListviewSort(this, width, height, listAdapter);

		audio = new Audio(this, width, height, null, viewControl);
		// PopupMenu receives mSort, so the sort popup has to be built first.
		mMenu = new PopupMenu(this, viewControl, null, mSort, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		sensorManager_.resume();
		mMenu.resume();
		// Re-applies whatever sort was last chosen, which also replaces any search result shown
		// before the pause.
		listAdapter.setListViewItems(dataManager.sortBy(listAdapter.sortOrder));

		// For logging purpose.
		Logger.openLog();
		Logger.log(TAG, "onResume()");
	}

	@Override
	protected void onPause() {
		
		// Writes the entry before closing, since nothing is written once the stream is closed.
		Logger.log(TAG, "onPause()");
		Logger.closeLog();
		
		super.onPause();

		// Pairs with sensorManager_.resume() in onResume.
		sensorManager_.pause();
		
		audio.dismiss();
		audio.controlbymyself = false;
		}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Uses the static audio, so it relies on onCreate having assigned it. The AudioManager is
		// handed over before the other audio setup calls.
		audio.setAudioManager((AudioManager) getSystemService(Context.AUDIO_SERVICE));
		audio.set_maxcurrent();
		audio.get_currently_playing();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	// Prepare the back button to exit the application when back from this
	// activity.
	@Override
	public void onBackPressed() {
		Intent intent_splash = new Intent(getApplicationContext(), Equar2011Activity.class);                    
        startActivity(intent_splash);
        // Starts Equar2011Activity and then kills this process.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

	public void menu_click(View v) {
		mMenu.mClick(v);
	}

	private void initializeEditText() {
		// Edit text search
		editText = (EditText) findViewById(R.id.searchText);

		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				// Other editor actions are ignored.
				if(actionId == EditorInfo.IME_ACTION_SEARCH) {
					
					// An empty box resets the search: the filter is set to distance 0 and an empty
					// term, and the full list is re-sorted with the adapter's current order.
					if(editText.getText() == null || "".equals(editText.getText().toString())){
						Toast.makeText(Listview.this, "Reset search result.", Toast.LENGTH_SHORT).show();
						Logger.log(TAG, "Reset search result.");
						editText.clearFocus();
						dataManager.setFilterDistance_SearchTerm(0f, "");
						listAdapter.setListViewItems(dataManager.sortBy(listAdapter.sortOrder));
					} else{
						Toast.makeText(Listview.this, "Start searching...", Toast.LENGTH_SHORT).show();
						Logger.log(TAG, "Search with keyword:" + "\t" + editText.getText());
						editText.clearFocus();
						// The keyword is lower-cased before DataManager searches with it.
						List<OAScene> searchResult = dataManager.search(editText.getText().toString().toLowerCase());
						listAdapter.setListViewItems(searchResult);
						
						// Message wording follows the match count: none, one, or the number found.
						if(searchResult.size() == 0){
							Toast.makeText(Listview.this, "No match found.", Toast.LENGTH_SHORT).show();
						} else if(searchResult.size() == 1){
							Toast.makeText(Listview.this, "Found one match.", Toast.LENGTH_SHORT).show();
							
						} else{
							Toast.makeText(Listview.this, "Found " + searchResult.size() + " matches.", Toast.LENGTH_SHORT).show();
						}
					}
				}
				// Returning false reports the action as not consumed, so the widget's default
				// handling still runs.
				return false;
			}
		});
	}
	
	public static final String INTENT_EXTRA_CALLED_FROM = "callFrom";
}
