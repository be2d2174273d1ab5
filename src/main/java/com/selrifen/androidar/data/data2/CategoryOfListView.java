/*
 * Inflates a single clickable row from select_list_parent with five pixels of padding, writes the
 * given text into it and publishes the row in the view field.
 */
package com.selrifen.androidar.data.data2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selrifen.androidar.components.R;

public class CategoryOfListView {

	Context _context;
	TextView content;
	public View view;
	
	public CategoryOfListView(Context context, String str, View.OnClickListener onClickListener) {
		
		this._context = context;
		LayoutInflater factory = LayoutInflater.from(_context);
		view = factory.inflate(R.layout.select_list_parent, null);
		// Storing the text as the tag lets the click listener find out which row was pressed.
		view.setTag(str);
		view.setClickable(true);
		view.setPadding(5,5,5,5);
		view.setOnClickListener(onClickListener);
		// initialise view
		content = (TextView)view.findViewById( R.id.TextViewContent );
		content.setText(str);
	}
}
