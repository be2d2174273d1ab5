/*
 * Builds a popup holding a single-choice list of sort criteria, one per DataManager.SortOrder
 * value. Tapping an entry only records its text. Apply looks up the SortOrder with matching
 * criteria text, re-sorts the scenes through DataManager, pushes them into the shared
 * ListViewAdapter, stores that order in its sortOrder field, then closes. Cancel closes without
 * changes, and the constructor only builds the popup without showing it.
 */
package com.selrifen.equar;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * ListviewSort.java - Handles the sorting options for listview.
 * 
 */
public class ListviewSort {
    
    /**
     * Null until an entry is tapped; Apply then finds no match, since equals(null) is false, and
     * only closes the popup.
     */
    private String selected_order;
    View mView;
    Context mContext;
    int mWidth;
    int mHeight;
    TextView mTxtCategory;
    PopupWindow mPopupWindow;
    ListView mListView;
    ArrayAdapter<String> mAdapter;
    Button mBtnApply; 
    Button mBtnCancel;
    ArrayList<String> mArrayItems;
    ListViewAdapter main_ListAdapter;
    
    public ListviewSort(Context context, int width, int height, final ListViewAdapter listAdapter){
        
        mContext = context;
        mWidth = width;
        mHeight = height;
        main_ListAdapter = listAdapter;
        
        // Initialize the popup window.
        mView = View.inflate(mContext, R.layout.z_listview_sort, null);
        mPopupWindow = new PopupWindow(mView, width, height, true);
        mPopupWindow.setTouchable(true);
        // Outside touches close the popup only because a background drawable is set below.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        
        mTxtCategory = (TextView)mView.findViewById(R.id.txtHeader);
        
        // getSortOptions also assigns mArrayItems, so the field and the return value are the same
        // list.
        mArrayItems = getSortOptions();
        mAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_single_choice, mArrayItems);
        mListView = (ListView)mView.findViewById(R.id.listOrderBy);
        mListView.setAdapter(mAdapter);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // setSelection only moves to position 1; it does not check an entry, so selected_order
        // stays null until a tap.
        mListView.setSelection(1);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView parent, View view, int position,long id) {
            	selected_order = mListView.getItemAtPosition(position).toString();
            }
        });
        
        Button btnApply = (Button)mView.findViewById(R.id.btnApply);
        btnApply.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Stops at the first SortOrder whose criteria text equals the tapped entry.
				for (DataManager.SortOrder sOrder : DataManager.SortOrder.values()) {
					if (sOrder.getCriteria().equals(selected_order)) {
						main_ListAdapter.setListViewItems(DataManager.getInstance().sortBy(sOrder));
						main_ListAdapter.sortOrder = sOrder;
						
						// For logging purpose.
						Logger.log(Listview.TAG, "Sort by:" + "\t" + selected_order);
						
						break;
					}
				}				
				// Closes whether or not a match was found.
				mPopupWindow.dismiss();
			}
		});
		
		Button btnCancel = (Button)mView.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
    }
    
    private ArrayList<String> getSortOptions(){

        mArrayItems = new ArrayList<String>();
        
        // Entries follow declaration order, so list position i corresponds to values()[i].
        for (DataManager.SortOrder sOrder : DataManager.SortOrder.values()) {
            mArrayItems.add(sOrder.getCriteria());
		}
        
        return mArrayItems;
    }
}
