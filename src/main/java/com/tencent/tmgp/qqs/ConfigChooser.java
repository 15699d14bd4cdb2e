package com.tencent.tmgp.qqs;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

// OpenGL 설정용 클래스 변경하지마세요.

public class ConfigChooser implements GLSurfaceView.EGLConfigChooser {

	private static final int EGL_OPENGL_ES2_BIT = 4;
	private int[] value = new int[1];

	/**
	 * Asks for an ES 2.0 config with a 24-bit depth buffer, falling back to 16 bits when none
	 * exists.
	 */
	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {

		// The same one-slot array first receives the config count and later holds attribute
		// values.
		value[0] = 0;

		int[] configAttribs = {

				EGL10.EGL_DEPTH_SIZE, 24,
				EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
				EGL10.EGL_NONE 
			};

		// 1. No EGLConfig chosen, and it got ERROR
		if (!egl.eglChooseConfig(display, configAttribs, null, 0, value)) {
			throw new IllegalArgumentException("eglChooseConfig failed");
		}

		// 1-1. No config with a 24-bit depth buffer, retry with 16 bits
		if (value[0] <= 0) {
			configAttribs = new int[] { EGL10.EGL_DEPTH_SIZE, 16,
									 EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
									 EGL10.EGL_NONE }; 
			// The retry overwrites configAttribs, so the count query below uses whichever depth
			// size matched.
			if (!egl.eglChooseConfig(display, configAttribs, null, 0, value))
				throw new IllegalArgumentException("eglChooseConfig failed");
		}

		// 2. No EGLConfig chosen, but no error happened
		if (value[0] == 0)
			throw new IllegalArgumentException("eglChooseConfig failed");
			
		int numConfigs = value[0];
		EGLConfig[] configs = new EGLConfig[numConfigs];

		// 3. Try to get EGLConfig
		if (!egl.eglChooseConfig(display, configAttribs, configs, numConfigs, value))
			throw new IllegalArgumentException("eglChooseConfig failed");

		// 4. Pick the first config with a 5-bit red channel,
		// 		otherwise the first config
		int index = 0;

		for (int i = 0; i < configs.length; i++) {
			// A red size of 5 points to a 16-bit colour format; with no match, index stays 0.
			if (findConfigAttrib(egl, display, configs[i], EGL10.EGL_RED_SIZE, 0) == 5) {
				index = i;
				break;
			}
		}

		return configs[index];
	}

	private int findConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {

		if (egl.eglGetConfigAttrib(display, config, attribute, value))
			return value[0];

		return defaultValue;
	}

}
