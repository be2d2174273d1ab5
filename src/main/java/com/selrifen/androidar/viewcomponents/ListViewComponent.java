/*
 * Stacks a filter text box above a list of SceneData in a vertical layout and passes tapped items
 * to registered listeners. Key events in the box filter the adapter by the box text, and touching
 * the box empties it. Items live in either the adapter handed in or a default one built on the
 * "list_item" layout found by name; addItem and removeItem change that adapter directly.
 */
package com.selrifen.androidar.viewcomponents;

import android.content.Context;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selrifen.androidar.data.SceneData;

import java.util.ArrayList;

public class ListViewComponent extends ViewComponent{
	ListView listView;
	EditText editText;
	ArrayAdapter<SceneData> adapter;
	ArrayList<ListViewComponentListener> listeners;
	LinearLayout layoutGroup;
	
	public ListViewComponent(Context context) {
		this(context, null);
	}
	
	public ListViewComponent(Context context, ArrayAdapter<SceneData> sceneListAdapter) {
		super(context);
		Resources resources = context.getResources();
		String packageName = context.getPackageName();
		
		listView = new ListView(context);
		// The layout id is looked up by name in the application's own package, so the resource
		// must exist there.
		if(sceneListAdapter == null) {
			adapter = new ArrayAdapter<SceneData>(context,
					resources.getIdentifier("list_item", "layout", packageName));
		} else {
			adapter = sceneListAdapter;
		}
		
		listeners = new ArrayList<ListViewComponentListener>();
		listView.setAdapter(adapter);
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		editText = (EditText)inflater.inflate(
				resources.getIdentifier("list_filter_box", "layout", packageName), null);
		
        // Runs for key down and key up alike; returning false leaves the key for the EditText to
        // handle.
        View.OnKeyListener keyListener = new OnKeyListener() {
        	public boolean onKey(View v, int keyCode, KeyEvent event) {
        		filterList(editText.getText().toString());
        		return false;
        	}
        };
        
        // Clears the text on every touch event but does not refilter, so the list stays filtered
        // until the next key; returning false keeps normal touch handling.
        View.OnTouchListener touchListener = new View.OnTouchListener() {
        	public boolean onTouch(View v, MotionEvent event) {
        		editText.getEditableText().clear();
        		return false;
        	}
        };
        
        editText.setOnKeyListener(keyListener);
        editText.setOnTouchListener(touchListener);
        
        AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		// Asks the list for the item at the tapped position, so with a filter on, the item
        		// comes from the filtered list.
        		fireClickListenerEvent((SceneData) listView.getItemAtPosition(position));
        	}
        };
        
        listView.setOnItemClickListener(listClickListener);
        
        layoutGroup = new LinearLayout(context);
        layoutGroup.setOrientation(LinearLayout.VERTICAL);
        layoutGroup.setFocusableInTouchMode(true); //Don't give editText focus on start
        layoutGroup.addView(editText);
        layoutGroup.addView(listView);
        
        addView(layoutGroup);
	}
	
	private void filterList(String filterText) {
		Filter filter = adapter.getFilter();
		filter.filter(filterText);
		// Filter.filter works asynchronously, so this notification can come before the filtered
		// results are applied.
		adapter.notifyDataSetChanged();
	}
	
	public void addItem(SceneData sceneData) {
		adapter.add(sceneData);
	}
	
	public void removeItem(SceneData sceneData) {
		adapter.remove(sceneData);
	}
	
	public void addListViewListener(ListViewComponentListener listener) {
		this.listeners.add(listener);
	}
	
	public void removeListViewListener(ListViewComponentListener listener) {
		this.listeners.remove(listener);
	}
	
	private void fireClickListenerEvent(SceneData sceneData) {
		// Listeners are called in the order added; one added twice is called twice.
		for(ListViewComponentListener listener : listeners)
			listener.onListEvent(sceneData);
	}
	
}
