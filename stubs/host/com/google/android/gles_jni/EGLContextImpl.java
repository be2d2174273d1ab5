/*
 * Stand-in, on the test class path only, for the Android host's EGL context object. The
 * interface EGL10 makes one for EGL_NO_CONTEXT when it is first used; the real one starts the
 * native GL object (GLImpl) that the host has not got. This one keeps the native handle only:
 * the host's EGL stand-in (javax.microedition.khronos.egl.EGLContext) has no GL to hand out.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {

	long mEGLContext;

	public EGLContextImpl(long ctx) {
		mEGLContext = ctx;
	}

	@Override
	public GL getGL() {
		throw new UnsupportedOperationException("getGL is not on this host");
	}
}
