/*
 * Lets the user pick, add or remove WMS server URLs and returns the chosen one under
 * "server_name". The list lives in servers and is persisted in the private "WMSServers"
 * preferences under "ServerList" as one comma-joined string. onCreate loads it with readPrefs,
 * then updateListView copies it into the spinner's adapter. Every add or remove changes servers
 * first, then calls savePrefs, then updateListView, so storage and spinner follow the list.
 */
package com.selrifen.androidar.components.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.selrifen.androidar.components.R;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * This class alows the user to choose which Web Map Server to use
 * 
 *
 */
public class ServerChooser extends Activity {

	/**
	 * The in-memory list that savePrefs writes and updateListView copies into the spinner. Adding
	 * does not check for duplicates.
	 */
	List<String> servers = new LinkedList<String>();
	
	SharedPreferences sharedPrefs;
	
	Button chooseButton;
	Button addButton;
	Button removeButton;
	
	Spinner serverSpinner;

	ArrayAdapter<String> arrayAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);  
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	    					WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    
	    setContentView(R.layout.serverchooser);
	    
	    // Read the shared preferences
	    sharedPrefs = getSharedPreferences("WMSServers",MODE_PRIVATE);
	    // readPrefs runs before the spinner and adapter exist, so at this point it only fills
	    // servers; updateListView further down shows the entries.
	    readPrefs();
	    
	    chooseButton = (Button)findViewById(R.id.ServerChooseButton);
	    addButton = (Button)findViewById(R.id.ServerAddButton);
	    removeButton = (Button)findViewById(R.id.ServerRemoveButton);
	    
	    serverSpinner = (Spinner)findViewById(R.id.ServerChooserSpinner);
	    arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
	    arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    serverSpinner.setAdapter(arrayAdapter);
	    updateListView();

	    // Button OnClickListener - confirm choice of server
	    chooseButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// return the selected server to the calling activity
				int index = serverSpinner.getSelectedItemPosition();
				// getSelectedItemPosition is negative when nothing is selected, for example when
				// the list is empty. RESULT_OK is then still returned, but without a "server_name"
				// extra.
				String server = index >= 0 ? arrayAdapter.getItem(index) : null;
				Intent returnValue = new Intent();
				if (server!=null) {
					returnValue.putExtra("server_name", server);
				}
				
				setResult(RESULT_OK, returnValue);
				finish();
			}
		});
	    
	    // Add Button OnClickListener - open new dialog box
	    addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Input dialog box - Add a new Server to the list
                AlertDialog.Builder inputDialog = new AlertDialog.Builder(addButton.getContext());  
                inputDialog.setTitle("New Server");
                inputDialog.setMessage("Please enter the URL of the new WMS Server (ending in a '?')");
                final EditText input = new EditText(addButton.getContext());  
                // URI input type suits the URL text the prompt asks for.
                final int inputType = InputType.TYPE_TEXT_VARIATION_URI;
                input.setInputType(inputType);  
                inputDialog.setView(input);  
                inputDialog.setPositiveButton("Add", new DialogInterface.OnClickListener() {                  
                		public void onClick(DialogInterface dialog, int whichButton) {  

                			String server = input.getText().toString();
                			// Empty input is ignored, and any other text is stored as typed.
                			// Entries are joined with commas, so a URL containing a comma is read
                			// back by readPrefs as separate entries.
                			if (!server.equals("")) {
                				servers.add(server);
                				savePrefs();
                				updateListView();
                			}
                        }  
                });  
                inputDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {  
                        public void onClick(DialogInterface dialog, int whichButton) {  
                        }  
                });  

                inputDialog.show();                 				
			}
		});
	    
	    // Remove Button OnClickListener - removes selected server from list
	    removeButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					int index = serverSpinner.getSelectedItemPosition();

					if (index >=0) {
						String toRemove = arrayAdapter.getItem(index);

						// List.remove(Object) drops only the first equal entry, so if the same URL
						// was added twice, one copy stays.
						if (toRemove!=null && servers.contains(toRemove)) {
							servers.remove(toRemove);
							savePrefs();
							updateListView();
						}
					}
				}
			});
	}
	
	private void updateListView() {
		if (serverSpinner!=null && arrayAdapter!=null) {
			// Rebuilds the adapter contents from servers. The null guard covers calls made before
			// onCreate has created the spinner and adapter.
			arrayAdapter.clear();
			
			for (String server : servers) {
				arrayAdapter.add(server);
			}
		}
	}
	
	/**
	 * Read the saved preferences to construct the server list
	 */
	private void readPrefs() {

		sharedPrefs = getSharedPreferences("WMSServers",MODE_PRIVATE);

		String serverString = sharedPrefs.getString("ServerList", "");
		// Prints the stored string to standard output.
		System.out.println(serverString);
		if (serverString != null) {

			servers.clear();
			// Splits on commas: "a?,b?" gives ["a?", "b?"]. Empty pieces, such as the single ""
			// produced by an empty stored string, are skipped below.
			for (String server : serverString.split("\\,")) {
				if (!server.equals("")) {
					servers.add(server);
				}
			}
		}
		
		// readPrefs always leaves at least one entry. When nothing usable was stored, the default
		// server resource is added and saved at once.
		if (servers.size() ==0) {
			// put the default WMS server into the list
			String defaultServer = getString(R.string.web_path_default_wms_server);
			servers.add(defaultServer);
			savePrefs();
		}
	}
	
	/**
	 * Save the preferences to hold the server list for the next 
	 * time the application is run
	 */
	private void savePrefs() {
		
		sharedPrefs = getSharedPreferences("WMSServers",MODE_PRIVATE);
		String serverString = "";
		
		// Puts commas only between entries: ["a", "b"] becomes "a,b". An empty list stores "",
		// which the next readPrefs replaces with the default server.
		for (ListIterator<String> itr = servers.listIterator(); itr.hasNext();) {
			serverString+=itr.next();
			if (itr.hasNext()) {
				serverString+=",";
			}
		}
		
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString("ServerList", serverString);
		// commit writes the preferences before returning.
		editor.commit();
	}
}
