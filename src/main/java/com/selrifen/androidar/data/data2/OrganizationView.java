/*
 * Builds one row view that shows an organization sharing a list and lets the user change that
 * organization's edit level on the list through a spinner. When a selection differs from the
 * stored level, the row shows a progress bar, records the old level and starts a worker thread
 * that calls Organization.updateLevelOfEditListOnOrganization. The new level is applied locally at
 * once. The worker stores the reply in result and posts mDisplay to mHandler, so update runs on
 * the handler's thread. There it hides the progress bar and, on an error reply, restores the old
 * level and spinner position.
 */
package com.selrifen.androidar.data.data2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrifen.androidar.components.R;
import com.selrifen.androidar.utils.PreferencesAndroidAR;

public class OrganizationView{

	Context _context;

	List list;
	Organization organization;

	TextView content;
	/**
	 * Bound to the looper of the thread that constructs the view, which is where mDisplay, and so
	 * update, runs.
	 */
	final Handler mHandler = new Handler();

	ProgressBar progressBarLoading;
	// Runs on the main thread once the level update has finished
	String result = "";
	/**
	 * The level before the change being sent, shown again if the server refuses it.
	 */
	int previousLevel;
	final Runnable mDisplay = new Runnable() {
		public void run() {
			update();
		}
	};
	public View view;

	Spinner levelOfEditSpinner;


	public OrganizationView(Context context, Organization organizationToDisplay, List list, 
			View.OnClickListener onClickListener) {
		super();
		this._context = context;
		this.organization = organizationToDisplay;
		this.list = list;
		LayoutInflater factory = LayoutInflater.from(context);
		view = factory.inflate(R.layout.list_shared_with_organization_child, null);
		// onClickListener receives this view, whose tag carries the organization id.
		view.setTag(organization.getId());
		view.setClickable(true);
		view.setPadding(5, 5, 5, 5);
		view.setOnClickListener(onClickListener);
		

		((TextView) view.findViewById(R.id.TextViewListName)).setText(organization.getName());


		progressBarLoading = (ProgressBar) view.findViewById(R.id.ProgressBarSending);

		levelOfEditSpinner = (Spinner) view.findViewById(R.id.SpinnerLevelOfEditOnMyList);


		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				_context, R.array.Levelofedit, android.R.layout.simple_spinner_item );


		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		//if you are the admin
		if(organization.getLevelofedituseronorganization() == Organization.LEVEL_ADMIN){
			// activate the manage button
			Button buttonManage = (Button) view.findViewById(R.id.ButtonManage);
			buttonManage.setVisibility(View.VISIBLE);
			buttonManage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("watch it");
					Intent intent2 = new Intent();
					Bundle b2 = new Bundle();
					b2.putString("list_name", list.getName());
					b2.putString("list_id", list.getId());
					b2.putString("organization_name", organization.getName());
					intent2.putExtras(b2);
				}
			});
		}

		// Apply the adapter to the spinner
		levelOfEditSpinner.setAdapter(adapter);
		// Spinner positions are read as level constants, so level 1 (LEVEL_EDIT) selects the
		// second entry of R.array.Levelofedit. The listener is attached after this call, and it
		// skips any position equal to the stored level, so showing the current level sends
		// nothing.
		levelOfEditSpinner.setSelection(organization.getLevelofeditlistonorganization(),true);
		levelOfEditSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
					int position, long id) {

				System.out.println(position + " touched");
				if(organization.getLevelofeditlistonorganization()!=position){
					System.out.println("On envoi");
					progressBarLoading.setVisibility(View.VISIBLE);
					// This call must come before the setter below, because updateLevelOfEdit
					// copies the still-unchanged level into previousLevel.
					updateLevelOfEdit(position);
					// The local level changes before the server answers, and goes back if the
					// server refuses.
					organization.setLevelofeditlistonorganization(position);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {

			}

		});


	}

	/**
	 * The network call runs off the calling thread; result is written there and read in update
	 * after the post.
	 */
	private void updateLevelOfEdit(final int newlevelOfEdit){
		previousLevel = organization.getLevelofeditlistonorganization();
		Thread threadUpdate = new Thread() {
			@Override
			public void run() {
				result = organization.updateLevelOfEditListOnOrganization(_context,PreferencesAndroidAR.getUsername(_context),newlevelOfEdit,list.getId());

				// Post to main thread
				mHandler.post(mDisplay);
			}
		};
		threadUpdate.start();
	}

	/**
	 * Hides the progress bar and prints the server response; an error reply puts the level back.
	 */
	private void update() {

		progressBarLoading.setVisibility(View.INVISIBLE);
		System.out.println(result);
		// If restoring the spinner fires onItemSelected again, the position then equals the
		// restored level, so no second request is sent. For example, a move from view (2) to edit
		// (1) that gets "error" resets both the level and the spinner to 2.
		if (result.equals("error") || result.startsWith("<error")) {
			organization.setLevelofeditlistonorganization(previousLevel);
			levelOfEditSpinner.setSelection(previousLevel);
		}
	}


}
