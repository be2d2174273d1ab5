/*
 * Builds the list row for one organization member: a name label, a progress bar and, for anyone
 * but the signed-in user, a level spinner. Picking a different level starts a thread that calls
 * User.updateLevelOfEditOnOrganization and stores the reply in result. That thread then posts
 * mDisplay to mHandler, so updateLOE runs back on the thread that built the row. The local level
 * changes at once and is restored from previousLevelOfEdit if the reply is an error.
 */
package com.selrifen.androidar.data.data2;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrifen.androidar.components.R;
import com.selrifen.androidar.utils.PreferencesAndroidAR;

public class UserView {
	
	public View view;
	User user;
	Organization organization;
	ProgressBar progressBarLoading;
	Context _context;
	Spinner spinner;
	TextView content;
	
	/**
	 * With no Looper argument, the Handler binds to the constructing thread's Looper, so the row
	 * must be built on a thread that has one, normally the UI thread.
	 */
	final Handler mHandler = new Handler();
	String result = "";
	/**
	 * The level before the change being sent, shown again if the server refuses it.
	 */
	int previousLevelOfEdit;
	
	public UserView(Context c,User u, Organization o, View.OnClickListener ov)
	{
		_context = c;
		organization = o;
		user = u;
		
		LayoutInflater factory = LayoutInflater.from(c);
		view = factory
				.inflate(R.layout.list_users_of_organization_child,
						null);
		view.setTag(o.getId());
		view.setClickable(true);
		view.setPadding(5, 5, 5, 5);
		
		view.setOnClickListener(ov);
		
		TextView tv = (TextView) view.findViewById(R.id.TextViewUserName);
		tv.setText(u.getUser_name());
		
		progressBarLoading = (ProgressBar) view.findViewById(R.id.ProgressBarSending);
		
		// For the signed-in user, spinner stays null; updateLOE uses it but is only reached
		// through this spinner's listener.
		if(u.getUser_name().equals(PreferencesAndroidAR.getUsername(c)))
		{
			// The current user cannot change their own level
			((Spinner) view.findViewById(R.id.SpinnerLevelOfEditOnMyList)).setVisibility(View.INVISIBLE);
		}
		else
		{
			spinner = (Spinner) view.findViewById(R.id.SpinnerLevelOfEditOnMyList);
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
			        _context, R.array.Levelofedit, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			spinner.setSelection(u.getLevelOfEdit(), true);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
					System.out.println(String.valueOf(position)+" touched");
					// Selections equal to the stored level, such as a callback repeating the
					// current value, are skipped, so only real changes are sent.
					if(user.getLevelOfEdit() != position)
					{
						System.out.println("On envoi");
						progressBarLoading.setVisibility(View.VISIBLE);
						// This must come before setLevelOfEdit below, because updateLevelOfEdit
						// saves the current level as previousLevelOfEdit; swapping them would save
						// the new level and make a refused change impossible to undo.
						updateLevelOfEdit(position);
						// The local level changes at once, and goes back if the server refuses.
						user.setLevelOfEdit(position);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parentView) {
					
				}
				
			});
		}
		
	}
	
	/**
	 * The spinner position becomes the level word; for example, position 1 is sent as "edit".
	 */
	private void updateLevelOfEdit(int newlevelOfEdit)
	{
		previousLevelOfEdit = user.getLevelOfEdit();
		Thread threadUpdate = new Thread() {
			@Override
			public void run() {
				
				result = user.updateLevelOfEditOnOrganization(_context, user.getUser_id(), User.transformLevelOfEditToString(newlevelOfEdit), organization.getName());
				mHandler.post(mDisplay);
			}

		};
		threadUpdate.start();
	
	}
	
	/**
	 * This runs on the handler's thread. It hides the progress bar and logs the reply; an error
	 * reply puts the level back.
	 */
	private void updateLOE()
	{
		progressBarLoading.setVisibility(View.INVISIBLE);
		
		 System.out.println(result);
		 // For example, a reply starting "<error" while previousLevelOfEdit is 2 sets both the
		 // user and the spinner back to 2.
		 if (result.equals("error") || result.startsWith("<error")) {
			 user.setLevelOfEdit(previousLevelOfEdit);
			 spinner.setSelection(previousLevelOfEdit);
		 }
	}

	 final Runnable mDisplay= new Runnable() {
         @Override
         public void run() {
        	 updateLOE();
         }
	 };
}
