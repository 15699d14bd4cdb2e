package com.tencent.tmgp.qqs;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

/**
 * Starts MainActivity under Robolectric, where the GL thread never gets a surface, and does that
 * thread's part on the view's own renderer, as a device would.
 */
class App {

	/** Every GL call as "name[arguments]"; glReadPixels gives each opaque pixel its row number. */
	static final List<String> glCalls = new ArrayList<>();

	/**
	 * Reads args[6] as the pixel buffer and args[2] as the width; pixel i gets row i / width, so
	 * with width 640 pixel 1280 holds 0xFF000002.
	 */
	static final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] {GL10.class}, (proxy, method, args) -> {
				glCalls.add(method.getName() + Arrays.toString(args));
				if (method.getName().equals("glReadPixels")) {
					IntBuffer pixels = (IntBuffer) args[6];
					for (int i = 0; i < pixels.capacity(); i++)
						pixels.put(i, 0xFF000000 | i / (Integer) args[2]);
				}
				return null;
			});

	final ActivityController<MainActivity> controller;
	final MainActivity activity;
	final CustomGLSurfaceView view;
	final GLES2Renderer renderer;

	/** Created, started and resumed; then the surface comes with a landscape size. */
	App() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		view = activity.findViewById(R.id.gl_view);
		// The view holds its renderer privately in a WeakReference, so reflection reads it.
		Field field = CustomGLSurfaceView.class.getDeclaredField("renderer");
		field.setAccessible(true);
		renderer = ((WeakReference<GLES2Renderer>) field.get(view)).get();
		// What the GL thread would do on a device: create, then size the surface.
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 1280, 720);
	}

	void frames(int count) {
		// Frames are drawn on the test's thread, not the GL thread.
		for (int i = 0; i < count; i++)
			renderer.onDrawFrame(gl);
	}

	/** Waits until the GL thread has run the events queued so far. */
	void glThread() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		view.queueEvent(done::countDown);
		// Waits at most 5 s and goes on either way.
		done.await(5, TimeUnit.SECONDS);
	}

	/** The engine stand-in's calls, oldest first. */
	static List<String> engine() {
		List<String> calls = new ArrayList<>();
		// The engine's calls are read back as log items tagged "Engine"; ShadowLog.clear() drops
		// earlier ones.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Engine"))
			calls.add(item.msg);
		return calls;
	}
}
