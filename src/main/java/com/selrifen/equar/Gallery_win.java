/*
 * Shows the image clips of one scene, chosen by an int extra in the starting intent, as a
 * thumbnail strip with one large preview and an optional full-screen gallery. onCreate decodes
 * every clip from the app's assets into mImageIds, which both galleries and the preview share by
 * index. Flings over the activity step the thumbnail strip forward or back with wrap-around.
 * Single taps either toggle between the normal and full-screen layouts or, when BasicZoomListener
 * reports a fling, step the full-screen gallery. Logging is opened in onCreate and onResume and
 * closed in onPause, which also ends the activity.
 */
package com.selrifen.equar;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class Gallery_win extends Activity{
	/**
	 * Minimum horizontal travel, in pixels, between the fling's down and up events for the fling
	 * to change the image.
	 */
	static final int DISTANCE = 100;
	/**
	 * Minimum horizontal fling speed, in pixels per second.
	 */
	static final int VELOCITY = 200;
	private static final String TAG = "Image Gallery View";
	
	int imgHeight = 0;
	int imgWidth  = 0;
	private int num_images = 0;
	/**
	 * True while the full-screen gallery is visible; onSingleTapUp uses it to choose between
	 * make_Bigger and make_Smaller.
	 */
	private boolean isBig = false;
	private int width;
	private int height;
	private Gallery g, gFullScreen;
	private Bitmap[] mImageIds;
	private ImageView imgView,closing_gallery;
	public static final String INTENT_EXTRA_ID_KEY = "sceneId";
	
	private DataManager mDataManager;
	
	private GestureDetector mDetector; 
	
	@Override
	 public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        Logger.openLog();
	        Logger.log("Image Gallery View", "onCreate()");
	        
	        setContentView(R.layout.z_gallery);
	        
	        //get device screen resolution
	        DisplayMetrics displaymetrics = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	        
	        height = displaymetrics.heightPixels;
	        width = displaymetrics.widthPixels;
	        
	        mDataManager = DataManager.getInstance();
	        
	        // -1 is passed on unchanged when the intent carries no scene id.
	        int sceneId = getSceneId();
	        
	        num_images = updateImage( sceneId );
	        
	        g = (Gallery) findViewById(R.id.gallery);
	        g.setAdapter(new ImageAdapter(this, mImageIds, g.getHeight(), false));
	        
	        gFullScreen = (Gallery) findViewById(R.id.fullgallery);
	        gFullScreen.setAdapter(new ImageAdapter(this, mImageIds, 0, true, width, height));
	        
	        imgView = (ImageView) findViewById(R.id.ImageView01);
	        // Index 0 requires the scene to have at least one image clip.
	        imgView.setImageBitmap(mImageIds[0]);
	        
	        closing_gallery = (ImageView) findViewById(R.id.closing);
	        
	        g.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        	public void onItemClick(AdapterView parent, View v, int position, long id) {
	        	}
	        });
	        
	        g.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {           
	            public void onItemSelected(AdapterView<?> arg0, View arg1,
	                    int arg2, long arg3) {               
	                imgView.setImageBitmap(mImageIds[arg2]);
	                
	                Logger.log("Image Gallery View", "Selected image: " + arg2);
	            }
	            
	            public void onNothingSelected(AdapterView<?> arg0) {                
	            }
	            
	        });
	        
	        closing_gallery.setOnClickListener(new View.OnClickListener() {
	        	@Override
	        	public void onClick(View v) 
	        	{
	        		Logger.log("Image Gallery View", "Close button pressed.");
	        		
	        		finish();
	        	}
	        });
	        
	        // The preview takes two thirds of each screen side: a screen 720 wide and 1280 high
	        // gives a preview 480 wide and 853 high.
	        imgHeight = height*2/3;
	        imgWidth = width*2/3;
	        imgView.getLayoutParams().height = imgHeight;
	        imgView.getLayoutParams().width = imgWidth;
	        
	   
	        mDetector = new GestureDetector(this, mGestureListener);
	        // With long press off, holding a finger still before lifting still ends in
	        // onSingleTapUp.
	        mDetector.setIsLongpressEnabled(false);
	        
	        Logger.log("Image Gallery View", "Scene:\t" + mDataManager.getSceneMediaKey(sceneId) + "\t" + mDataManager.getSceneName(sceneId));
	 }
	
	@Override
	protected void onPause() 
	{
		Logger.log("Image Gallery View", "onPause()");
		Logger.closeLog();
		
	    super.onPause();
	    System.gc();
	    // Finishing here means the gallery never resumes after leaving the foreground; a new
	    // launch rebuilds it from the intent.
	    finish();
	}

	protected void onResume() 
	{
	    super.onResume();
	    
	    Logger.openLog();
	    Logger.log("Image Gallery View", "onResume()");
	}

	@Override 
	public boolean onTouchEvent(MotionEvent event){
	    // Only touches that no child view consumed arrive here, and all of them go through the
	    // gesture detector.
	    return mDetector.onTouchEvent(event);
	}
	
	// Returns the scene Id or -1 if no scene id was provided
	private int getSceneId() 
	{
		int sceneId = -1;
		
		Bundle extras = getIntent().getExtras();
        if(extras != null && extras.containsKey(INTENT_EXTRA_ID_KEY)) 
        {
        	sceneId = extras.getInt(INTENT_EXTRA_ID_KEY);
        }
        
        return sceneId;
	}

	/**
	 * Decodes each clip path as an asset, keeping list order so mImageIds[i] matches gallery
	 * position i; a clip that fails to open leaves its slot null. Returns the clip count, which
	 * becomes num_images.
	 */
	private int updateImage( int sceneId )
	{
        List<String> tmpImageClips_ = mDataManager.getSceneImageClipList(sceneId);
        
        mImageIds = new Bitmap[tmpImageClips_.size()];
        
        int i=0;
        for (String value : tmpImageClips_)
		{
        	try {
				mImageIds[i] = getBitmapFromAsset(value);
			} catch (IOException e) {
				e.printStackTrace();
			}
        	i++;
		}
        
    	return tmpImageClips_.size();
	}
	
	 /**
	  * The stream is closed in finally whether decoding succeeds or throws; decodeStream returns
	  * null for data it can't decode.
	  */
	 private Bitmap getBitmapFromAsset(String strName) throws IOException
	 {
		AssetManager assetManager = getAssets();
		InputStream istr = assetManager.open(strName);
		try {
		return BitmapFactory.decodeStream(istr);
		} finally {
			istr.close();
		}
	 }
	 
	 /**
	  * A new adapter is set each time, so full-screen views are rebuilt with a reset zoom, and the
	  * thumbnail position carries over to the full-screen gallery.
	  */
	 private void make_Bigger(){
 		
 		int current_image = g.getSelectedItemPosition();
 		
 		g.setVisibility(View.GONE);
 		closing_gallery.setVisibility(View.GONE);
	    imgView.setVisibility(View.GONE);
	    gFullScreen.setAdapter(new ImageAdapter(getApplicationContext(), mImageIds, 0, true, width, height));
	    gFullScreen.setVisibility(View.VISIBLE);
	    
	    gFullScreen.setSelection(current_image);
	    
	    isBig = true;
	    Logger.log("Image Gallery View", "Full screen ON");
 	}
	 
	/**
	 * Carries the full-screen position back to the thumbnail strip so both galleries show the same
	 * image.
	 */
	private void make_Smaller(){
	 	
	 	int current_image = gFullScreen.getSelectedItemPosition();
	 	
	 	gFullScreen.setVisibility(View.GONE);
	   	g.setVisibility(View.VISIBLE);
	   	closing_gallery.setVisibility(View.VISIBLE);
	    imgView.setVisibility(View.VISIBLE);
	    
	    g.setSelection(current_image);
	    
	    isBig = false;
	    Logger.log("Image Gallery View", "Full screen OFF");
	}
	
	GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() 
	{
		public boolean onDown(MotionEvent e) 
		{
			return false;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
		{
			// A leftward swipe (start x larger than end x by over 100 px) moves to the next image
			// and a rightward one to the previous, both wrapping: with 3 images, a left fling at
			// position 2 selects 0. Slower flings change nothing but are still consumed, since the
			// method always returns true.
			if (Math.abs(velocityX) > VELOCITY && e1 != null && e2 != null) {
				if (e1.getX() - e2.getX() > DISTANCE) {
					if( g.getSelectedItemPosition() < mImageIds.length -1) 
					{
						g.setSelection(g.getSelectedItemPosition()+1);
					}
					else if (g.getSelectedItemPosition() == mImageIds.length -1)
					{
						g.setSelection(0);
						
					}
				}
				if( e2.getX() - e1.getX() > DISTANCE)
				{
					if( g.getSelectedItemPosition() > 0) 
					{
						g.setSelection(g.getSelectedItemPosition()-1);
					}
					else if (g.getSelectedItemPosition() == 0)
					{
						g.setSelection(mImageIds.length -1);
					}
				}
			}
			return true;
		}

		public void onLongPress(MotionEvent e) 
		{

		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) 
		{
			return false;
		}

		public void onShowPress(MotionEvent e) 
		{

		}

		public boolean onSingleTapUp(MotionEvent e) {
			// A value of 1 from BasicZoomListener.get_isFling() steps the full-screen gallery back
			// and 2 steps it forward, both wrapping, and the flag is then reset; with fewer than
			// two images the flag is only reset. Any other value toggles the full-screen layout.
			if( BasicZoomListener.get_isFling()==1) {
	 			if (num_images <2){
	 				BasicZoomListener.reset_isFling();
	 		    }
	 			else{
	 				if(gFullScreen.getSelectedItemPosition() > 0) 
					{
	 					gFullScreen.setSelection(gFullScreen.getSelectedItemPosition()-1);
					}
					else if (gFullScreen.getSelectedItemPosition() == 0)
					{
						gFullScreen.setSelection(mImageIds.length -1);
					}
					BasicZoomListener.reset_isFling();
	 			}
	 				
	 		}
	 		else if( BasicZoomListener.get_isFling() == 2) {
	 			if (num_images <2)
	 				BasicZoomListener.reset_isFling();
	 			else {
	 				if( gFullScreen.getSelectedItemPosition() < mImageIds.length -1) 
					{
	 					gFullScreen.setSelection(gFullScreen.getSelectedItemPosition()+1);
					}
					else if (gFullScreen.getSelectedItemPosition() == mImageIds.length -1)
					{
						gFullScreen.setSelection(0);
					}
					BasicZoomListener.reset_isFling();
	 			}
	 				
	 		}
			else
			{
				if( isBig == false) make_Bigger();
				else make_Smaller();	
			}
			return true;
		}
	};
}
