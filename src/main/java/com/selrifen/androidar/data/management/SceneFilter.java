/*
 * Filters, sorts and trims an in-memory scene list on demand. The setters record the criteria and
 * mark the result stale. getFilteredList rebuilds the result only when it is stale: it keeps
 * matching scenes, sorts them with the chosen comparator, then cuts the list to the limit. The
 * same list instance is cleared and refilled each time, so callers holding an earlier result see
 * it change.
 */
package com.selrifen.androidar.data.management;

import com.google.android.maps.GeoPoint;
import com.selrifen.androidar.data.SceneData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SceneFilter
{
	public enum SceneField
	{
		SCENEFIELD_NONSPECIFIC, 
		SCENEFIELD_ID, 
		SCENEFIELD_NAME, 
		SCENEFIELD_CATEGORY, 
		SCENEFIELD_DISTANCE
	}

	/**
	 * Held by reference; changes made to the list itself do not mark the result stale.
	 */
	private List<SceneData> sourceScenes;
	private List<SceneData> filteredScenes = new ArrayList<SceneData>();

	/**
	 * Starts true so that the first getFilteredList call builds the result.
	 */
	private boolean needsUpdate = true;

	private int sceneLimit = -1;
	private SceneField orderBy = SceneField.SCENEFIELD_NONSPECIFIC;
	private SceneField searchField = SceneField.SCENEFIELD_NONSPECIFIC;
	private String searchValue = "";
	private GeoPoint userPos;
	
	public SceneFilter(List<SceneData> sourceList)
	{
		sourceScenes = sourceList;
	}

	public void setSourceList(List<SceneData> sourceList)
	{
		sourceScenes = sourceList;
		needsUpdate = true;
	}

	public void setOrdering(SceneField field)
	{
		orderBy = field;
		needsUpdate = true;
	}

	public void setSearchTerm(SceneField field, String term)
	{
		searchField = field;
		searchValue = term;
		needsUpdate = true;
	}
	
	public List<SceneData> getFilteredList()
	{
		if (needsUpdate)
		{
			processFilter();
		}
		
		return filteredScenes;
	}
	
	public void setLimit(int n)
	{
		sceneLimit = n;
		needsUpdate = true;
	}

	/**
	 * Only distance ordering uses the position, so only that ordering is marked stale; other
	 * orderings keep the cached result.
	 */
	public void setUserPosition(GeoPoint position)
	{
		userPos = position;
		
		// Setting the user's position triggers a ordering, so we need to run through the filter again
		if(orderBy == SceneField.SCENEFIELD_DISTANCE)
		{
			needsUpdate = true;
		}
	}
	
	/**
	 * Name and category match case-insensitive substrings, while id needs an exact string match:
	 * "12" matches id 12 but not 123. A DISTANCE search field matches no scene.
	 */
	private void processFilter()
	{
		filteredScenes.clear();

		for (SceneData scene : sourceScenes)
		{
			// User hasn't entered any search terms.
			if (searchField == SceneField.SCENEFIELD_NONSPECIFIC)
			{
				filteredScenes.add(scene);
			}
			else
			{
				if (searchField == SceneField.SCENEFIELD_NAME)
				{
					if (scene.name.toLowerCase().contains(searchValue.toLowerCase()))
					{
						filteredScenes.add(scene);
					}
				}
				else if (searchField == SceneField.SCENEFIELD_ID)
				{
					if (String.valueOf(scene.id).equals(searchValue))
					{
						filteredScenes.add(scene);
					}
				}
				else if (searchField == SceneField.SCENEFIELD_CATEGORY)
				{
					if(scene.category.toLowerCase().contains(searchValue.toLowerCase()))
					{
						filteredScenes.add(scene);
					}
				}
			}
		}

		// Sort the list
		{
			Comparator<SceneData> comparator = null; 

			if (orderBy == SceneField.SCENEFIELD_ID)
			{
				comparator = new SceneData.IdComparator();
			}
			else if (orderBy == SceneField.SCENEFIELD_NAME)
			{
				comparator = new SceneData.NameComparator();
			}
			else if (orderBy == SceneField.SCENEFIELD_CATEGORY)
			{
				comparator = new SceneData.CategoryComparator();
			}
			else if (orderBy == SceneField.SCENEFIELD_DISTANCE)
			{
				comparator = new SceneData.DistanceComparator(userPos);
			}

			// With NONSPECIFIC ordering there is no comparator, so the source order is kept.
			if (comparator != null)
			{
				Collections.sort(filteredScenes, comparator);
			}
		}

		// Trim the list
		if(sceneLimit > -1)
		{
			// if the limit is greater than the size, we're out of luck; just take everything
			if(filteredScenes.size() > 0)
			{
				// Drops everything from index min(size, limit) onward. With 10 scenes and limit 3
				// this clears indices 3 to 9; with limit 15 the range is empty.
				filteredScenes.subList(Math.min(filteredScenes.size(), sceneLimit), filteredScenes.size()).clear();
			}
		}

		needsUpdate = false;
	}
}
