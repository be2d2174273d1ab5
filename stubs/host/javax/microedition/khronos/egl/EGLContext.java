/*
 * Stand-in, on the test class path only, for the Android host's EGL device. Robolectric loads the
 * javax.microedition.khronos.egl classes uninstrumented from the android-all jar, where
 * EGLContext.getEGL() starts the native EGL implementation that the host has not got
 * (UnsatisfiedLinkError). This class comes first on the test class path and hands out a plain
 * device instead: one display, EGL 1.4, one RGBA8888 configuration with 16-bit depth and 8-bit
 * stencil, renderable with OpenGL ES 1.x and 2.0. It answers the calls the project makes to learn
 * the OpenGL ES version (GLTools); any other EGL call throws UnsupportedOperationException.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {

	private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(
			EGLContext.class.getClassLoader(), new Class<?>[] { EGL10.class }, new Device());

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();

	private static class Device implements InvocationHandler {

		private static final int EGL_OPENGL_ES_BIT = 0x0001;
		private static final int EGL_OPENGL_ES2_BIT = 0x0004;

		/** The device's one configuration: attribute, value. */
		private static final int[][] CONFIG = {
			{ EGL10.EGL_RED_SIZE, 8 },
			{ EGL10.EGL_GREEN_SIZE, 8 },
			{ EGL10.EGL_BLUE_SIZE, 8 },
			{ EGL10.EGL_ALPHA_SIZE, 8 },
			{ EGL10.EGL_DEPTH_SIZE, 16 },
			{ EGL10.EGL_STENCIL_SIZE, 8 },
			{ EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES_BIT | EGL_OPENGL_ES2_BIT },
		};

		private final EGLDisplay display = new EGLDisplay() {
		};
		private final EGLConfig config = new EGLConfig() {
		};

		public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
			if (method.getDeclaringClass() == Object.class) {
				return method.invoke(this, args);
			}
			switch (method.getName()) {
			case "eglGetDisplay":
				return display;
			case "eglInitialize":
				int[] majorMinor = (int[]) args[1];
				if (majorMinor != null) {
					majorMinor[0] = 1;
					majorMinor[1] = 4;
				}
				return true;
			case "eglChooseConfig":
				return chooseConfig((int[]) args[1], (EGLConfig[]) args[2], (Integer) args[3], (int[]) args[4]);
			case "eglTerminate":
				return true;
			default:
				throw new UnsupportedOperationException(method.getName() + " is not on this host");
			}
		}

		private boolean chooseConfig(int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig) {
			int found = matches(attribList) ? 1 : 0;
			if (configs != null) {
				found = Math.min(found, configSize);
				if (found > 0) {
					configs[0] = config;
				}
			}
			numConfig[0] = found;
			return true;
		}

		/**
		 * Sizes asked for are minimums; the renderable type asked for is a set of bits the
		 * configuration must have. Other attributes are not checked.
		 */
		private static boolean matches(int[] attribList) {
			for (int i = 0; attribList != null && attribList[i] != EGL10.EGL_NONE; i += 2) {
				for (int[] attribute : CONFIG) {
					if (attribute[0] == attribList[i]) {
						int asked = attribList[i + 1];
						boolean met = attribute[0] == EGL10.EGL_RENDERABLE_TYPE
								? (asked & ~attribute[1]) == 0
								: asked <= attribute[1];
						if (!met) {
							return false;
						}
					}
				}
			}
			return true;
		}
	}
}
