/*
 * Lets the user pick a vector file and returns its absolute path under "vector_filename". onCreate
 * searches a folder on external storage through FileTools.recurseDirectory, using a filter that
 * accepts names ending in "xml" or "shp". It lists the matches, and each row is described by
 * building a GeoVec or Shapefile from the file. If nothing matches, a non-cancelable dialog is
 * shown whose Ok button finishes the activity.
 */
package com.selrifen.androidar.components.map;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selrifen.androidar.components.R;
import com.selrifen.androidar.data.gis.vector.GeoVec;
import com.selrifen.androidar.data.gis.vector.Shapefile;
import com.selrifen.androidar.utils.FileTools;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to select a vector file from a listview
 * 
 *
 */
public class VectorBrowser extends ListActivity {

	/**
	 * Matched files in display order. A clicked row's position indexes this list, because the
	 * adapter's array is copied from it.
	 */
	ArrayList<File> vectorList = new ArrayList<File>();
	
	private ItemsAdapter<File> adapter;
	private String path = "";  
	private AlertDialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE); 
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	    					WindowManager.LayoutParams.FLAG_FULLSCREEN);  
	    
	    // Check the sdcard vector files folder for matching files
	    path = Environment.getExternalStorageDirectory().toString()+getResources().getString(R.string.sdcard_path_vectorfiles); 
	    // The resource string is appended to the storage directory as is, so it must begin with a
	    // path separator to name a subfolder.
	    File directory = new File(path); 
	    
	    // Use the recurseDirectory function in the FileTools class to 
	    // find matching files (ie shapefiles OR geovec files)
	    System.out.println(directory.getAbsolutePath()+":"+directory.isDirectory() + " " +directory.exists());
	    List<File> files = FileTools.recurseDirectory(new VectorFilenameFilter(), directory);
	    
	    // Every match is printed to standard output before it is listed.
	    for (File file : files) {
	    	System.out.println(file.getAbsolutePath());
	    }
	    
	    // When nothing matches, the empty adapter is still set below, behind the dialog. Because
	    // the dialog cannot be cancelled, only Ok closes it, and Ok finishes the activity.
	    if (files.size() > 0) {
	    	for (File file : files) {
	    		vectorList.add(file);
	    	}
	    } else {
	    	// If there are no files, put up an 
	    	// Ok button and then end the activity
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("No vector files found in vector path ("+path+")")
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        	finish();
                        }
                    });              
            dialog = builder.create(); 
            dialog.setTitle("No files");
            dialog.show();	    	
	    }
		
		adapter = new ItemsAdapter<File>(
                this, 
                R.layout.layer_list_item,
                vectorList.toArray(new File[] {}));
        
        setListAdapter(adapter);			
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		    
		// Return the selected file to the calling activity
		Intent returnValue = new Intent();
		// The absolute path lets the caller open the file without knowing the search folder.
		String layerFilename = vectorList.get(position).getAbsolutePath();
		
		returnValue.putExtra("vector_filename", layerFilename);

		setResult(RESULT_OK, returnValue);   
		finish();
	}		
	
	
	/**
	 * Customised ArrayAdapter for listing the available vector files
	 * 
	 *
	 * @param <Item>
	 */
	private class ItemsAdapter<Item> extends ArrayAdapter<Item> {
		  
		  private Item items[];
		  
		  public ItemsAdapter(Context context, int textViewResourceId, Item[] objects) {
			  super(context, textViewResourceId, objects);
			  this.items = objects;
		  }		  
		  
		  @Override
		  public View getView(int position, View convertView, ViewGroup parent) {
			  View v = convertView;
			  
			  // inflate layout
			  if (v == null) {
				  // A view is inflated only when no recycled row is passed in. Rows whose
				  // extension is neither "xml" nor "shp" keep any description left from earlier
				  // use.
				  LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				  v = vi.inflate(R.layout.layer_list_item, null);
			  }
			  
			  // fill in the data
			  Item item = items[position];
			  
			  if (item != null && item instanceof File) {

				  File file = (File)item;
				  
				  TextView title = (TextView) v.findViewById(R.id.LayerTitle);
				  TextView descr = (TextView) v.findViewById(R.id.LayerText);
     
                  if (title != null) {
                	  title.setText(file.getName());
                      if(descr != null){
                      	  
                      	  // Takes the text after the last dot, so "roads.shp" gives "shp". A name
                      	  // with no dot gives lastIndexOf -1, and the whole name is used.
                      	  String extension = file.getName().substring(file.getName().lastIndexOf('.')+1);
                      	  
                      	  if (extension.equals("xml")) {
                      		  // A GeoVec or Shapefile is constructed from the path each time this
                      		  // row is bound, including when a row is rebound while scrolling, and
                      		  // its toString becomes the description.
                      		  GeoVec geovec = new GeoVec(file.getAbsolutePath());
                      		  descr.setText(geovec.toString());
                      	  } else if (extension.equals("shp")) {
                      		  Shapefile shp = new Shapefile(file.getAbsolutePath());
                      		  descr.setText(shp.toString());
                      	  }
                      	  
                      	  
                        }            
                  }
			  }  
			  
			  return v;
		  }
	}	
		
		private class VectorFilenameFilter implements FilenameFilter {

			@Override
			public boolean accept(File dir, String filename) {
				
				// The comparison is case-sensitive, so "ROADS.SHP" is rejected. A name without a
				// dot is compared as a whole, so a file named exactly "xml" is accepted.
				String extension = filename.substring(filename.lastIndexOf('.')+1);
				
				return ((extension.equals("xml")) 
						|| (extension.equals("shp")));
				
			}
			
		}	
}
