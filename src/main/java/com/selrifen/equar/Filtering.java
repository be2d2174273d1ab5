/*
 * Builds a modal popup that lets the user pick a set of categories and a distance, then reports
 * the choice through an OnFilterListener. The constructor inflates the layout and wires the seek
 * bar, the multiple-choice category list and the two buttons. After that, all state lives in
 * mSelectedCategories and mSelectedDistance, which the widget listeners keep up to date. Save
 * hands both values to the listener and closes the popup, while Cancel clears the checks, moves
 * the seek bar back, asks the listener to reset and closes. setOnFilterChangedListener may be
 * called at any time, since both buttons check for a null listener.
 */
package com.selrifen.equar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Filtering {
	
	// private variables
	private Context mcontext;
	/**
	 * Created once in the constructor and dismissed by both buttons; nothing in this class shows
	 * it.
	 */
	protected PopupWindow filtering_win; 
	private View filtering_win_view;
	private int mwidth;
	private int mheight;
	private SeekBar filter_mSeekBar;
	private TextView filter_mDistance;
	private TextView filter_category;
	private Button filter_saveButton;
	private Button filter_cancelButton;
	private LinearLayout linearLayoutDistance;
	
	private List<String> category_;
	/**
	 * Rebuilt from the list's checked rows on every item click and emptied by Cancel; Save passes
	 * this same list object, not a copy, to the listener.
	 */
	private List<String> mSelectedCategories = new ArrayList<String>();
	/**
	 * Distance in km, set only by the seek bar listener; it stays 0 until the bar's progress first
	 * changes.
	 */
	private float mSelectedDistance;
	
	private ArrayAdapter<String> Adapter;
	private ArrayList<String> Items;
	private ListView list;
	
	// Callback for when a filter has changed
	private OnFilterListener mOnFilterChangedListener;
	
	// Constructor
	public Filtering(Context context, int width, int height) {
		mcontext = context;
		mwidth = width;
		mheight = height;
		filtering_win_view = View.inflate(mcontext, R.layout.z_filtering, null);
		filtering_win_view.setBackgroundColor(Color.DKGRAY);
		
		// Focusable and outside-touchable with a background drawable set, so a touch outside the
		// popup can dismiss it.
		filtering_win = new PopupWindow(filtering_win_view, width, height, true);
		
		
		filtering_win.setTouchable(true);
		filtering_win.setFocusable(true);
		filtering_win.setOutsideTouchable(true);
		filtering_win.setBackgroundDrawable(new BitmapDrawable());
		
		filter_mSeekBar = (SeekBar) filtering_win_view.findViewById(R.id.seekbar);
	    
	    filter_mDistance = (TextView) filtering_win_view.findViewById(R.id.distance);
	    linearLayoutDistance = (LinearLayout)filtering_win_view.findViewById(R.id.linearLayoutDistance);
	    
	    filter_mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
	    	public void onProgressChanged (SeekBar seekBar, int progress, boolean fromUser)
	    	{
	    		// Progress is in tenths of a km: progress 25 shows "Distance: 2.5Km" and stores
	    		// 2.5.
	    		filter_mDistance.setText("Distance: "+(float) progress/10+"Km");
	    		mSelectedDistance = (float) progress/10;
	    	}

	    	public void onStartTrackingTouch (SeekBar seekBar){}
	    	public void onStopTrackingTouch (SeekBar seekBar){}
	    });
	    
	    // Initialize the category list
	    category_ = DataManager.getInstance().getCategories();
	    filter_category = (TextView) filtering_win_view.findViewById(R.id.category);
	    Items = new ArrayList<String>();
	    int i = 0;
	    for (String value : category_)
	    {
	    	Items.add(value);
	    	i++;
	    }
	    
	    // Rows keep the order in which DataManager returned the categories, so row index i maps to
	    // Items.get(i).
	    Adapter = new ArrayAdapter<String>(mcontext, android.R.layout.simple_list_item_multiple_choice, Items);    
	    
		list = (ListView)filtering_win_view.findViewById(R.id.list);
		list.setAdapter(Adapter);       
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setOnItemClickListener(mItemClickListener);
		
		filter_saveButton = (Button)filtering_win_view.findViewById(R.id.savebutton);
		filter_cancelButton = (Button)filtering_win_view.findViewById(R.id.cancelbutton);
		filter_saveButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) 
			{
				//callback with results (selected categories, selected distance)
				if (mOnFilterChangedListener != null)
					mOnFilterChangedListener.OnFilterChanged(mSelectedCategories, mSelectedDistance);
				filtering_win.dismiss();
			}
		});
		
		filter_cancelButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) 
			{
				// Progress 100 means 10.0 km; when the bar was elsewhere, the seek bar listener
				// updates the label and mSelectedDistance to match.
				filter_mSeekBar.setProgress(100);
        	    mSelectedCategories.clear();
	    		for (int i=0;i<list.getCount();i++){
	    			list.setItemChecked(i, false);
	    		}
	    		filter_category.setText("Category: ");
	    		if (mOnFilterChangedListener != null)
	    			mOnFilterChangedListener.OnFilterReset();
				filtering_win.dismiss();
			}
		});
	}
	
	public void setOnFilterChangedListener (OnFilterListener l) {
		mOnFilterChangedListener = l;
	}
	
	/**
	 * Recomputes the whole selection instead of toggling one entry, so the list and label always
	 * match the ListView's checked rows; with Food and Park checked, the label reads "Category:
	 * Food, Park".
	 */
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
    
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
        	mSelectedCategories.clear();
            String selected_item = "Category: ";
        	int num_selected = 0;
            
            // Check all items to see which ones are selected
            for (int i=0;i<list.getCount();i++){
                if(list.isItemChecked(i))
                {
                	String selectedItem = Adapter.getItem(i);
                	mSelectedCategories.add(selectedItem);
                    if(num_selected == 0) // first selection
                    	selected_item += selectedItem;
                    else // more than one selection
                    	selected_item = selected_item + ", " + selectedItem;
                    
                    num_selected++;
                }
            }
            
            if (num_selected == 0)
            	selected_item = "Category: ";
            
            filter_category.setText(selected_item);
        }
          
	};	
	
	/**
	 * Only hides the distance row; passing true leaves its visibility as it is.
	 */
	public void EnableDistanceFilter( boolean isDistanceEnabled )
	{
		if (isDistanceEnabled == false)
			linearLayoutDistance.setVisibility(View.GONE);
	}
	
}
