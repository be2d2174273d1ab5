/*
 * Keeps the list of scenes shown in the AR view and the index of the selected one in static
 * fields, so every instance shares them and each new instance empties them. Scenes arrive through
 * loadGPSPositionObjects, which turns touchable scene data into PointOfInterest entries, and
 * updatePostionObjects then refreshes their distances and bearings from the user's position. The
 * selection methods search the list by id, heading or visibility. The show and hide methods toggle
 * the displayed flag that the visible count and the stepping methods depend on.
 */
package com.selrifen.androidar.data;

import com.selrifen.androidar.data.representation.model.Transform;
import com.selrifen.androidar.data.representation.vector.Vector3f;
import com.selrifen.androidar.utils.SceneXMLReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PointsOfInterest implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	/*
	 * Properties
	 */
	private static ArrayList<PointOfInterest> scenes_available = new ArrayList<PointOfInterest>(); // all scenes loaded
	
	/**
	 * -1 means nothing is selected. getSceneSelected returns null for it and for any index past
	 * the end of the list.
	 */
	private static int objectSelected = -1;
	
	/*
	 * Constructor
	 */
	public PointsOfInterest(){
		// Resets the shared static state for every instance, not just this one.
		scenes_available = new ArrayList<PointOfInterest>();
		objectSelected = -1;
	}
	
	public ArrayList<PointOfInterest> getScenesAndDistancesFromUserAvailable() {
		return scenes_available;
	}
	
	/**
	 * Builds a fresh list on each call, so callers can change the list without touching the shared
	 * one; the entries are the same objects.
	 */
	public ArrayList<PointOfInterest> getScenesAndDistancesFromUserDisplayed() {
		ArrayList<PointOfInterest> ScenesAndDistancesFromUserDisplayed = new ArrayList<PointOfInterest>();
		if ((scenes_available != null) && (scenes_available.size() != 0)) {
			for (PointOfInterest object : scenes_available) {
				if (object.isDisplayed) {
					ScenesAndDistancesFromUserDisplayed.add(object);
				}
			}
			return ScenesAndDistancesFromUserDisplayed;
		}
		else {
			return ScenesAndDistancesFromUserDisplayed;
		}
	}
	 	
	public void loadGPSPositionObjects(SceneXMLReader manifest) {
		loadGPSPositionObjects(manifest.readManifest());
	}
	
	/**
	 * Appends to the list, so loading the same scenes twice adds them twice. Scenes that are not
	 * touchable or have no models are skipped, and every rating starts at zero and not rated.
	 */
	public void loadGPSPositionObjects(List<? extends SceneData> scene_list) {
		for (SceneData sd: scene_list) {
			if ( sd.getTouchable()==false )
				continue;
			if ( sd.models == null || sd.models.size() < 1 )
				continue;
			ModelData model = sd.models.get(0);
			PointOfInterest poi = new PointOfInterest(sd.location.getLatitude(), sd.location.getLongitude(), sd.name, Integer.toString(sd.id), model.id, false,0,false,0,sd.description,sd.creator);
			// The placement is the first model's first transform; a part the transform lacks stays null.
			if (!model.getTransforms().isEmpty()) {
				Transform placement = model.getTransforms().get(0);
				poi.setRotation(coordinate(placement.getRotation()));
				poi.setTranslation(coordinate(placement.getTranslation()));
				poi.setScale(coordinate(placement.getScale()));
			}
			// The box and the list rows take "" for a detail the scene lacks.
			poi.setAdress(attrib(sd, "ADDRESS"));
			poi.setPhone(attrib(sd, "PHONE_NUMBER"));
			poi.setWebsite(attrib(sd, "WEBSITE"));
			scenes_available.add(poi);
		}
	}

	/**
	 * A copy, so that the box's edits leave the scene's own transform alone.
	 */
	private static Coordinate coordinate(Vector3f v) {
		return (v == null) ? null : new Coordinate(v.getX(), v.getY(), v.getZ());
	}

	private static String attrib(SceneData sd, String key) {
		return (sd.getExtraAttrib(key) == null) ? "" : sd.getExtraAttrib(key);
	}

	public void updatePostionObjects(double latitude, double longitude) {
		if (scenes_available != null) {
			for (PointOfInterest objectPosition : scenes_available) {
				objectPosition.updatePostionObject(latitude,longitude);
			}
		}
	}
	
	public boolean selectScene(SceneData sceneToSelect) {
		int cpt = 0;
		for (PointOfInterest object : scenes_available) {
			// Scene ids are compared as decimal strings, so id 7 matches "7", and the first match
			// wins.
			if (object.id_scene.equals("" + sceneToSelect.id)) {
				objectSelected = cpt;
				return true;
			}
			cpt++;
		}
		return false;
	}
	
	/***
	 * Selects the scene with the given id
	 */
	public boolean selectScene(String id_scene) {
		int cpt = 0;
		for (PointOfInterest object : scenes_available) {
			if (object.id_scene.equals(id_scene)) {
				objectSelected = cpt;
				return true;
			}
			cpt++;
		}
		return false;
	}
	
	/***
	 * Select the next scene, if the scene is not displayed we jump
	 */
	public PointOfInterest selectNextScene(int jump) {
		PointOfInterest nextScene = null;
		int numberOfObject;
		
		// Needs at least one displayed scene, otherwise it returns null; because the index wraps
		// modulo the list size, a displayed scene is found within one full lap. Example: with 4
		// scenes, selection 3 and jump 0, the index is (3+1+0)%4 = 0, and if that scene is hidden
		// the call retries with jump 1 and index 1. The stored selection is not moved.
		if (countNbObjectsVisible() > 0) {
			numberOfObject = scenes_available.size();
			if ((objectSelected+1+jump)%numberOfObject == numberOfObject) {
				if (scenes_available.get(0).isDisplayed == true) {
					nextScene = scenes_available.get(0);
				} else {
					nextScene = selectNextScene(jump + 1);
				}
			} else {
				if (scenes_available.get((objectSelected+1+jump)%numberOfObject).isDisplayed == true) {
					nextScene = scenes_available.get((objectSelected+1+jump)%numberOfObject);
				} else {
					nextScene = selectNextScene(jump + 1);
				}
			}
		}
		return nextScene;
	}
	
	public PointOfInterest selectPreviousScene(int jump) {
		PointOfInterest previousScene = null;
		int numberOfObject;
		
		if (countNbObjectsVisible() > 0) {
			numberOfObject = scenes_available.size();
			System.out.println("((objectSelected-1+jump)%numberOfObject)"+((objectSelected-1+jump)%numberOfObject));
			System.out.println("((objectSelected+jump))"+((objectSelected+jump)));
			
			// Wraps a non-positive index by adding the list size, as often as it takes; the stored
			// selection itself stays as it is.
			int selected = objectSelected;
			// Example: with 4 scenes, selection 0 and jump 0, the loop raises the selection to 4,
			// giving index 4-1+0 = 3, the last scene. If that scene is hidden, the call retries
			// with jump -1.
			while (selected+jump <= 0) {
				selected = selected + numberOfObject;
			}
			
			if ((selected-1+jump) == 0) {
				if (scenes_available.get(0).isDisplayed == true) {
					System.out.println("we check the first one");
					previousScene = scenes_available.get(0);
				} else {
					previousScene = selectPreviousScene(jump - 1);
				}
			} else {
				if (scenes_available.get((selected-1+jump)).isDisplayed == true) {
					System.out.println("get the one before");
					previousScene = scenes_available.get((selected-1+jump));
				} else {
					previousScene = selectPreviousScene(jump - 1);
				}
			}
		}
		return previousScene;
	}
	
	/***
	 * Count the number of objects displayed on the screen of the user
	 */
	public int countNbObjectsVisible() {
		int cpt = 0;
		if (scenes_available != null) {
			for (PointOfInterest object : scenes_available) {				
				if (object.isDisplayed){
					cpt++;
				}
			}
			return cpt;
		}
		return 0;
	}
	
	/***
	 * Finds and selects the object closest to the given heading
	 * @param heading
	 */
	public PointOfInterest getClosestObjectFromUser(float heading) {
		// Requires a non-empty list: with no scenes the loop is skipped and get(0) throws. The
		// comparison uses the signed offset in (-180, 180], so between offsets -30 and 10 the -30
		// scene wins, and the winning index also becomes the selection.
		float angleMinimum = 360;
		float currentAngle;
		int cpt = 0;
		int objClosest = 0;
		
		if (scenes_available != null) {
			for (PointOfInterest poi : scenes_available) {
				currentAngle = poi.GetAnglebetweenObjectAndCompass(heading, poi.getAngle());
				if((currentAngle%360)<angleMinimum){
					angleMinimum = currentAngle%360;
					objClosest=cpt;
				}
				cpt++;
			}
		}
		objectSelected = objClosest;
		return scenes_available.get(objectSelected);
	}
	
	/***
	 * Returns the selected PointOfInterest, or null if none is selected.
	 */
	public PointOfInterest getSceneSelected() {
		return (objectSelected>=0 && objectSelected < scenes_available.size()? scenes_available.get(objectSelected) : null);
	}
	
	public void setObjectSelected(int objectSelected) {
		PointsOfInterest.objectSelected = objectSelected;
	}
	
	public void hideScene(String id_scene) {
		// Walks only the displayed subset, whereas showScene walks every scene.
		for (PointOfInterest object : this.getScenesAndDistancesFromUserDisplayed()) {
			if (object.id_scene == null ? id_scene == null : object.id_scene.equals(id_scene)) {
				object.hideScene();
			}
		}
	}
	
	public void showScene(String id_scene) {
		for (PointOfInterest object : this.getScenesAndDistancesFromUserAvailable()) {
			if (object.id_scene == null ? id_scene == null : object.id_scene.equals(id_scene)) {
				object.showScene();
			}
		}
	}
	
	public void setObjectSelected(PointOfInterest poi) {
		// Replaces the entry at the current selection, which must be a valid index; -1 throws.
		scenes_available.set(objectSelected, poi);
	}
	
	public PointOfInterest getScene(int latitude, int longitude){
		for (PointOfInterest object : this.getScenesAndDistancesFromUserAvailable()) {
			// Coordinates are matched as truncated integer microdegrees, so a latitude of 45.5
			// compares as 45500000.
			if ((int)(object.getLatitude()*1E6) == latitude && (int)(object.getLongitude()*1E6) == longitude) {
				return object;
			}			
		}
		return null;
	}
}
