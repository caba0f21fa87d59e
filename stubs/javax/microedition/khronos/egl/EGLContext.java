/*
 * Stand-in for Android's javax.microedition.khronos.egl.EGLContext, for the tests only: there is
 * no EGL on the JVM. Robolectric leaves javax.* classes to the system class loader, where this
 * class comes ahead of android-all's, whose getEGL() needs Android's native EGL. getEGL() answers
 * the few EGL calls that libGDX makes: one display, one GLES 2 config, no current context.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
	private static final EGLDisplay DISPLAY = new EGLDisplay() {};
	private static final EGLConfig CONFIG = new EGLConfig() {};

	private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
			new Class<?>[] {EGL10.class}, (proxy, method, args) -> {
				switch (method.getName()) {
				case "eglGetDisplay":
					return DISPLAY;
				case "eglChooseConfig":
					EGLConfig[] configs = (EGLConfig[]) args[2];
					if (configs != null && configs.length > 0) {
						configs[0] = CONFIG;
					}
					int[] count = (int[]) args[4];
					if (count != null) {
						count[0] = 1;
					}
					return true;
				case "eglGetCurrentContext":
					return EGL10.EGL_NO_CONTEXT;
				case "eglGetConfigAttrib":
					return false;
				default:
					return method.getReturnType() == boolean.class ? true : null;
				}
			});

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();
}
