/*
 * Picks an EGL configuration for a GLSurfaceView: it asks EGL for configs with at least 5/6/5
 * red/green/blue bits that can render with the bit held in eglOpenglEs2Bit, logs each match's
 * channel and depth sizes, and returns one match chosen by alpha size.
 */
package com.selrifen.androidar.data.renderer;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class ARConfigChooser implements GLSurfaceView.EGLConfigChooser {
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) 
	{
		int[] version = new int[2];
		EGLConfig ret = null;
		// Fills version with the major and minor EGL version; the values are not read afterwards.
		egl.eglInitialize(display, version);
	     
		int eglOpenglEs2Bit = 4;

        int[] mConfig = {
                             EGL10.EGL_RED_SIZE, 5,
                             EGL10.EGL_GREEN_SIZE, 6,
                             EGL10.EGL_BLUE_SIZE, 5,
                             EGL10.EGL_RENDERABLE_TYPE, eglOpenglEs2Bit,
                             EGL10.EGL_NONE
                    };
        
		// Holds at most 64 matches, so any further matching configs are never considered.
		EGLConfig[] configs = new EGLConfig[64];
		int[] numConfig = new int[1];
		// numConfig[0] receives how many entries were written; if it is 0 the loop never runs and
		// null is returned.
		egl.eglChooseConfig(display, mConfig, configs, 64,numConfig);
	     
		for (int i = 0; i < numConfig[0]; i++)
		{
			int[] r = new int[1];
			int[] b = new int[1];
			int[] g = new int[1];
			int[] a = new int[1];
			int[] d = new int[1];
			egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_RED_SIZE,r);
			egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_BLUE_SIZE,b);
			egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_GREEN_SIZE,g);
			egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_ALPHA_SIZE,a);
			egl.eglGetConfigAttrib(display, configs[i],EGL10.EGL_DEPTH_SIZE, d);
			Log.i("EGL", "EGLConfig "+i+" R:"+r[0]+" B:"+b[0]+" G:"+g[0]+" A:"+a[0]+" DEPTH:"+d[0]);
		     
			// prefer the config with the smallest non-zero alpha size
			if(ret==null) ret = configs[i];
			else{
				// A later config replaces the pick only if its alpha is positive and the pick's
				// alpha is zero or larger than it. For example, alphas 8, 0, 4 and 0, 8, 4 end on the 4.
				if(a[0]>0){
					int[] alpha = new int[1];
					// Reads the current pick's alpha again on each comparison rather than keeping
					// it in a variable.
					egl.eglGetConfigAttrib(display, ret, EGL10.EGL_ALPHA_SIZE,alpha);
					if(alpha[0]==0 || a[0]<alpha[0])
						ret = configs[i];
				}        
			}
		}
		
		return ret;
		}
}
