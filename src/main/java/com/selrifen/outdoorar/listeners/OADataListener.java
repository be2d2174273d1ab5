/*
 * Callback through which data changes are delivered as OADataEvent objects.
 */
package com.selrifen.outdoorar.listeners;

public interface OADataListener {

	
	public void dataUpdate(OADataEvent dataEvent);
	
	
}
