/*
 * Stand-in for PLCamera of the PanoramaGL panorama renderer (com.android.panoramagl), which no
 * registry serves: the camera of a PLView, keeping its field-of-view range.
 */
package com.android.panoramagl;

import com.android.panoramagl.structs.PLRange;

public class PLCamera {

	private PLRange fovRange;

	public void setFovRange(PLRange fovRange) {
		this.fovRange = fovRange;
	}
}
