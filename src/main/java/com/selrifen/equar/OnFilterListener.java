package com.selrifen.equar;

import java.util.List;

public interface OnFilterListener 
{
	/**
	 * Raised when the filter have been changed 
	 * @param selectedFilters
	 * @param distanceKM
	 */
	public void OnFilterChanged(List<String> selectedFilters, float distanceKM);
	/**
	 * Raised when filters are reset; it carries no filter values.
	 */
	public void OnFilterReset();

}
