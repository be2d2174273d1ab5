/*
 * Ordered list of tour points with a cursor that marks the current one and is clamped to the list
 * on each move.
 */
package com.selrifen.outdoorar.preliminary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OATour {

	private List<OATourPoint> tourPoints = new ArrayList<OATourPoint>();
	
	private int tourIterator = 0;
	
	public OATour()
	{
		
	}
	
	public OATour(String filename)
	{
		
	}
	
	public List<OATourPoint> getTourPoints()
	{
		return Collections.unmodifiableList(tourPoints);
	}
	
	public void addTourPoint(OATourPoint point)
	{
		tourPoints.add(point);
	}
	
	public OATourPoint getCurrentPoint()
	{
		return tourPoints.size() > tourIterator ? tourPoints.get(tourIterator) 
				: null;
	}
	
	public void goForward()
	{
		tourIterator++;
		
		// With 3 points, moving forward from index 2 gives 3, which is clamped back to 2; on an
		// empty tour the cursor stays 0.
		if(tourIterator >= tourPoints.size())
			tourIterator = Math.max(0, tourPoints.size() - 1);
	}
	
	public void goBack()
	{
		tourIterator--;
		
		if(tourIterator < 0)
			tourIterator = 0;
	}
}
