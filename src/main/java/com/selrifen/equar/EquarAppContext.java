/*
 * Application subclass holding one public, mutable last user location field.
 */
package com.selrifen.equar;

import android.app.Application;
import android.location.Location;

public class EquarAppContext extends Application {
	public Location lastUserLocation;
}
