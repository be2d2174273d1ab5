/*
 * Supplies list rows for a list of OAScene objects, filling each row with the scene's id, name,
 * description and a distance string that DataManager computes from the adapter's stored latitude
 * and longitude. The gallery and map icons open Gallery_win and ARMapViewActivity with the scene
 * id. A row tap opens PanoramaActivity when the category is Panorama and DataManager has an image
 * path, and DetailViewActivity otherwise. The owning activity passes new coordinates through
 * setCurrentLocation and new lists through setListViewItems, and each of these redraws the rows.
 * The sortOrder field is shared state that the activity reads and the sort popup writes.
 */
package com.selrifen.equar;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrifen.equar.panorama.PanoramaActivity;
import com.selrifen.outdoorar.api.OAScene;

import java.util.List;

/**
 * ListViewAdapter.java - Adapter to display scenes in a list view.
 * 
 */
public class ListViewAdapter extends BaseAdapter {
    LayoutInflater Inflater;
    /**
     * Rows are read from this list by position; setListViewItems swaps in a different list.
     */
    List<OAScene> arSrc;

    int layout;

    private static final String TAG = "List View";
    
    /**
     * Sort order last applied. It starts at ID_ASCENDING, is read back whenever the list is
     * re-sorted, and is set when a sort choice is applied.
     */
    DataManager.SortOrder sortOrder = DataManager.SortOrder.ID_ASCENDING;
	private ImageView mImgAudio;
	private ImageView mImgGallery;
	private ImageView mImgVideo;
	private ImageView mImgMap;
	/**
	 * Both coordinates stay 0.0 until setCurrentLocation is first called, so distances shown
	 * before then are measured from latitude 0, longitude 0.
	 */
	private double mLatitude;
	private double mLongitude;
	private DataManager mDataManager;
	String distance_ = "";
	Context maincon;

    public ListViewAdapter(Context context, int alayout, List<OAScene> sceneList) {
        maincon = context;
        Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout=alayout;
        
		// Obtain data manager instance.
		mDataManager = DataManager.getInstance();
    	
		arSrc = sceneList;
    }
    
    @Override
    public int getCount() {
        return arSrc.size();
    }

    @Override
    public String getItem(int position) {
        // Returns the scene's name rather than the OAScene itself.
        return arSrc.get(position).name;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so it changes whenever the list is re-sorted or
        // filtered.
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
    	super.notifyDataSetChanged();
    }
    
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int pos = position;
		
		// Recycled views keep the state set by an earlier row, which is why every visibility,
		// enabled flag and listener below is set again on each call.
		if(convertView==null) {
			convertView = Inflater.inflate(layout, parent, false);
		}
		
		// The id is stored as text in the row; the row click listeners parse it back from this
		// view instead of using the position.
		TextView sceneId = (TextView)convertView.findViewById(R.id.sceneId);
		sceneId.setText(Integer.toString(arSrc.get(pos).id));
		
		TextView name = (TextView)convertView.findViewById(R.id.name);
		name.setText(arSrc.get(pos).name);
		
		TextView description = (TextView)convertView.findViewById(R.id.description);
		description.setText(arSrc.get(pos).description);

		TextView distance = (TextView)convertView.findViewById(R.id.distance);
		distance_ = mDataManager.getDistance(arSrc.get(pos).id, mLatitude, mLongitude);
		distance.setText(distance_);

		// These fields are overwritten for every row; the listeners use pos to find their scene
		// when clicked.
		mImgGallery = (ImageView)convertView.findViewById(R.id.gallery);
		
		mImgMap = (ImageView)convertView.findViewById(R.id.map);

		mImgGallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int sceneId = arSrc.get(pos).id;
				Logger.log(TAG, "Touched on image gallery icon." + "\t" +
						mDataManager.getSceneMediaKey(sceneId) + "\t" +
						mDataManager.getSceneName(sceneId));

				Intent intent = new Intent(maincon, Gallery_win.class);
				intent.putExtra("sceneId", arSrc.get(pos).id);
				maincon.startActivity(intent);
			}
		});

		mImgMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int sceneId = arSrc.get(pos).id;
				Logger.log(TAG, "Touched on map icon." + "\t" +
						mDataManager.getSceneMediaKey(sceneId) + "\t" +
						mDataManager.getSceneName(sceneId));
				
				Intent intent = new Intent(maincon, ARMapViewActivity.class);
				intent.putExtra("sceneId", arSrc.get(pos).id);
				maincon.startActivity(intent);
			}
		});
		
		String category = arSrc.get(pos).category;
		// Viewpoint and Panorama scenes have no gallery button; the else branch must restore it
		// because a recycled row may have had it hidden.
		if("Viewpoint".equals(category) || "Panorama".equals(category)) {
			mImgGallery.setEnabled(false);
			mImgGallery.setVisibility(View.GONE);
		} else {
			mImgGallery.setEnabled(true);	
			mImgGallery.setImageResource(R.drawable.z_gallery);
			mImgGallery.setVisibility(View.VISIBLE);
		}
		
		if("Panorama".equals(category)) {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView txtSceneId = (TextView)v.findViewById(R.id.sceneId);
					// Parses the id written into the row above; for example, the text "17" gives
					// scene 17.
					int scene_Id = Integer.parseInt((String)txtSceneId.getText());
					Logger.log(TAG, "Touched on item for panorama." + "\t" +
							mDataManager.getSceneMediaKey(scene_Id) + "\t" +
							mDataManager.getSceneName(scene_Id));
					
					// Start panorama viewer activity.
					String panoramaPath = mDataManager.getScenePanoramaImagePath(scene_Id);
					// With no image path the viewer is not started and only a message is shown.
					if(panoramaPath != null){
						Toast.makeText(maincon, "Loading panorama...", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(maincon, PanoramaActivity.class);
						// The extra named imageResourceId carries the path string returned by
						// DataManager.
						intent.putExtra("imageResourceId", panoramaPath);
						maincon.startActivity(intent);
					} else{
						Toast.makeText(maincon, "No panorama image found.", Toast.LENGTH_SHORT).show();
					}
				}
			});	
		} else {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// get scene id
					TextView txtSceneId = (TextView)v.findViewById(R.id.sceneId);

					int scene_Id = Integer.parseInt((String)txtSceneId.getText());
					Logger.log(TAG, "Touched on item for details." + "\t" +
							mDataManager.getSceneMediaKey(scene_Id) + "\t" +
							mDataManager.getSceneName(scene_Id));
					Intent intent = new Intent(maincon, DetailViewActivity.class);
					intent.putExtra("sceneId", scene_Id);
					maincon.startActivity(intent);
				}
			});
		}		

		return convertView;
	}
	
	/**
	 * Stores the coordinates and refreshes, so each visible row recomputes its distance on the
	 * next getView.
	 */
	public void setCurrentLocation(double latitude, double longitude) {
		mLatitude = latitude;
		mLongitude = longitude;
		
		notifyDataSetChanged();
	}
	
	protected void setListViewItems(List<OAScene> sceneList) {
		arSrc = sceneList;	
		
		notifyDataSetChanged();
	}
}
