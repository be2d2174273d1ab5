/*
 * Builds one expandable list row for a point of interest from the list_scenes_child layout and
 * fills in the title, distance, text fields, logo and average rating. A tap toggles the
 * description block, and a long press opens an options menu whose first entry shows a rating
 * dialog. Choosing a rating starts a background thread that sends it by HTTP GET and parses the
 * returned average into the POI. That thread then posts mgetLastRate to mHandler, so getLastRate
 * dismisses the dialog and updates the row on the thread that built the object. rateSendFailed
 * carries the result between the two threads.
 */
package com.selrifen.androidar.viewcomponents;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrifen.androidar.components.R;
import com.selrifen.androidar.data.PointOfInterest;
import com.selrifen.androidar.utils.BitmapUtil;
import com.selrifen.androidar.utils.PreferencesAndroidAR;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class SceneViewInList {
	
	public  View view;
	/**
	 * Tracks whether the description block is visible; it starts false, which matches a collapsed
	 * row.
	 */
	private boolean isShowingMore=false;
	private Dialog ratedialog;
	/**
	 * volatile because the network thread writes it and getLastRate reads it on the handler
	 * thread.
	 */
	private volatile boolean rateSendFailed;
	TextView content;
	Context _context;
	PointOfInterest _poi;
	
	public SceneViewInList (final Context context,final PointOfInterest poi){
		
		_context=context;
		_poi=poi;
		LayoutInflater factory = LayoutInflater.from(context);
		
		view = factory.inflate(R.layout.list_scenes_child, null);
		view.setTag(poi.id_scene);
		
		view.setClickable(true);
		view.setPadding(1, 1, 1, 1);
		
		
		view.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				//If we are expanded
				if (isShowingMore){
					
					isShowingMore=false;
					((RelativeLayout)view.findViewById(R.id.RelativeLayoutDescription)).setVisibility(View.GONE);
				}
				//If we are collapsed
				else{
					isShowingMore=true;
					((RelativeLayout)view.findViewById(R.id.RelativeLayoutDescription)).setVisibility(View.VISIBLE);
				}
			}
			
			
		});
		
		view.setOnLongClickListener(new OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				final CharSequence[] items = {"Rate", "Comment", "See comments"};
				 AlertDialog.Builder builder = new AlertDialog.Builder(context);
				    builder.setTitle("Options on '"+_poi.name+"'");
				    // Every choice shows a toast with its label; only index 0 goes further, by
				    // building the rating dialog.
				    builder.setItems(items, new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int item) {
				            Toast.makeText(context, items[item], Toast.LENGTH_SHORT).show();
				            
				            switch( item )
				            {
				                case 0:
				                	ratedialog = new Dialog(_context);
									ratedialog.setContentView(R.layout.mylennsview_rate);
																		
									final RelativeLayout layoutLoading = (RelativeLayout) ratedialog.findViewById(R.id.RelativeLayoutSending);
									final RatingBar ratebar = (RatingBar) ratedialog.findViewById(R.id.RatingBar01);
									
									layoutLoading.setVisibility(View.GONE);
									ratebar.setVisibility(View.VISIBLE);
									
									// Pre-fills the bar with the user's earlier rating; otherwise
									// it keeps the layout's default.
									if(_poi.user_has_rated)
										ratebar.setRating(_poi.rate_user);
									
									((RatingBar) ratedialog.findViewById(R.id.RatingBar01)).setMinimumHeight(200);
									((RatingBar) ratedialog.findViewById(R.id.RatingBar01)).setStepSize(1.0f);
															
	
									
									// The listener is attached after the pre-fill, so that
									// setRating call does not trigger a send. Each later change
									// swaps the bar for the loading layout and sends the rating,
									// and the step size of 1 yields whole values, so 4.0 is cast
									// to 4.
									ratebar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
									      @Override
									      public void onRatingChanged(RatingBar ratingBar, float rating,
									          boolean fromUser) {												    	  								    	  
									    	  ratebar.setVisibility(View.GONE);
									    	  layoutLoading.setVisibility(View.VISIBLE);
									    	  sendAndgetLastRate((int) rating, PreferencesAndroidAR.getUsername(_context));
									       }
									});
									
	
									ratedialog.setTitle("Rate this "+_poi.category+":");
									ratedialog.show();
				                break;
				                				               
				            }
				        }
				    });
				    AlertDialog alert = builder.create();
				    alert.show();
				
				
				System.out.println("Long click on "+_poi.id_scene);
				// Returning false reports the long press as not consumed.
				return false;
			}
			
			
		});
		
				
		
		((TextView)view.findViewById(R.id.TextViewTitle)).setText(poi.name);
		((TextView)view.findViewById(R.id.TextViewDistance)).setText(poi.distanceFromUser+" m");
		
		// description, adress, phoneNumber and website must be non-null; an empty value hides its
		// view instead of showing a blank line.
		if(!poi.description.equals("")){
			((TextView)view.findViewById(R.id.bodyText)).setText(poi.description);
			((TextView)view.findViewById(R.id.bodyText)).setAutoLinkMask(Linkify.MAP_ADDRESSES);
		}else{
			((TextView)view.findViewById(R.id.bodyText)).setVisibility(View.GONE);
		}
		
		if(!poi.adress.equals("")){
			((TextView)view.findViewById(R.id.TextViewAdress)).setText(poi.adress);
			((TextView)view.findViewById(R.id.TextViewAdress)).setAutoLinkMask(Linkify.MAP_ADDRESSES);
		}else{
			((TextView)view.findViewById(R.id.TextViewAdress)).setVisibility(View.GONE);
		}
		
		if(!poi.phoneNumber.equals("")){
			((TextView)view.findViewById(R.id.TextViewPhone)).setText(poi.phoneNumber);
			((TextView)view.findViewById(R.id.TextViewPhone)).setAutoLinkMask(Linkify.PHONE_NUMBERS);
		}else{
			((TextView)view.findViewById(R.id.TextViewPhone)).setVisibility(View.GONE);
		}
		
		if(!poi.website.equals("")){
			((TextView)view.findViewById(R.id.TextViewWebsite)).setText(poi.website);
			((TextView)view.findViewById(R.id.TextViewWebsite)).setAutoLinkMask(Linkify.WEB_URLS);
		}else{
			((TextView)view.findViewById(R.id.TextViewWebsite)).setVisibility(View.GONE);
		}
		
		loadPicture();
		
		// The average bar keeps the layout's visibility unless the POI already carries an average.
		if(poi.isIs_rate_average()){
			((RatingBar)view.findViewById(R.id.RatingBarAverage)).setVisibility(View.VISIBLE);
			((RatingBar)view.findViewById(R.id.RatingBarAverage)).setRating(poi.getRate_average());
		}
				
		loadPicture();
	}
	
	
	
	private void loadPicture(){
		Bitmap im = null;
		
		//Check if the logo is in the sdcard
		if (new File(Environment.getExternalStorageDirectory().toString()+_context.getResources().getString(R.string.sdcard_path_models)+_poi.id_model+"/logo.png").exists()){
			im= BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().toString()+_context.getResources().getString(R.string.sdcard_path_models)+_poi.id_model+"/logo.png");
		}
		if(im==null){
			//Use a no pic image instead
			im = BitmapUtil.prepareBitmap(_context.getResources().getDrawable(R.drawable.nopic), 40, 40);
			
		}
		
		((ImageView)view.findViewById(R.id.ImageViewPictureComment)).setImageBitmap(BitmapUtil.resizeBitmap(im, 80, 80, true));
		
	}

	// Create runnable for posting
	final Handler mHandler = new Handler();
		  /**
		   * mHandler is created while the object is constructed and binds to that thread's looper,
		   * so this runnable and getLastRate run there rather than on the network thread.
		   */
		  final Runnable mgetLastRate = new Runnable() {
		      public void run() {
		    	  getLastRate();
		      }
	};
	
	private void sendAndgetLastRate(final int rating, final String userName){
		
		Thread t2 = new Thread() {
		    public void run() {
					
				 // Reset at the start so an earlier failure does not mark this send as failed.
				 rateSendFailed=false;
				 HttpURLConnection myURLConnection=null;
				 BufferedReader reader=null;
				 try {
						
						// The POI records the user's rating before the request is made, so it
						// stays set even if the send fails.
						_poi.rate_user=rating;
						_poi.user_has_rated=true;
						
						String id_scene = _poi.id_scene;
												// The user name, user key, scene id and rating are
												// appended as path segments; the printed copy puts
												// asterisks in place of the key.
												URL myURL = new URL(_context.getResources().getString(R.string.web_path_setrate_auth)+userName+"/"+PreferencesAndroidAR.getUserKey(_context)+"/"+id_scene+"/"+rating+"/");
												System.out.println(_context.getResources().getString(R.string.web_path_setrate_auth)+userName+"/"+"***"+"/"+id_scene+"/"+rating+"/");
									    String requestMethod="GET";

									    myURLConnection=(HttpURLConnection)myURL.openConnection();
									    myURLConnection.setRequestMethod(requestMethod);

									    myURLConnection.connect();
									    
									    String line;
									    String xml = null;
									    
									    reader = new BufferedReader(new InputStreamReader(myURLConnection.getInputStream()));

							    
									    // Only the last response line is kept. A value such as
									    // <rate_average>3.5</rate_average> is stripped to 3.5 for
									    // Float.valueOf. An empty response leaves xml null, and
									    // non-numeric text makes valueOf throw; either way the
									    // catch sets rateSendFailed.
									    while ((line = reader.readLine()) != null){
									    	Log.e("CompassView", line);
									    	xml=line;
									    }
									    
									    
									    myURLConnection.disconnect();
										xml=xml.replace("<rate_average>", "");
										xml = xml.replace("</rate_average>", "");
										Log.e("CompassView", xml);
										_poi.setRate_average(Float.valueOf(xml));
										_poi.setIs_rate_average(true);		
										
									    
									    
									    
				   }catch (Exception e){e.printStackTrace(); rateSendFailed=true;}
				   finally {
					   // Closes the reader and the connection whether or not the request
					   // succeeded; errors while closing are ignored.
					   if (reader!=null) try { reader.close(); } catch (Exception e) {}
					   if (myURLConnection!=null) myURLConnection.disconnect();
				   }

				// Post a runnable to the handler
				mHandler.post(mgetLastRate);
		    	
		    }
		};
		t2.start();

	}
	
	
	private void getLastRate(){
		// The dialog is dismissed on both outcomes; on failure only a toast appears and the row's
		// average is left unchanged.
		ratedialog.dismiss();
		
		if (rateSendFailed){
			Toast.makeText(_context, "Rating could not be sent", Toast.LENGTH_SHORT).show();
			return;
		}
		
		((RatingBar)view.findViewById(R.id.RatingBarAverage)).setVisibility(View.VISIBLE);
		((RatingBar)view.findViewById(R.id.RatingBarAverage)).setRating(_poi.getRate_average());
		
	}
	

}
