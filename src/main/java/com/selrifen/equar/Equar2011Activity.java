/*
 * Start screen: onCreate turns logging off, builds the database, gives DataManager the application
 * context and resets it, then shows the main layout. It then warns about a small screen, no Wi-Fi
 * connection and GPS off, each in its own dialog shown without waiting, so up to three can stack.
 * onNewIntent repeats only the Wi-Fi and GPS checks. The map and instruction buttons start their
 * activities, and each resume calls turnOff on this screen's Audio object.
 */
package com.selrifen.equar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class Equar2011Activity extends Activity {

	private DataManager dataManager_;
	/**
	 * A no-argument Audio whose only use here is turnOff on every resume.
	 */
	private Audio audio;

	private static final String TAG = "Splash Screen";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Disabled before openLog, so the log calls on this screen run with logging turned off.
		Logger.setEnabled(false);
		Logger.openLog();
		Logger.log(TAG, "onCreate()");

		DataBaseHelper myDbHelper = new DataBaseHelper(getApplicationContext());

		// Database creation must succeed before DataManager is used; an IOException becomes an
		// Error and stops the app.
		try {
			myDbHelper.createDataBase(true);
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}

		// The context is set before getInstance is called here, and reset runs on every onCreate
		// of this screen.
		DataManager.setApplicationContext(getApplicationContext());
		
		dataManager_ = DataManager.getInstance();
		dataManager_.reset();
		
		audio= new Audio();

		// The layout is set before the checks, so their dialogs appear over the main screen.
		this.setContentView(R.layout.z_main);
		
		// The dialogs are shown in this order, so when all three appear the GPS one is on top.
		checkDeviceSpec();
		
		checkWifi();
		
		checkGPS();
	}
	
	protected static final String SURVEY_NEVER_ASK_AGAIN = "EQUAR_SURVEY_NEVER_ASK_AGAIN";
	
	private CheckBox neverAskAgain;
	
	private static void checkExperiment()
	{

		InputStream is = null;
		try {
			is = new FileInputStream(new File(Environment.getExternalStorageDirectory().toString()+"/cityviewar.exp"));
		} catch (FileNotFoundException e) {
			// not found...
			return;
		}

		try {
			int exp=is.read();
			if (exp == 7)
			{
				ARMapViewActivity.xDisableAR = true;
				Logger.log(TAG, "AR DISABLED");
			}
				
		} catch (IOException e1) {
			// unable to read
		}

		
		try {
			is.close();
		} catch (IOException e) {
		}

	}
	
	private void checkSurvey(){
		// check if we have asked user to do the survey before
		SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
		if(preferences.getBoolean(SURVEY_NEVER_ASK_AGAIN, false))
			return;
		
		// check if we have data connection
		ConnectivityManager conMan = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean connectedCell = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
		boolean connectedWifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();		
		if (!(connectedCell || connectedWifi)) {
			return;
		}
		
		// show dialog to ask user do the survey
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("We need your help!");
		builder.setMessage("Would be really nice if you have couple of minutes to give us your feedback to improve CityViewAR.");
		builder.setPositiveButton("Go to the survey website", new OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) {
				if(neverAskAgain.isChecked()){
					SharedPreferences preferences = Equar2011Activity.this.getPreferences(MODE_PRIVATE);
	    			SharedPreferences.Editor editor = preferences.edit();
	    			editor.putBoolean(SURVEY_NEVER_ASK_AGAIN, true);
	    			editor.commit();
				}
				
           		String url = "https://docs.google.com/spreadsheet/viewform?formkey=SURVEY_FORM_KEY";
           		Intent i = new Intent(Intent.ACTION_VIEW);
           		i.setData(Uri.parse(url));
           		startActivity(i);
			}
		});
		builder.setNegativeButton("I don't want to", new OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { 
				if(neverAskAgain.isChecked()){
					SharedPreferences preferences = Equar2011Activity.this.getPreferences(MODE_PRIVATE);
	    			SharedPreferences.Editor editor = preferences.edit();
	    			editor.putBoolean(SURVEY_NEVER_ASK_AGAIN, true);
	    			editor.commit();
				}
				dialog.dismiss(); 
			}
		});
		builder.setCancelable(false);
		
		neverAskAgain = new CheckBox(this);
		neverAskAgain.setText("Do not ask me again");
		builder.setView(neverAskAgain);

		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		this.checkGPS();
		this.checkWifi();
		System.gc();
		super.onNewIntent(intent);
	}
	
	private void checkWifi(){
		ConnectivityManager conMan = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean connectedWifi = conMan.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
		// Only a Wi-Fi network counts; a connected mobile network still brings up this dialog.
		if (!connectedWifi) {
			Logger.log(TAG, "No wifi connection dialog.");
 
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Warning: No Wifi connection");
			builder.setMessage("Map data needs Internet data connection. Would you like to setup Wifi network?");
			builder.setPositiveButton("Open Wifi settings", new OnClickListener() { 
				public void onClick(DialogInterface dialog, int which) {
					Logger.log(TAG, "Open Wifi settings.");
					// Opens the system Wi-Fi settings with request code 0.
					startActivityForResult(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS), 0);
				}
			});
			builder.setNegativeButton("Continue without Wifi", new OnClickListener() { 
				public void onClick(DialogInterface dialog, int which) { 
					Logger.log(TAG, "Continue without Wifi.");
					dialog.dismiss(); 
				}
			});
			// Not cancelable, so the back key cannot close it; the user must pick one of the two
			// buttons.
			builder.setCancelable(false);

			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	private void checkDeviceSpec(){
		// check screen resolution
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Uses the shorter side, so the result does not depend on orientation; 480x800 gives 480
		// and no warning, 320x480 gives 320 and a warning.
		int cWidth = metrics.heightPixels <= metrics.widthPixels ? metrics.heightPixels : metrics.widthPixels;
		if(cWidth < 480){
			Logger.log(TAG, "Low performance device dialog.");
 
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Warning: Low performance device");
			builder.setMessage("Due to the limitation of your device, the software might not fully work, especially in augmented reality (AR) view.");
			builder.setPositiveButton("OK", new OnClickListener() { 
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss(); 
				}
			});
			// Unlike the Wi-Fi and GPS dialogs, this one can be closed with the back key.
			builder.setCancelable(true);

			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	private void checkGPS() {
		LocationManager locManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider is checked; a network location provider being on does not stop the
		// dialog.
		boolean gpsEnabled = locManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);

		// check if we have GPS enabled
		if (!gpsEnabled) {
			// show popup to enable gps
			
			Logger.log(TAG, "GPS disabled dialog.");

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("GPS is disabled or not available.");
			builder.setMessage("Please enable the GPS in your device settings before you continue.");
			builder.setPositiveButton("Open GPS settings", new OnClickListener() { 
				public void onClick(DialogInterface dialog, int which) {
					Logger.log(TAG, "Open GPS settings.");
					startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
				}
			});
			builder.setNegativeButton("Continue without GPS", new OnClickListener() { 
				public void onClick(DialogInterface dialog, int which) { 
					Logger.log(TAG, "Continue without GPS.");
					dialog.dismiss(); 
				}
			});
			builder.setCancelable(false);

			AlertDialog alert = builder.create();
			alert.show();		
			
		}
	}

	@Override
	public void onPause() {
		Logger.log(TAG, "onPause()");
		// The log is closed on every pause and reopened in onResume.
		Logger.closeLog();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.openLog();
		Logger.log(TAG, "onResume()");
		System.gc();
		audio.turnOff();
	}

	/**
	 * Public and taking a View, the shape a layout's onClick attribute needs.
	 */
	public void onStartMapView(View v) {
		System.gc();
		Intent intent = new Intent(this, ARMapViewActivity.class);
		// Both extras are booleans read by ARMapViewActivity under these exact keys.
		intent.putExtra("START_WITH_AR", false);
		// let the map view suggest a fake location
		intent.putExtra("SUGGEST_FAKE_LOCATION", true);
		this.startActivity(intent);
	}

	public void onStartInstruction(View v) {
		Logger.log(TAG, "Instruction button pressed.");
		Intent intent = new Intent(this,InstructionActivity.class);
		this.startActivity(intent);
	}
}
