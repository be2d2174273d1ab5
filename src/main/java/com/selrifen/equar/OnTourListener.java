package com.selrifen.equar;

/**
 * Exactly one of these fires when a map tour is left.
 */
public interface OnTourListener 
{
	/**
	 * Raised when the map tour continue to become another tour
	 * @param previousTour
	 * @param currentTour
	 */
	public void OnTourChanged(MapTourItem previousTour, MapTourItem currentTour);
	
	/**
	 * Raised when this tour left without any continuation of another tour
	 * @param previousTour
	 */
	public void OnTourReset(MapTourItem previousTour);
}
