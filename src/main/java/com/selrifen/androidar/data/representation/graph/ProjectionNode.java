/*
 * Keeps a perspective projection for one camera and loads it into a MatrixTrackingCPU only when it
 * has changed. updateProjectionMatrix derives the field of view and aspect ratio from the viewport
 * size and the camera's angles and sets updateNeeded; the next prePass reloads the projection with
 * gluPerspective and clears the flag. On Android the viewport is set while computing, on the
 * desktop path in preExecution from the stored width and height.
 */
package com.selrifen.androidar.data.representation.graph;

import android.opengl.GLES20;

import com.selrifen.androidar.data.representation.cameras.Camera;
import com.selrifen.androidar.data.representation.matrix.MatrixTrackingCPU;
import com.selrifen.androidar.data.representation.model.Renderable;

import javax.media.opengl.GL2ES2;
import javax.microedition.khronos.opengles.GL10;

public class ProjectionNode extends Node<Renderable>{

	private Camera camera;
	private int width, height;
	private float fov, ratio;
	/**
	 * Set by any recomputation or by updateNeeded(); read and cleared only in prePass.
	 */
	private boolean updateNeeded = false;
	private boolean useFovAspectRatio = true;

	public ProjectionNode(Camera camera){
		type = NODE_PROJECTION;
		this.camera = camera;
	}

	@Override
	public void prePass(MatrixTrackingCPU glCPU) {
		if (updateNeeded){
			glCPU.glMatrixMode(GL10.GL_PROJECTION);
			glCPU.glLoadIdentity();
			glCPU.gluPerspective(fov, ratio, camera.getNear(),camera.getFar());
			updateNeeded = false;
		}
	}

	public void updateProjectionMatrix(int width, int height){
		this.width = width;
		this.height = height;
		updateProjectionMatrix();
	}

	public void updateProjectionMatrix(){
		// Skips only when both sizes are zero; a zero height alone makes width/height infinite in
		// float arithmetic, which the FOV-based ratio then replaces when that mode is on.
		if (!(height==0 && width==0)){
			ratio = (float)width / (float)height;
			float horizFov = camera.getHorizontalFovAngle();
			float vertFov = camera.getVerticalFovAngle();
			fov = horizFov;
			// We want to use the biggest fov in any orientation
			if (height>width){
				// A portrait 1080x1920 viewport takes the vertical angle here; a square or
				// landscape one keeps the horizontal angle.
				fov = vertFov;
			}
			// For example, vertical 60 and horizontal 90 degrees give tan 45 / tan 30 ≈ 1.732,
			// which replaces width/height.
			if (useFovAspectRatio)
			{
				// If we are using the the field of view aspect ratio
				// where the aspect accounts for non square fields 
				// of view
				ratio = (float)(Math.tan(horizFov/2.0f * Math.PI / 180) / 
						Math.tan(vertFov/2.0f * Math.PI / 180));
			}
			switch(glVersion)
			{
				case NODE_ANDROID_GLES20:
					GLES20.glViewport(0, 0, width, height);
					break;
				case NODE_DESKTOP_GLES20:
					GL2ES2 gl2es2 = (GL2ES2)glContext;
					break;
			}

			updateNeeded = true;
		}
	}

	@Override
	public String toString() {
		return "ProjectionNode"+getID();
	}

	@Override
	public void preExecution() {
		super.preExecution();
		switch(glVersion)
		{
			case NODE_DESKTOP_GLES20:
				GL2ES2 gl2es2 = (GL2ES2)glContext;
				gl2es2.glViewport(0, 0, width, height);
				break;
		}
	}

	public void useFovAspectRatio(boolean useFOVAspectRatio) {
		// Recomputes only on a real change, but the projection is reloaded on the next prePass
		// either way.
		if (this.useFovAspectRatio!=useFOVAspectRatio){
			this.useFovAspectRatio = useFOVAspectRatio;
			updateProjectionMatrix();
		}
		updateNeeded = true;
	}

	public void updateNeeded() {
		updateNeeded = true;
	}


}
