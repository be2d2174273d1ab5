/*
 * Keeps one process-wide scene catalogue that is built from a local SQLite database plus the app's
 * assets, then sorted, filtered and searched for display. The constructor loads scenes and
 * categories and attaches a media directory to each scene from the scene_has_media table before
 * adding them. Callers push a position into updateCurrentDistanceList, which fills a distance list
 * parallel to the current scene order; sortBy and getFilteredScenes then rely on that index
 * alignment. Per-scene lookups go through a one-entry cache, and media queries resolve files under
 * the scene's media directory through the static AssetManager, so setApplicationContext must run
 * before them.
 */
package com.selrifen.equar;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.util.Log;

import com.selrifen.androidar.data.SceneData;
import com.selrifen.androidar.data.management.DataLoaderLocalSQL;
import com.selrifen.androidar.utils.DistanceTools;
import com.selrifen.outdoorar.api.OAScene;
import com.selrifen.outdoorar.data.OADataManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public class DataManager extends OADataManager {
	
	/**
	 * Each constant carries a display label in criteria, returned by getCriteria.
	 */
	public static enum SortOrder {
		DISTANCE_ASCENDING("Distance First"),
		NAME_ASCENDING("Name First"),
		CATEGORY_ASCENDING("Category First"),
		ID_ASCENDING("No Order");
		
        private String criteria;
		
		SortOrder(String criteria) {
			this.criteria = criteria;
		}
		
		String getCriteria() {
			return criteria;
		}
    }
	
	public static final String DB_FULL_PATH = "/data/data/com.selrifen.equar/databases/allscenes.db";
    
	private static final String ASSET_SCENE_ROOT = "scene";
	private static final String ASSET_MEDIA_ROOT = ASSET_SCENE_ROOT + "/media";
	private static final String SCENE_MEDIA_KEY = "media";
	
	/**
	 * Created lazily by getInstance and never replaced, so every caller shares the same lists,
	 * filters and position.
	 */
	private static DataManager instance = null;
	
	private static Context context = null;
	/**
	 * Set only by setApplicationContext; every asset lookup below uses it.
	 */
	private static AssetManager assetManager = null;

	// local cache for the scene that findSceneDataWithId has found the last time
	private OAScene   findCache;
	/**
	 * Filled once in the constructor from the SQL loader and returned as is by getCategories.
	 */
	private List<String> categories = null;
	/**
	 * Starts as DISTANCE_ASCENDING, so getFilteredScenes sorts by distance until sortBy picks
	 * another order.
	 */
	private SortOrder sortOrder = SortOrder.DISTANCE_ASCENDING;	
	
	// scenes in current order and their distances to the last known position
	private List<OAScene> currentSceneList = new ArrayList<OAScene>();
	/**
	 * Parallel to currentSceneList: entry i is the distance of scene i, rounded down to one
	 * decimal.
	 */
	private List<Float>  currentDistance = new ArrayList<Float>();
	/**
	 * Last position given to updateCurrentDistanceList; sortBy reuses it, and it is 0,0 until the
	 * first update.
	 */
	private double mLatitude  = 0;
	private double mLongitude = 0;
	
	/**
	 * Empty means no name filtering in getFilteredScenes.
	 */
	private String			 searchTerm             = "";
	/**
	 * 0 means no distance limit; any other value keeps scenes whose rounded distance is at most
	 * this.
	 */
	private float            filterDistance         = 0.0f;
	/**
	 * Null or empty means every category passes.
	 */
	private List<String>     filter_category = new ArrayList<String>();

	private ArrayList<String> tmpImageClips_ = new ArrayList<String>();
	private ArrayList<String> tmpAudioClips_ = new ArrayList<String>();
	private ArrayList<String> tmpVideoClips_ = new ArrayList<String>();
	
	/**
	 * First call runs the constructor, which reads the database, so the first access is the slow
	 * one.
	 */
	public static DataManager getInstance() {
		
		if (instance == null) {			
			instance = new DataManager();
		}
		
		return instance;
	}
	
	public static void setApplicationContext(Context context) {

		DataManager.context = context;

		// A null context leaves the previous AssetManager in place.
		if (DataManager.context != null) {
			assetManager = DataManager.context.getAssets();
		}
	}
	
	protected DataManager() {

		// load scene data
		super(ASSET_SCENE_ROOT);
        
		// load data from local SQL
		DataLoaderLocalSQL loader = new DataLoaderLocalSQL(DB_FULL_PATH);
		List<SceneData> scenes = loader.getSceneData();
		categories = loader.getCategories();
		loader.finalize();

		// This is the same list object getScenes returns, so later sorting and swaps reorder the
		// catalogue itself.
		currentSceneList = getScenes();

		//load media index
		File dbFile = new File(DB_FULL_PATH);
		// Without the file no scene receives media from the table; only the Viewpoint default
		// below is applied.
		if (dbFile.exists()) {
			SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_FULL_PATH, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			if (null != db) {			
				// Each row pairs a scene id with one media id; the inner loop attaches it to the
				// first SceneData with that id, so media for an unknown scene id is ignored.
				Cursor cursor = db.rawQuery("SELECT s.scene_id, shm.media_id FROM scene AS s, scene_has_media AS shm WHERE s.scene_id = shm.scene_id", null);		
				while(cursor.moveToNext()) {
					int sceneId = cursor.getInt(0);

					for(SceneData sceneData : scenes) {
						if (sceneData.id == sceneId) {
							// The value is the asset-relative directory, e.g. media id 42 gives
							// "scene/media/42".
							sceneData.addExtraAttrib(SCENE_MEDIA_KEY, ASSET_MEDIA_ROOT + "/" + cursor.getString(1));
							break;
						}
					}
				}
				cursor.close();
				db.close();			
			} else {
				Log.e("DataManager", "SQL Database file " + DB_FULL_PATH + " corrupted.");
			}
		} else {
			Log.e("DataManager", "SQL Database file " + DB_FULL_PATH + " not found, cannot load media.");
		}
		
		// make sure that all viewpoints have a media directory
		for(SceneData sceneData : scenes) {
			// Viewpoints that got no row from the table fall back to a fixed media directory, so
			// the media getters below still have a path.
			if(sceneData.category.equals("Viewpoint") && sceneData.getExtraAttrib(SCENE_MEDIA_KEY) == null) {
				sceneData.addExtraAttrib(SCENE_MEDIA_KEY, ASSET_MEDIA_ROOT + "/70000");
			}
		}
		
		// add scenes to data manager
		for(SceneData sceneData: scenes) {
			// omit viewpoint overlays when AR is disabled
			if(ARMapViewActivity.xDisableAR && sceneData.category.equals("Viewpoint")) {
				// Viewpoints are left out of the catalogue entirely, so none of the lookups below
				// will find them.
				continue;
			}
			sceneData.setCullingEnabled(false);
			this.addScene(new OAScene(sceneData));
		}
	}

	// Reset the option to all scenes
	public void reset( )
	{
		// Clears only the distance limit and search term; the category filter and sort order stay
		// as they are.
		setFilterDistance_SearchTerm( 0.0f, "" );
	}

	public OADataManager getOADataManager() {
		return this;
	}
	
	public List<String> getCategories( ) {
		return categories;
	}
	
	/**
	 * Reorders the shared scene list in place for name, category or id; DISTANCE_ASCENDING does
	 * nothing here because distance sorting needs the distance list and happens in sortByDistance.
	 */
	private void setSortOrder( SortOrder order )
	{
		sortOrder = order;

		// Sort list according to sorting criteria
		switch( sortOrder )
		{
			case DISTANCE_ASCENDING:
				break;
			case NAME_ASCENDING:
				Collections.sort(scenes, new SceneNameComparator());
				break;
			case CATEGORY_ASCENDING:
				Collections.sort(scenes, new SceneCategoryComparator());
				break;
			case ID_ASCENDING:
				Collections.sort(scenes, new SceneIDComparator());
				break;
			default:
				break;
		}
		
		currentSceneList = getScenes();
	}
	
	/**
	 * Distances are recomputed after reordering so that entry i again matches scene i before
	 * filtering indexes both lists together.
	 */
	public List<OAScene> sortBy( SortOrder order ){
		
		setSortOrder( order );

		updateCurrentDistanceList( mLatitude, mLongitude );	
	
		return getFilteredScenes();
	}

	/**
	 * For DISTANCE_ASCENDING this swaps both lists together, e.g. distances 5.0, 2.1, 3.3 become
	 * 2.1, 5.0, 3.3 after the first pass and 2.1, 3.3, 5.0 after the second, with scenes moved in
	 * step; other orders return the list untouched.
	 */
	private List<OAScene> sortByDistance( )
	{
		float distance_temp;
		OAScene scene_temp;
		List<OAScene> orgList = null;

		if( sortOrder == SortOrder.DISTANCE_ASCENDING )
		{
			orgList = currentSceneList;
			
			// Bounds come from currentDistance, so scenes beyond its length are not moved; call
			// updateCurrentDistanceList first so the lengths match.
			for( int i = 0; i < currentDistance.size() - 1; i++ )
			{
				for( int j = i + 1; j < currentDistance.size(); j++ )
				{
					// Sort distance
					if( currentDistance.get(i) > currentDistance.get(j) )
					{
						distance_temp = currentDistance.get(i);
						currentDistance.set( i, currentDistance.get(j) );
						currentDistance.set( j, distance_temp) ;
										
						// Sort scene list as same as distance
						scene_temp = orgList.get(i);
						orgList.set(i, orgList.get(j));
						orgList.set(j, scene_temp);
					}
				}
			}
			
			currentSceneList = orgList;
			
			return orgList;
		}
		
		orgList = getScenes();
		return orgList;
	}
	
	/**
	 * The category list is stored as given, not copied; null or empty disables category filtering.
	 */
	public List<OAScene> filterBy( List<String> categories, float distance ){
		
		filterDistance = distance;
		filter_category = categories;

		return getFilteredScenes();
	}
	
	public void setFilterDistance_SearchTerm( float distance, String term ){
		filterDistance = distance;
		searchTerm = term;		
	}

	/**
	 * The term is compared as given against lowercased scene names, so only lowercase terms can
	 * match.
	 */
	public List<OAScene> search( String term )
	{
		searchTerm = term;
		return getFilteredScenes();
	}
	
	/**
	 * Runs three filters in sequence (distance, name, category); a stage with no criterion passes
	 * the previous list object on unchanged, and an empty input gives an empty list.
	 */
	public List<OAScene> getFilteredScenes( ){
		List<OAScene> sceneList  = new ArrayList<OAScene>();
		List<OAScene> tempList   = new ArrayList<OAScene>();
		List<OAScene> finalList  = new ArrayList<OAScene>();
		List<OAScene> orgList;

		orgList = sortByDistance( );		
		for( int i = 0; i < orgList.size(); i++ )
		{
			if( filterDistance == 0.0f )
			{
				// when there is no distance , do not filter
				tempList = orgList;
				break;
			}
			
			// Uses the same index i in both lists, which relies on the alignment kept by
			// updateCurrentDistanceList.
			if( currentDistance.get(i) <= filterDistance )
				tempList.add( orgList.get(i) );
		}

		for( OAScene sd : tempList )
		{
			if( searchTerm == "" )
			{
				// no search term available, do not filter anymore
				sceneList = tempList;
				break;
			}
			
			if( sd.name.toLowerCase().contains( searchTerm ))
			{
				sceneList.add( sd );
			}
		}

		for( OAScene sd : sceneList )
		{
			if( filter_category == null || filter_category.isEmpty() )
			{
				// no category specified, do not filter anymore
				finalList = sceneList;
				break;
			}
			
			if( filter_category.contains( sd.category ))
			{
				finalList.add( sd );
			}
		}
		
		return finalList;
	}
	
	public List<OAScene> getScenes() {
		return scenes;
	}

	/**
	 * Repeated lookups of the same id return the cached scene without scanning; an unknown id
	 * returns null and leaves the cache as it was.
	 */
	public OAScene findSceneDataWithId(int sceneId) {
		// check the cache first
		if (findCache != null && sceneId == findCache.id) {
			return findCache;
		}

		// search and cache the match
		for (OAScene sd: scenes) {
			if (sd.id == sceneId) {
				findCache = sd;
				return findCache;
			}
		}
		return null;
	}

	public double getSceneLatitude(int sceneId) {
		// NEGATIVE_INFINITY marks an unknown scene; getDistance checks for it.
		double latitude = Double.NEGATIVE_INFINITY;
		
		OAScene scene = findSceneDataWithId(sceneId);		
		if(scene != null){
			latitude = scene.location.getLatitude();
		}
		
		return latitude;
	}

	public double getSceneLongitude(int sceneId) {
		double longitude = Double.NEGATIVE_INFINITY;
		
		OAScene scene = findSceneDataWithId(sceneId);
		if(scene != null){
			longitude = scene.location.getLongitude();
		}
		
		return longitude;
	}

	public Location getSceneLocation(int sceneId) {
		Location sLocation = null;
		
		OAScene scene = findSceneDataWithId(sceneId);
		if(scene != null){
			// A new Location is returned with latitude, longitude and altitude copied, so callers
			// can change it without touching the scene.
			sLocation = new Location("");
			sLocation.setLatitude(scene.location.getLatitude());
			sLocation.setLongitude(scene.location.getLongitude());
			sLocation.setAltitude(scene.location.getAltitude());
		}

		return sLocation;
	}
	
	/**
	 * Returns "" for an unknown scene; otherwise the distance is truncated, not rounded, to one
	 * decimal, e.g. 3.47 becomes 34 tenths, then "3.4km".
	 */
	public String getDistance(int sceneId, double latitude, double longitude) {
		
		double sceneLatitude  = getSceneLatitude(sceneId);
		double sceneLongitude = getSceneLongitude(sceneId);
		String distance_ = "";
		
		if( sceneLatitude != Double.NEGATIVE_INFINITY && sceneLongitude != Double.NEGATIVE_INFINITY ){
			
			double distance = DistanceTools.distanceBetweenCoordinates(latitude, longitude, sceneLatitude, sceneLongitude);
			distance_ = ((int)(distance * 10))/ (float)10 + "km";
		}
		
		return distance_;
	}
	
	/**
	 * Rebuilds the distance list from scratch in the order of currentSceneList, one entry per
	 * scene, and remembers the position for sortBy.
	 */
	public void updateCurrentDistanceList( double latitude, double longitude ){

		mLatitude  = latitude;
		mLongitude = longitude;
		
		clearCurrentDistanceList();
		
		double sceneLatitude  = 0;
		double sceneLongitude = 0;

		for( OAScene sd : currentSceneList )
		{			
			sceneLatitude  = sd.location.getLatitude();
			sceneLongitude = sd.location.getLongitude();

			double distance = DistanceTools.distanceBetweenCoordinates(latitude, longitude, sceneLatitude, sceneLongitude);
			// Same truncation as getDistance, so filter limits compare against values like 3.4,
			// not 3.47.
			distance = ((int)(distance * 10))/ (float)10;
			
			currentDistance.add( (float)distance );
		}		
	}
	 
	private void clearCurrentDistanceList( ){
		currentDistance.clear();
	}
	
	public String getSceneName(int sceneId) {
		
		OAScene scene = findSceneDataWithId(sceneId);
		return (scene != null) ? scene.name : null;
	}

	public String getSceneCategory(int sceneId) {
		
		OAScene scene = findSceneDataWithId(sceneId);
		return (scene != null) ? scene.category : null;
	}
	
	public String getSceneDescription(int sceneId) {
		
		OAScene scene = findSceneDataWithId(sceneId);
		return (scene != null) ? scene.description : null;
	}
	
	public String getSceneDetailDescription(int sceneId) {
		OAScene scene = findSceneDataWithId(sceneId);
		if (scene != null) {
			String path = scene.getExtraAttrib(SCENE_MEDIA_KEY) + "/index.html";
			boolean fileFound = true;
			try {
				InputStream is = assetManager.open(path);
				is.close();
				
			} catch (IOException ex) {
				fileFound = false;
			}
			
			if (fileFound) {
				path = "file:///android_asset/" + path;
			} else {
				path = null;
			}

			return path;
		}

		return null;
	}

	/**
	 * Only Panorama scenes qualify, and only when front.jpg exists in their panorama folder; the
	 * returned path is the folder, relative to the assets root, without a URL prefix.
	 */
	public String getScenePanoramaImagePath(int sceneId) {
		OAScene scene = findSceneDataWithId(sceneId);
		if (scene != null) {			
			String panoPath;
			String category = scene.category;

			if (!"Panorama".equals(category)) {
				return null;
			}

			panoPath = scene.getExtraAttrib(SCENE_MEDIA_KEY) + "/panorama";
			boolean fileFound = true;
			try {
				Log.d("data manager", "accessing " + panoPath + "/front.jpg from asset...");
				InputStream is = assetManager.open(panoPath + "/front.jpg");
				is.close();
			} catch (IOException ex) {
				fileFound = false;
				ex.printStackTrace();
			}

			if (fileFound) {
				Log.d("data manager", panoPath + " found");
				return panoPath;
			}
		}
		
		Log.d("data manager", "panorama not found");
		return null;
	}

	/** @return this is the relative-path of media directory, after the root path in assets/
	 */
	public String getSceneMediaKey(int sceneId) {
		OAScene scene = findSceneDataWithId(sceneId);
		return (scene != null) ? scene.getExtraAttrib(SCENE_MEDIA_KEY) : null;
	}
	
	/**
	 * Counts the entries listed in the image subfolder; a missing scene, missing media path or
	 * IOException all give 0.
	 */
	public int getSceneImageClipCount(int sceneId) {
		int	imgCount = 0;
		OAScene scene = findSceneDataWithId(sceneId);
		if (scene != null){
			String mediaPath = scene.getExtraAttrib(SCENE_MEDIA_KEY);
			if (mediaPath != null) {
				mediaPath += "/image";
				try {
					String[] fileNames = assetManager.list(mediaPath);
					imgCount = fileNames.length;
				} catch (IOException ex) {
				}
			}
		}
		
		return imgCount;
	}
	
	/**
	 * Returns asset-relative paths such as "scene/media/42/image/a.jpg"; null covers a missing
	 * scene, no media path, an empty folder and an IOException, so callers never get an empty
	 * list.
	 */
	public List<String> getSceneImageClipList(int sceneId) {
		OAScene scene = findSceneDataWithId(sceneId);
		if (scene != null){
			String mediaPath = scene.getExtraAttrib(SCENE_MEDIA_KEY);
			if (mediaPath == null) {
				return null;
			}
			mediaPath += "/image";
			try {
				String[] fileNames = assetManager.list(mediaPath);
				if (fileNames.length == 0) {
					return null;
				}
				ArrayList<String> clips = new ArrayList<String>();
				for (int i=0; i<fileNames.length; ++i) {
					clips.add(mediaPath + "/" + fileNames[i]);
				}
				return	clips;
			} catch (IOException ex) {
			}
		}
		return null;
	}

	/**
	 * Same counting as for images, using the audio subfolder.
	 */
	public int getSceneAudioClipCount(int sceneId) {
		int	count = 0;
		OAScene scene = findSceneDataWithId(sceneId);
		if (scene != null){
			String mediaPath = scene.getExtraAttrib(SCENE_MEDIA_KEY);
			if (mediaPath != null) {
				mediaPath += "/audio";
				try {
					String[] fileNames = assetManager.list(mediaPath);
					count = fileNames.length;
				} catch (IOException ex) {
				}
			}
		}
		
		return count;
	}

	/**
	 * Same rules as getSceneImageClipList, using the audio subfolder.
	 */
	public List<String> getSceneAudioClipList(int sceneId) {
		OAScene scene = findSceneDataWithId(sceneId);
		if (scene != null){
			String mediaPath = scene.getExtraAttrib(SCENE_MEDIA_KEY);
			if (mediaPath == null) {
				return null;
			}
			mediaPath += "/audio";
			try {
				String[] fileNames = assetManager.list(mediaPath);
				if (fileNames.length == 0) {
					return null;
				}
				ArrayList<String> clips = new ArrayList<String>();
				for (int i = 0; i < fileNames.length; ++i) {
					clips.add(mediaPath + "/" + fileNames[i]);
				}
				return	clips;
			} catch (IOException ex) {
			}
		}
		return null;
	}

	/**
	 * Same counting as for images, using the video subfolder.
	 */
	public int getSceneVideoClipCount(int sceneId) {
		int	videoCount = 0;
		OAScene scene = findSceneDataWithId(sceneId);
		if (scene != null){
			String mediaPath = scene.getExtraAttrib(SCENE_MEDIA_KEY);
			if (mediaPath != null) {
				mediaPath += "/video";
				try {
					String[] fileNames = assetManager.list(mediaPath);
					videoCount = fileNames.length;
				} catch (IOException ex) {
				}
			}
		}
		
		return videoCount;
	}

	/**
	 * Same rules as getSceneImageClipList, using the video subfolder.
	 */
	public List<String> getSceneVideoClipList(int sceneId) {
		OAScene scene = findSceneDataWithId(sceneId);
		if (scene != null){
			String mediaPath = scene.getExtraAttrib(SCENE_MEDIA_KEY);
			if (mediaPath == null) {
				return null;
			}
			mediaPath += "/video";
			try {
				String[] fileNames = assetManager.list(mediaPath);
				if (fileNames.length == 0) {
					return null;
				}
				ArrayList<String> clips = new ArrayList<String>();
				for (int i=0; i<fileNames.length; ++i) {
					clips.add(mediaPath + "/" + fileNames[i]);
				}
				return	clips;
			} catch (IOException ex) {
			}
		}
		return null;
	}
}
