/*
 * Shows a bottom strip popup describing one scene: its name, its description and an icon for each
 * kind of media the scene has. The constructor calls initializeNotificationBox, which builds the
 * popup once. Each showNotificationBox call then refills it from DataManager for a scene id and
 * shows it at y = TOP, and dismiss hides it. Taps on the text area open the scene's detail or
 * panorama screen, the icons open video, gallery or panorama screens or play audio, and the close
 * button dismisses the box. current_sceneid and shownOnMap carry the shown scene and how it was
 * opened from show to these handlers.
 */
package com.selrifen.equar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.selrifen.androidar.data.SceneData;
import com.selrifen.equar.panorama.PanoramaActivity;
import com.selrifen.outdoorar.api.OACompassHelperViewComponent;

public class NotificationWindow {
	
	private Context mContext;
	private View mView;
	private TextView popup_name, popup_desc;
	private ImageView popup_iconText, popup_iconVideo, popup_iconAudio, popup_iconGallery, popup_iconPanorama;
	private ImageView popup_iconClose;
	private TextView popup_textGalleryCount, popup_textAudioCount, popup_textVideoCount;
	private NotificationBubble bubble;
	
	
	private PopupWindow mPopupNotification;
	/**
	 * mWidth sets the popup's width, and mHeight fixes TOP and the lower edge of the tappable text
	 * area.
	 */
	public int mWidth, mHeight;
	public int TOP;
	private View mPopupViewNotification;
	private Audio mAudio;
	private DataManager mDataManager = DataManager.getInstance();
	/**
	 * Scene last passed to showNotificationBox, which the touch interceptor reads when the text is
	 * tapped; it starts at 0.
	 */
	private int current_sceneid=0;
	private OACompassHelperViewComponent mCompassView;
	
	private final static String TAG = "Popup";
	/**
	 * True only while the box was opened through the SceneData overload, so that closing it also
	 * clears the bubble's selection.
	 */
	private boolean shownOnMap;
	
	public NotificationWindow(Context context, int width, int height, View view, Audio audio)  {
		mContext = context;
		mWidth = width;
		mHeight = height;
		// The popup is 110 pixels tall, so showing it at y = mHeight - 110 puts it flush with the
		// bottom; for a height of 800, TOP is 690.
		TOP = mHeight - 110;
		mView = view;
		mAudio = audio;
		initializeNotificationBox();
	}
	
	/**
	 * Same as the other constructor but also keeps a compass view, whose pointing arrow dismiss
	 * hides.
	 */
	public NotificationWindow(Context context, int width, int height, View view, Audio audio, OACompassHelperViewComponent compassView)  {
		mContext = context;
		mWidth = width;
		mHeight = height;
		TOP = mHeight - 110;
		mView = view;
		mAudio = audio;
		mCompassView = compassView;
		initializeNotificationBox();
	}
	
	/**
	 * dismiss(true) also uses the bubble without a null check, so it must be set before any
	 * map-opened box is closed.
	 */
	public void initializeBubble(NotificationBubble bubble) {
		this.bubble = bubble;
	}

	/**
	 * Changes the anchor view the popup is shown over on the next showNotificationBox call.
	 */
	public void setParentView(View parent) {
		mView = parent;
	}
	
	public void initializeNotificationBox() {
		
		mPopupViewNotification = View.inflate(mContext, R.layout.z_notificationwindow, null);
		
		//solid black background for the popup content
		mPopupViewNotification.setBackgroundColor(Color.BLACK);
		
		// The width fills mWidth and the height is the fixed 110 that TOP is based on; the
		// focusable flag passed here is turned off again just below.
		mPopupNotification = new PopupWindow(mPopupViewNotification, mWidth, 110, true);
		
		//setting parameters such as what can touch, which can focus, etc.
		mPopupNotification.setTouchable(true);
		mPopupNotification.setOutsideTouchable(false);
		mPopupNotification.setFocusable(false);
		mPopupNotification.setBackgroundDrawable(new BitmapDrawable());
		
		//finding id
		popup_name = (TextView) mPopupViewNotification.findViewById(R.id.name);
		popup_desc = (TextView) mPopupViewNotification.findViewById(R.id.description);
		popup_iconText = (ImageView) mPopupViewNotification.findViewById(R.id.text);
		popup_iconPanorama = (ImageView) mPopupViewNotification.findViewById(R.id.panorama_imgview);
		popup_iconGallery = (ImageView) mPopupViewNotification.findViewById(R.id.gallery_imgview);
		popup_iconVideo = (ImageView) mPopupViewNotification.findViewById(R.id.video);
		popup_iconAudio = (ImageView) mPopupViewNotification.findViewById(R.id.audio);
		
		//media count
		popup_textGalleryCount = (TextView)mPopupViewNotification.findViewById(R.id.txtGalleryCount);
		popup_textAudioCount = (TextView)mPopupViewNotification.findViewById(R.id.txtAudioCount);
		popup_textVideoCount = (TextView)mPopupViewNotification.findViewById(R.id.txtVideoCount);
		
		
		popup_iconClose = (ImageView) mPopupViewNotification.findViewById(R.id.closing);	

		// Restores the audio view that was hidden when the box was shown, then closes the box,
		// clearing the bubble only if it was opened from the map.
		popup_iconClose.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mAudio.setViewVisibility(true);
				Logger.log(TAG,"Touched on close button.");
				dismiss(shownOnMap);
			}
		});


		// Runs before the popup's own views see a touch. A touch whose raw position lies right of
		// the name's left edge, left of the description's right edge, and strictly between TOP + 5
		// and mHeight - 10 is consumed; with mHeight 800 that band is y 696 to 789. Only ACTION_UP
		// inside it opens a screen, and touches outside return false so they reach the icons and
		// close button as usual.
		mPopupNotification.setTouchInterceptor(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				if((event.getRawX() > popup_name.getLeft()) 
						&& (event.getRawX() < popup_desc.getRight()) 
						&& (event.getRawY() > TOP + 5) 
						&& (event.getRawY() < (mHeight - 10)))
				{
					if (event.getAction() == MotionEvent.ACTION_UP) {
					Logger.log(TAG,"Touched on text for details.\t" + mDataManager.getSceneMediaKey(current_sceneid) + "\t" + mDataManager.getSceneName(current_sceneid));
					//if scene category is Panorama -> call PanoramaActivity
					if ("Panorama".equals(mDataManager.getSceneCategory(current_sceneid))) {
						Intent intent = new Intent(mContext, PanoramaActivity.class);
						String panoramaPath = mDataManager.getScenePanoramaImagePath(current_sceneid);
						// A panorama scene without an image path only gets a toast, and no
						// activity is started.
						if (panoramaPath != null) {
							Toast.makeText(mContext, "Loading panorama...", Toast.LENGTH_SHORT).show();
							intent.putExtra("imageResourceId", panoramaPath);			
							mContext.startActivity(intent);
						}
						else {
							Toast.makeText(mContext, "No panorama image found.", Toast.LENGTH_SHORT).show();
						}
					}
					else {
						// Every other category opens the detail screen, passing the scene id under
						// "sceneId".
						Intent intent = new Intent(mContext, DetailViewActivity.class);
						intent.putExtra("sceneId", current_sceneid);
						mContext.startActivity(intent);
					}
					}
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Needs initializeBubble to have been called first, since the bubble is used unchecked.
	 * shownOnMap is set true after the int overload, because that overload resets it to false.
	 */
	public void showNotificationBox(SceneData scene, Point point) 
	{
		this.showNotificationBox(scene.id);
		bubble.setSelectedScene(scene, point);
		bubble.bringToFront();
		shownOnMap = true;
	}
	
	/**
	 * Sets up everything the handlers rely on before showing: the scene id, shownOnMap false, the
	 * audio view hidden, texts and icons refreshed, and the text icon always hidden.
	 */
	public void showNotificationBox(int sceneID)
	{
		current_sceneid = sceneID;
		// shownOnMap decides whether dismiss also clears the bubble's selected scene. The map
		// overload switches it to true afterwards.
		shownOnMap = false;
		mAudio.setViewVisibility(false);
		//assign content
		popup_name.setText(mDataManager.getSceneName(sceneID));
		popup_desc.setText(mDataManager.getSceneDescription(sceneID));

		//initialize
		initializeVideoIcon(current_sceneid);
		initializeAudioIcon(current_sceneid);
		initializeGalleryIcon(current_sceneid);
		initializePanoramaIcon(current_sceneid);
		popup_iconText.setVisibility(View.GONE);

		Log.d("LC", "view" + mView);
		// The position is absolute: x 0 and y TOP within the window of mView.
		mPopupNotification.showAtLocation(mView, Gravity.NO_GRAVITY, 0, TOP);

		View v = mPopupNotification.getContentView();
		v.getLeft();
		v.getTop();
		v.getWidth();
		v.bringToFront();



	}


	/**
	 * Passing true clears the bubble's selected scene. The compass arrow is hidden only when the
	 * compass constructor was used.
	 */
	public void dismiss(boolean map)
	{
		mPopupNotification.dismiss();
		
		if (map == true) {
			bubble.setSelectedScene(null);
		}

		if(mCompassView != null)
		{
			mCompassView.showPointingArrow(false);
		}
	}
	/**
	 * Shared icon setup. A count below 1, zero included, disables the icon and removes it from
	 * layout; otherwise the enabled drawable is shown. The count is written into the text view,
	 * but that view is always hidden; a count of 3 shows the icon and stores an unseen "3".
	 */
	private static void initializeNotificationIcon(int mediaCount, ImageView imageView, TextView textView, int enabledResource, int disabledResource) {
		if (mediaCount < 1) {
			imageView.setEnabled(false);
			imageView.setVisibility(View.GONE);
		}
		else {
			imageView.setEnabled(true);
			imageView.setImageResource(enabledResource);
			imageView.setVisibility(View.VISIBLE);
		}	

		textView.setText(Integer.toString(mediaCount));	
		textView.setVisibility(View.GONE);
	}

	private void initializeVideoIcon(final int sceneId) {
		// Call video activity when video icon is touched
		int videoCount = mDataManager.getSceneVideoClipCount(sceneId);
		initializeNotificationIcon(videoCount, popup_iconVideo, popup_textVideoCount, R.drawable.z_video, R.drawable.z_video_grey);

		popup_iconVideo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Logger.log(TAG,"Touched on video icon.\t" + mDataManager.getSceneMediaKey(sceneId) + "\t" +mDataManager.getSceneName(sceneId));
				// The video screen gets the scene id under "sceneId".
				Intent intent = new Intent(mContext, Video.class);
				intent.putExtra("sceneId", sceneId);
				mContext.startActivity(intent);
			}
		});
	}

	private void initializeAudioIcon(final int sceneId) {
		// Close the popup and play the scene's audio when audio icon is touched
		int audioCount = mDataManager.getSceneAudioClipCount(sceneId);
		initializeNotificationIcon(audioCount, popup_iconAudio, popup_textAudioCount, R.drawable.z_audio, R.drawable.z_audio_grey);
		popup_iconAudio.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Logger.log(TAG,"Touched on audio icon.\t" + mDataManager.getSceneMediaKey(sceneId) + "\t" +mDataManager.getSceneName(sceneId));
				// Closes the box before starting playback, using the current shownOnMap to
				// decide whether to clear the bubble.
				dismiss(shownOnMap);
				mAudio.choice(sceneId, true);
			}
		});
	}

	private void initializeGalleryIcon(final int sceneId) {
		// Call gallery activity when galley icon is touched
		int galleryCount = mDataManager.getSceneImageClipCount(sceneId);
		initializeNotificationIcon(galleryCount, popup_iconGallery, popup_textGalleryCount, R.drawable.z_gallery, R.drawable.z_gallery_grey);

		popup_iconGallery.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Logger.log(TAG,"Touched on image gallery icon.\t" + mDataManager.getSceneMediaKey(sceneId) + "\t" + mDataManager.getSceneName(sceneId));								
				// The gallery screen gets the scene id under the same "sceneId" key as the video
				// and detail screens.
				Intent intent = new Intent(mContext, Gallery_win.class);
				intent.putExtra("sceneId", sceneId);
				mContext.startActivity(intent);
			}
		});
	}
	
	/**
	 * Check if this scene can have panorama image.
	 * If so, show panorama icon.
	 * 
	 * @param sceneId
	 */
	private void initializePanoramaIcon(final int sceneId) {
		
		// Check if this scene has category 'panorama'
		if (mDataManager.getSceneCategory(sceneId).equals("Panorama")) {
			// Only a category exactly equal to "Panorama" shows this icon; any other category sets
			// it to GONE so it takes no space.
			popup_iconPanorama.setVisibility(View.VISIBLE);	
		}
		else {
			// For other scenes, hide this icon
			popup_iconPanorama.setVisibility(View.GONE);
		}
		
		// The listener is attached even when the icon is GONE, but a GONE view receives no clicks,
		// so it only acts for panorama scenes.
		popup_iconPanorama.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Logger.log(TAG,"Touched on panorama icon.\t" + mDataManager.getSceneMediaKey(sceneId) + "\t" + mDataManager.getSceneName(sceneId));
												
				Intent intent = new Intent(mContext, PanoramaActivity.class);
				String panoramaPath = mDataManager.getScenePanoramaImagePath(sceneId);
				// Same null check as the text tap: with no path a toast is shown instead of
				// starting the activity.
				if (panoramaPath != null) {
					Toast.makeText(mContext, "Loading panorama...", Toast.LENGTH_SHORT).show();
					intent.putExtra("imageResourceId", panoramaPath);			
					mContext.startActivity(intent);
				}
				else {
					Toast.makeText(mContext, "No panorama image found.", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	protected PopupWindow getPopupWindow() {
		return mPopupNotification;
	}

	/**
	 * Replaces the Audio whose view is hidden on show and restored on close, and which plays a
	 * scene's audio.
	 */
	protected void setAudio(Audio audio)
	{
		this.mAudio = audio;
	}

	protected boolean isShowing() {
		return mPopupNotification.isShowing();
	}

}
