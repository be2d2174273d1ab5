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
import com.selrifen.androidar.data.gis.imagery.tile.Geotile;
import com.selrifen.androidar.data.gis.imagery.tile.GeotileReader;
import com.selrifen.androidar.utils.FileTools;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to select a raster file from a list
 * 
 * Note that it needs to include the tiff and app-specific xml geofile
 * 
 *
 */
public class RasterBrowser extends ListActivity {

	/**
	 * The adapter gets an array copy of this list made in onCreate, so later changes here do not
	 * reach the list view.
	 */
	ArrayList<File> rasterList = new ArrayList<File>();
	
	private ItemsAdapter<File> adapter;
	private String path = "";  
	private AlertDialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE); 
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	    					WindowManager.LayoutParams.FLAG_FULLSCREEN);  
	    
	    // check the contents of the sdcard raster folder for matching files
	    // and list them in the ListView
	    path = Environment.getExternalStorageDirectory().toString()+getResources().getString(R.string.sdcard_path_raster); 
	    File directory = new File(path); 
	    // Only names accepted by RasterFilenameFilter are listed.
	    List<File> files = FileTools.recurseDirectory(new RasterFilenameFilter(), directory);
	    if (files.size() > 0) {
	    	for (File file : files) {
	    		rasterList.add(file);
	    	}
	    } else {
	    	// if there are no files, put up an error message and 
	    	// finish the activity
	    	// OK button with a dialog box
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("No raster files found in raster path ("+path+")")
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
                rasterList.toArray(new File[] {}));
        
        setListAdapter(adapter);		
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		    
		// Get the selected file and return it to the calling activity
		Intent returnValue = new Intent();
		// The full path is returned under "raster_filename", not just the name shown in the row.
		String filename = rasterList.get(position).getAbsolutePath();
		
		returnValue.putExtra("raster_filename", filename);

		setResult(RESULT_OK, returnValue);   
		finish();
	}		
	
	/**
	 * Custom ArrayAdapter for listing the available raster files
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
				  LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				  v = vi.inflate(R.layout.layer_list_item, null);
			  }
			  
			  // fill in the list item
			  Item item = items[position];
			  
			  if (item != null && item instanceof File) {

				  String filename = ((File)item).getName();
				  // This is the text after the last dot. With no dot, lastIndexOf gives -1 and the
				  // whole name is used: "a.b.tif" gives "tif", "tile" gives "tile". The
				  // comparisons below are case-sensitive.
				  String extension = filename.substring(filename.lastIndexOf('.')+1);
				  
				  TextView title = (TextView) v.findViewById(R.id.LayerTitle);
				  TextView descr = (TextView) v.findViewById(R.id.LayerText);
     
                  if (title != null) {
                	  title.setText(filename);
                      if(descr != null){
                      	  
                      	  if (extension.equals("tif") || extension.equals("tiff")) {
                      		  
                      		  descr.setText("(Geo)TIFF File");
                      		  
                      	  } else if (extension.equals("xml")) {
                      		  
                      		  // The XML file is parsed every time the row is drawn. Only the first
                      		  // tile is shown, and an empty result leaves a recycled view's old
                      		  // text.
                      		  List<Geotile> tiles = new ArrayList<Geotile>();
                      		  try {
                      			  tiles = GeotileReader.parse(((File)item).getAbsolutePath());
                      		  } catch (RuntimeException e) {
                      			  // a file that is not geotile XML is listed without a description
                      		  }
                      		  if (tiles.size() > 0) {
                      			  descr.setText(tiles.get(0).toString());
                      		  }
                      	  }
                      }            
                  }
			  }  
			  
			  return v;
		  }
	}	
		
		/**
		 * Custom FilenameFilter
		 * 
		 * Determines which raster files will be listed
		 *
		 */
		private class RasterFilenameFilter implements FilenameFilter {

			@Override
			public boolean accept(File dir, String filename) {
				
				// Matching is case-sensitive, so "map.TIF" is rejected. A name with no dot is
				// tested whole.
				String extension = filename.substring(filename.lastIndexOf('.')+1);
				
				return ((extension.equals("xml")) 
						|| (extension.equals("tiff")) 
						|| (extension.equals("tif")));
				
			}
			
		}	
	
}
