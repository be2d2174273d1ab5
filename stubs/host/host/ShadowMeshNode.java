/*
 * Stand-in under Robolectric for "fixgles", the app's own native library that MeshNode loads on
 * Android (for Android 2.2, whose GLES20 lacks the offset forms of these two calls). The host has
 * no such library. Registering this shadow has Robolectric instrument MeshNode, and in the classes
 * it instruments Robolectric turns System.loadLibrary into a no-op; the two native calls go to
 * the GLES20 offset forms that the host has. Registered in src/test/resources/robolectric.properties.
 */
package host;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.selrifen.androidar.data.representation.graph.MeshNode", isInAndroidSdk = false)
public class ShadowMeshNode {

	@Implementation
	protected static void glDrawElements(int mode, int count, int type, int indices) {
		GLES20.glDrawElements(mode, count, type, indices);
	}

	@Implementation
	protected static void glVertexAttribPointer(int indx, int size, int type, boolean normalized,
			int stride, int offset) {
		GLES20.glVertexAttribPointer(indx, size, type, normalized, stride, offset);
	}
}
