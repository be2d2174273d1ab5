/*
 * Probes EGL for a display configuration that can render OpenGL ES 2 and reports the result as a
 * Node version code.
 */
package com.selrifen.androidar.utils;

import com.selrifen.androidar.data.representation.graph.Node;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class GLTools {
	
    /**
     * @return the currently installed OpenGL ES version (1.0 and 2.0 supported)
     */
    public static int getGLVersion() {
    	// Kept only when the EGL classes are missing at runtime.
    	int ret = Node.NODE_DESKTOP_GLES20;
    	try {
	        EGL10 egl = (EGL10)EGLContext.getEGL();
	        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
	        int[] version = new int[2];
	        egl.eglInitialize(display, version);
	
	        int EGL_OPENGL_ES2_BIT = 0x0004;
	        // Asks for 5, 6 and 5 bits of red, green and blue with OpenGL ES 2 as the renderable
	        // type; EGL_NONE ends the list.
	        int[] configAttributes =
	        {
	            EGL10.EGL_RED_SIZE, 5,
	            EGL10.EGL_GREEN_SIZE, 6,
	            EGL10.EGL_BLUE_SIZE, 5,
	            EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
	            EGL10.EGL_NONE
	        };
	
	        EGLConfig[] configs = new EGLConfig[64];
	        int[] numConfig = new int[1];
	        // At most 10 matching configurations are written, but only the count in numConfig is
	        // used, and the display is terminated before that count is checked.
	        egl.eglChooseConfig(display, configAttributes, configs, 10, numConfig);
	        egl.eglTerminate(display);
	        if(numConfig[0] > 0)
	        {
	            ret = Node.NODE_ANDROID_GLES20;
	        } else {
	        	ret = 1;
	        }
    	} catch (NoClassDefFoundError e) {
    		// EGL classes unavailable, keep the default value
    	}
        return ret;
    }
}
