/*
 * Extends the AR/VR view so that, once the surface exists, it calls the shared audio object held
 * statically by ARViewActivity.
 */
package com.selrifen.equar;

import android.content.Context;
import android.view.SurfaceHolder;

import com.selrifen.outdoorar.api.OAARVRViewComponent;
import com.selrifen.outdoorar.api.OASensorManager;
import com.selrifen.outdoorar.data.OADataManager;

public class ARVRViewComponent extends OAARVRViewComponent {

	public ARVRViewComponent(Context context, OADataManager dataManager,
			OASensorManager sensorManager) {
		super(context, dataManager, sensorManager);
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The parent runs first so its surface setup completes before the audio calls.
		super.surfaceCreated(holder);

		ARViewActivity.audio.set_maxcurrent();
		ARViewActivity.audio.get_currently_playing();
	}


}
