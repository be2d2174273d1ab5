package com.selrifen.androidar.components;

import com.google.android.maps.MapActivity;

/**
 * Base activity of the library's screens that show a map; subclasses say whether a route is
 * displayed.
 */
public abstract class MapComponent extends MapActivity {
}
