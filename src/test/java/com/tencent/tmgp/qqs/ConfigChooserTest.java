/*
 * Drives ConfigChooser.chooseConfig with a hand-written EGL10 that returns configs from a list, to
 * pin down the config the GL view gets. Each Config carries a depth, compared against the
 * requested value, and a red size, which is returned for every attribute query. The tests expect a
 * depth-24 config with five red bits to win, a fall-back to the first depth-16 match, and
 * IllegalArgumentException when nothing matches or EGL reports failure.
 */
package com.tencent.tmgp.qqs;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/** The EGL config that the GL view asks for. */
public class ConfigChooserTest {

	static class Config extends EGLConfig {
		final int depth;
		final int red;

		Config(int depth, int red) {
			this.depth = depth;
			this.red = red;
		}
	}

	/**
	 * An EGL stand-in that offers the given configs. Not a Proxy or a mock: those initialize EGL10,
	 * whose fields need the device's native EGL.
	 */
	static class Egl implements EGL10 {
		final boolean works;
		final Config[] configs;

		Egl(boolean works, Config... configs) {
			this.works = works;
			this.configs = configs;
		}

		/**
		 * Keeps configs whose depth reaches attribs[1], so it expects the chooser's first
		 * attribute pair to be the depth. It fills out with up to size matches, while a null out
		 * only asks for the count. It always reports the full match count and returns works, so a
		 * false return tests the failure path even with the array filled.
		 */
		public boolean eglChooseConfig(EGLDisplay d, int[] attribs, EGLConfig[] out, int size, int[] count) {
			List<Config> matching = new ArrayList<>();
			for (Config config : configs)
				if (config.depth >= attribs[1])
					matching.add(config);
			for (int i = 0; out != null && i < size; i++)
				out[i] = matching.get(i);
			count[0] = matching.size();
			return works;
		}

		/**
		 * Every attribute reads as the red size, so only red can decide between matching configs.
		 */
		public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig config, int attribute, int[] value) {
			value[0] = ((Config) config).red;
			return true;
		}

		/**
		 * Calls the chooser is not expected to make; they just return false or null.
		 */
		public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object o) { return false; }
		public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
		public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
		public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object o, int[] a) { return null; }
		public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object o, int[] a) { return null; }
		public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
		public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
		public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int n, int[] a) { return false; }
		public EGLContext eglGetCurrentContext() { return null; }
		public EGLDisplay eglGetCurrentDisplay() { return null; }
		public EGLSurface eglGetCurrentSurface(int which) { return null; }
		public EGLDisplay eglGetDisplay(Object o) { return null; }
		public int eglGetError() { return 0; }
		public boolean eglInitialize(EGLDisplay d, int[] v) { return false; }
		public boolean eglMakeCurrent(EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c) { return false; }
		public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
		public String eglQueryString(EGLDisplay d, int name) { return null; }
		public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
		public boolean eglReleaseThread() { return false; }
		public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
		public boolean eglTerminate(EGLDisplay d) { return false; }
		public boolean eglWaitGL() { return false; }
		public boolean eglWaitNative(int engine, Object o) { return false; }
	}

	@Test
	public void picksTheFiveBitRedConfigAtDepth24ElseTheFirstAtDepth16() {
		Config red5 = new Config(24, 5);
		// Both depth-24 configs match, and the five-bit-red one must win though it is listed
		// second. The depth-16 one is listed last and must lose.
		assertSame(red5, new ConfigChooser().chooseConfig(new Egl(true, new Config(24, 8), red5, new Config(16, 5)), null));
		Config first = new Config(16, 8);
		// Only depth-16 configs, none with five red bits: the first one listed is returned.
		assertSame(first, new ConfigChooser().chooseConfig(new Egl(true, first, new Config(16, 6)), null));
	}

	@Test
	public void throwsWhenNoConfigOrEglFails() {
		// No config at all.
		assertThrows(IllegalArgumentException.class, () -> new ConfigChooser().chooseConfig(new Egl(true), null));
		// EGL reports failure even though it offers an ideal config.
		assertThrows(IllegalArgumentException.class,
				() -> new ConfigChooser().chooseConfig(new Egl(false, new Config(24, 5)), null));
	}
}
