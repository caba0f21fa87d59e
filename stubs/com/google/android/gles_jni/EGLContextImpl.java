/*
 * Stand-in for Android's com.google.android.gles_jni.EGLContextImpl, for the tests only: EGL10's
 * EGL_NO_CONTEXT constant is one, and Android's binds the native GL, which the JVM does not have.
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
		return null;
	}
}
