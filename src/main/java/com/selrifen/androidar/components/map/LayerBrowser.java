/*
 * Shows a full-screen list of the WMS layers handed over in the "LayerList" intent extra and
 * returns the tapped layer's name under "layer" with RESULT_OK. onCreate copies the packet's
 * layers into layerList, then builds the adapter from an array copy of that list. The row position
 * from a click therefore indexes layerList directly. Each row shows the layer's title and
 * abstract.
 */
package com.selrifen.androidar.components.map;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selrifen.androidar.components.R;
import com.selrifen.androidar.data.gis.imagery.wms.WMSLayer;
import com.selrifen.androidar.data.gis.imagery.wms.WMSLayerPacket;

import java.util.ArrayList;

/**
 * This class is used to select a layer from a vector of layers in the form of a listView
 * 
 *
 */
public class LayerBrowser extends ListActivity {

	/**
	 * Holds the layers in display order. onListItemClick indexes it by row position, which matches
	 * because the adapter's array is copied from this list in the same order.
	 */
	ArrayList<WMSLayer> layerList = new ArrayList<WMSLayer>();
	
	private ItemsAdapter<WMSLayer> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE); 
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	    		WindowManager.LayoutParams.FLAG_FULLSCREEN);  
	    
	    // Read the LayerList from the calling activity
	    WMSLayerPacket layerPacket = null;
        Bundle extras = getIntent().getExtras(); 
        // When there are no extras, finish() is called but onCreate still runs to the end, so an
        // empty list is set before the activity closes.
        if (extras != null) { 
    		 Object temp = extras.getSerializable("LayerList");
    		 // A missing extra, or one of another type, leaves layerPacket null, which gives an
    		 // empty list below.
    		 if (temp instanceof WMSLayerPacket) {
    			 layerPacket = (WMSLayerPacket)temp;
    		 }
        } else {
        	finish();
        }
        
        // Fill the list with data
        layerList.clear();
        if (layerPacket !=null && layerPacket.layers != null) {
        	layerList.addAll(layerPacket.layers);
        }
        
        // getView reads from this array snapshot, not from layerList.
        adapter = new ItemsAdapter<WMSLayer>(
                this, 
                R.layout.layer_list_item,
                layerList.toArray(new WMSLayer[] {}));
        
        setListAdapter(adapter);
	}
	
	  @Override
	  protected void onListItemClick(ListView l, View v, int position, long id) {
	    
	    // Get the selected layer and return it to the calling activity
	    Intent returnValue = new Intent();
	    // The layer's name is returned, not the title shown in the row.
	    String layer = layerList.get(position).getName();
	    returnValue.putExtra("layer", layer);
	    
	    setResult(RESULT_OK, returnValue);   
	    finish();
	  }	
	  
	  /**
	   * Customised ArrayList for listing available layers
	   * 
	   *
	   * @param <Item>
	   */
	  private class ItemsAdapter<Item> extends ArrayAdapter<Item> {
		  
		  private Item items[];
		  
		  public ItemsAdapter(Context context, int textViewResourceId, Item[] objects) {
			  super(context, textViewResourceId, objects);
			  // The array is kept so getView can fetch the item for a position without going
			  // through the superclass.
			  this.items = objects;
		  }		  
		  
		  @Override
		  public View getView(int position, View convertView, ViewGroup parent) {
			  View v = convertView;
			  
			  // Inflate layout
			  if (v == null) {
				  // A view is inflated only when no recycled row is passed in. A recycled row
				  // keeps its old text unless the item below overwrites it.
				  LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				  v = vi.inflate(R.layout.layer_list_item, null);
			  }
			  
			  // Fill in the data
			  Item item = items[position];
			  
			  // Items that are not WMSLayer leave the row as inflated or recycled.
			  if (item != null && item instanceof WMSLayer) {
				  WMSLayer layer = (WMSLayer)item;
				  
				  TextView title = (TextView) v.findViewById(R.id.LayerTitle);
				  TextView descr = (TextView) v.findViewById(R.id.LayerText);
     
                  if (title != null) {
                	  title.setText(layer.getTitle());
                      // The description is written only when both text views exist, and each row
                      // written is also printed to standard output.
                      if(descr != null){
                      	  descr.setText(layer.getAbstract());
                      	  
                      	  System.out.println(layer.getTitle() + " - " + layer.getAbstract());
                        }            
                  }
			  }  
			  
			  return v;
		  }
	  }
}
