/*
 * Stand-in for PLViewType of the PanoramaGL panorama renderer (com.android.panoramagl), which no
 * registry serves: how a panorama's textures are mapped (only the value the project names).
 */
package com.android.panoramagl.enumeration;

public enum PLViewType {
	PLViewTypeSpherical,
	PLViewTypeCubeFaces
}
