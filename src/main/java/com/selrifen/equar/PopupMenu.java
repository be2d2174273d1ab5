/*
 * Slide-in navigation menu inside a screen layout. The toggle button calls open_close, which flips
 * popup_button_pressed, swaps the button icon and animates the button row in or out; the panel is
 * hidden only after the slide-out has finished. mClick sends each menu button, by view id, to the
 * map, AR, list or start screen or to the filter, sort or tours popup. resume puts the menu back
 * in its closed state.
 */
package com.selrifen.equar;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;

public class PopupMenu {
	
	Context mContext;
	View mView;
	boolean popup_button_pressed=false;
	private TransparentPanel popup_panel;
	private Button btn;
	private RelativeLayout menu_layout;
	private Animation slideIn, slideOut;
	/**
	 * Posts the delayed hide of the panel after a slide-out.
	 */
	private Handler mHandler = new Handler();
	private Filtering mfiltering;
	private ListviewSort mSort;
	private MapTours mMapTours;

	public PopupMenu(Context context, View view, Filtering filtering, ListviewSort sort, MapTours maptours){
		mMapTours = maptours;
		mContext = context;
		mView = view;
		mfiltering= filtering;
		mSort = sort;
		popup_panel = (TransparentPanel) mView.findViewById(R.id.popup_window);
		popup_panel.setFocusableInTouchMode(true);

		btn = (Button) mView.findViewById(R.id.show_popup_button);
		btn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				open_close();
			}
		});	
		
		// xDisableAR flag determines whether to show AR button.
		// If set, hide the button.
		if(ARMapViewActivity.xDisableAR) {
			view.findViewById(R.id.arview).setVisibility(View.GONE);
		}
		else {
			view.findViewById(R.id.arview).setVisibility(View.VISIBLE);
		}

		menu_layout = (RelativeLayout) mView.findViewById(R.id.ButtonLayout);
		// slideIn slides the panel in from 30.5% of its own width to rest. slideOut is the reverse. Both
		// last 500 ms, which clicks are ignored during.
		slideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.305f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		slideIn.setDuration(500);
		slideOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.305f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		slideOut.setDuration(500);

	}
	
	public void mClick(View v){
		// Ignore menu clicks while the menu is sliding in or out
		if((slideIn.hasEnded() || !slideIn.hasStarted()) && (slideOut.hasEnded() || !slideOut.hasStarted()))
		{
			switch (v.getId()){ 
			case R.id.mapview:
				Logger.log("MENU", "Map view button pressed.");
				Intent intent_map = new Intent (mContext, ARMapViewActivity.class);
				intent_map.putExtra("START_WITH_AR", false);
				mContext.startActivity(intent_map);
				break;
			// Starts the start screen, then ends this app's whole process.
			case R.id.home:
				Logger.log("MENU", "Home button pressed.");
				Intent intent_splash = new Intent(mContext, Equar2011Activity.class);
				mContext.startActivity(intent_splash);
				android.os.Process.killProcess(android.os.Process.myPid());
				break;
			case R.id.arview:
				Logger.log("MENU", "AR view button pressed.");
				Intent intent_ar = new Intent(mContext, ARMapViewActivity.class);
				intent_ar.putExtra("START_WITH_AR", true);
				mContext.startActivity(intent_ar);
				break;				
			case R.id.listview:
				Logger.log("MENU", "List view button pressed.");
				Intent intent_list = new Intent(mContext,Listview.class);
				mContext.startActivity(intent_list);
				break;
			case R.id.filtering:
				Logger.log("MENU", "Filter button pressed.");
				// The filter and sort popups are shown at the top-left corner of the menu's root
				// view.
				mfiltering.filtering_win.showAtLocation(mView, Gravity.NO_GRAVITY, 0, 0);
				break;
			case R.id.sorting:
				Logger.log("MENU", "Sort button pressed.");
				mSort.mPopupWindow.showAtLocation(mView, Gravity.NO_GRAVITY, 0, 0);
				break;
			case R.id.tours:
				Logger.log("MENU", "Tour button pressed.");
				mMapTours.showToursDialog();
				break;
			}
		}
	}

	/**
	 * Resets to the closed state without animation: the flag is cleared, the closed icon is set
	 * and the toggle button is hidden, while the panel's visibility is left as it is.
	 */
	public void resume()
	{
		popup_button_pressed = false;
		btn.setBackgroundResource(R.drawable.z_menu_icon_closed);
		btn.setVisibility(View.GONE);
	}

	public void open_close(){
		if (!popup_button_pressed) {
			popup_button_pressed = true;
			// Cancels any pending hide from an earlier close, so reopening within 500 ms does not
			// make the new panel vanish.
			mHandler.removeCallbacksAndMessages(null);
			popup_panel.setVisibility(View.VISIBLE);
			menu_layout.startAnimation(slideIn);
			btn.setBackgroundResource(R.drawable.z_menu_icon_opened);

		}else if (popup_button_pressed){
			// The flag and icon switch at once, but the panel stays visible until the posted hide
			// runs.
			menu_layout.startAnimation(slideOut);
			popup_button_pressed = false;
			btn.setBackgroundResource(R.drawable.z_menu_icon_closed);

			// The 500 ms delay matches slideOut's duration, so the panel is hidden only after it has
			// slid out.
			mHandler.postDelayed(new Runnable() {

				public void run() {
					popup_panel.setVisibility(View.GONE);
				}

			}, 500);

		}
	}
}
