/*
 * Inflates one clickable, padded row from select_list_parent, shows the given text in it and
 * exposes the row through the public view field.
 */
package com.selrifen.androidar.data.data2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selrifen.androidar.components.R;

public class CategoryOfList {

	Context _context;
	TextView content;
	public View view;
	
	public CategoryOfList(Context context, String str, View.OnClickListener onClickListener) {
		
		this._context = context;
		LayoutInflater factory = LayoutInflater.from(_context);
		view = factory.inflate(R.layout.select_list_parent, null);
		// The text doubles as the row's tag, so one shared click listener can tell rows apart
		// through getTag.
		view.setTag(str);
		view.setClickable(true);
		view.setPadding(5,5,5,5);
		view.setOnClickListener(onClickListener);
		// initialise view
		content = (TextView)view.findViewById( R.id.TextViewContent );
		content.setText(str);
	}
}
