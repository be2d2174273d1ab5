/*
 * Holds three fixed tours and lets the user pick one from a single-choice dialog. Picking a tour
 * stores it as selectedTour and tells the listener the old and new tour. Reset reports the tour
 * selected when the dialog opened without clearing selectedTour, and Cancel only closes. The
 * listener is optional and each callback checks it for null.
 */
package com.selrifen.equar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

public class MapTours {
	
	private OnTourListener mOnTourListener;
	private Context mContext;
	private MapTourItem[] tourList;
    private MapTourItem selectedTour;
	
	public MapTours(Context context){
		mContext = context;
	    // Three slots, each filled with a tour read from its XML resource; getListOfTours reads
	    // tour.name from every slot.
	    tourList = new MapTourItem[3];
	    tourList[0] = new MapTourItem(context, R.xml.tour_mall, "Mall Walk");
	    tourList[1] = new MapTourItem(context, R.xml.tour_heritage, "Heritage Walk");
	    tourList[2] = new MapTourItem(context, R.xml.tour_stories, "Street Stories");
	}
	
	public void setOnTourListener(OnTourListener listener){
		mOnTourListener = listener;
	}
	
	public MapTourItem getSelectedTour(){
		return selectedTour;
	}
	
	public void showToursDialog(){
		// Captured when the dialog opens, so both callbacks report the tour in effect at that
		// moment.
		final MapTourItem oldTour = selectedTour;
        new AlertDialog.Builder(mContext)
                .setTitle("Select Tour")
                .setIcon(R.drawable.icon)
                .setSingleChoiceItems(getListOfTours(), -1, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        selectedTour = tourList[which];
            			if(mOnTourListener != null){
            				mOnTourListener.OnTourChanged(oldTour, selectedTour);
            			}
                        dialog.dismiss();            
                    }
                })
                .setPositiveButton("Reset", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, int whichButton) {
            			// selectedTour is left unchanged here.
            			if(mOnTourListener != null){
            				mOnTourListener.OnTourReset(oldTour);
            			}
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
	}
		
    public String[] getListOfTours(){
        List<String> result = new ArrayList<String>();
        for (MapTourItem tour : tourList) {
            result.add(tour.name);
        }
        // Returns the names in tourList order.
        return result.toArray(new String[0]);
    }
}
