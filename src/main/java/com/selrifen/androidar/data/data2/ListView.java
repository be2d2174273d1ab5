/*
 * Builds one clickable row for the list picker from a list's fields. The constructor inflates the
 * row layout, stores the list id as the view's tag for the shared click listener to read back, and
 * fills the name, visibility and edit-level text views.
 */
package com.selrifen.androidar.data.data2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selrifen.androidar.components.R;

public class ListView {
	
	
	Context _context;

	public View view;

	TextView content;
	
	
	public ListView(Context _context,String nameOfList,String idOfList,int levelofedit,String levelofright,android.view.View.OnClickListener event)
	{
		this._context=_context;
		
		LayoutInflater factory = LayoutInflater.from(_context);
		view = factory.inflate(R.layout.select_list_child, null);
		
		view.setTag(idOfList);
		view.setClickable(true);
		view.setPadding(5, 5, 5, 5);
		view.setOnClickListener(event);
		
		((TextView) view.findViewById(R.id.TextViewListName)).setText(nameOfList);
        // "protected" is shown as "private" and any other value as given; levelofright must not be
        // null.
        if(levelofright.equals("protected")){
        	((TextView) view.findViewById(R.id.TextViewLevelOfRight)).setText("private");
        }
        else{
        	((TextView) view.findViewById(R.id.TextViewLevelOfRight)).setText(levelofright);
        }
		
		
		// Codes without a branch, such as EXCLUDED, leave the layout's own text in place.
		if (levelofedit == List.LEVEL_ADMIN) {
			((TextView) view.findViewById(R.id.TextViewLevelOfEdit)).setText("admin");
		}
		else if (levelofedit == List.LEVEL_EDIT){
			((TextView) view.findViewById(R.id.TextViewLevelOfEdit)).setText("edit");
		}
		else if (levelofedit == List.LEVEL_VIEW){
			((TextView) view.findViewById(R.id.TextViewLevelOfEdit)).setText("view");
		}
		else if(levelofedit == List.LEVEL_NOT_KNOWN){
			((TextView) view.findViewById(R.id.TextViewLevelOfEdit)).setText("");
		}
	
		
	}
	

}
