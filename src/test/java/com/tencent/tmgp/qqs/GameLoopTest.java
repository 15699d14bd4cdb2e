/*
 * Runs the activity, view and renderer through App and reads the engine's calls back, in order,
 * from the "Engine" log tag. The tests pin down the frame contract: touches and pushed messages
 * wait for the next frame, and the time step is reported in seconds. They also cover the
 * emergency-notice hold, which surface sizes reach the engine, the screenshot path, the lifecycle
 * messages and a single finalization on exit.
 */
package com.tencent.tmgp.qqs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** What the GL view and its renderer hand to the engine. */
@RunWith(RobolectricTestRunner.class)
public class GameLoopTest {

	private static void touch(App app, int action, float x, float y) {
		// Down and event times and meta state are 0; only action and position matter here.
		app.view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private static double timeStep(String call) {
		// Takes the dt out of a logged call, so "RenderGame(0.1)" gives 0.1.
		return Double.parseDouble(call.substring("RenderGame(".length(), call.length() - 1));
	}

	@Test
	public void touchesAndMessagesReachTheEngineOnTheNextFrame() throws Exception {
		App app = new App();
		app.frames(1);
		// The first frame's start-up calls are dropped, so only what follows is checked.
		ShadowLog.clear();

		touch(app, MotionEvent.ACTION_DOWN, 10, 20);
		touch(app, MotionEvent.ACTION_MOVE, 15, 30);
		touch(app, MotionEvent.ACTION_CANCEL, 12, 26);
		MainActivity.PushSystemMessageStatic("Msg", "Key", "Value");
		MainActivity.PushSystemMessageManyValueStatic("Many", "Key", new java.util.ArrayList<>(Arrays.asList("a", "b")));
		// Nothing reaches the engine until a frame runs.
		assertTrue(App.engine().isEmpty());

		app.frames(1);
		List<String> calls = App.engine();
		// Messages come first, in push order, then touches, then RenderGame. Each dx, dy is the
		// move from the previous touch, so (15,30) after (10,20) gives 5, 10. ACTION_CANCEL (3) is
		// expected as action 1, ACTION_UP's value.
		assertEquals(Arrays.asList("OnGameSystemMessageStatic(Msg, Key, Value)",
				"OnGameSystemMessageManyValueStatic(Many, Key, [a, b])",
				"OnTouchEvent(0, 10.0, 20.0, 0.0, 0.0)",
				"OnTouchEvent(2, 15.0, 30.0, 5.0, 10.0)",
				"OnTouchEvent(1, 12.0, 26.0, -3.0, -4.0)"), calls.subList(0, 5));
		assertTrue(calls.get(5).startsWith("RenderGame("));
		assertEquals(6, calls.size());
	}

	@Test
	public void timeStepIsInSecondsZeroFirstAndWhilePaused() throws Exception {
		App app = new App();
		app.frames(1);
		Thread.sleep(100);
		app.frames(1);
		app.view.PauseFrameTime();
		Thread.sleep(50);
		app.frames(1);
		app.view.ResumeFrameTime();
		Thread.sleep(50);
		app.frames(1);

		List<String> calls = App.engine();
		// Only the last four calls are these frames; the calls before them come from start-up.
		List<String> steps = calls.subList(calls.size() - 4, calls.size());
		// The first frame gives 0, and the second gives the 100 ms sleep as at least 0.1. A paused
		// frame gives 0, and the frame after resuming gives at least the 50 ms slept since.
		assertEquals(0, timeStep(steps.get(0)), 0);
		assertTrue(steps.get(1), timeStep(steps.get(1)) >= 0.1 && timeStep(steps.get(1)) < 1);
		assertEquals(0, timeStep(steps.get(2)), 0);
		assertTrue(steps.get(3), timeStep(steps.get(3)) >= 0.05);
	}

	@Test
	public void emergencyNoticeHoldsTheFrameAndItsInput() throws Exception {
		App app = new App();
		ShadowLog.clear();
		MainActivity.emergencyNoticeBlock = true;
		try {
			touch(app, MotionEvent.ACTION_DOWN, 1, 2);
			app.frames(2);
			assertTrue(App.engine().isEmpty());
		} finally {
			// The flag is static, so it is reset even when an assertion fails, for the tests that
			// follow in the same JVM.
			MainActivity.emergencyNoticeBlock = false;
		}
		app.frames(1);
		assertTrue(App.engine().contains("OnTouchEvent(0, 1.0, 2.0, 0.0, 0.0)"));
	}

	@Test
	public void onlyLandscapeSizesAndARecreatedContextReachTheEngine() throws Exception {
		App app = new App();
		ShadowLog.clear();
		app.renderer.onSurfaceChanged(App.gl, 720, 1280);
		app.renderer.onSurfaceChanged(App.gl, 1024, 768);
		app.renderer.onSurfaceCreated(App.gl, null);
		// The portrait size 720x1280 is dropped, the landscape 1024x768 is passed on, and a second
		// onSurfaceCreated counts as a recreated context.
		assertEquals(Arrays.asList("OnGameScreenResize(1024, 768)", "OnGameGLContextRecreated()"), App.engine());
	}

	@Test
	public void screenshotIsAFlippedPngAndTheViewportIsLetterboxedBack() throws Exception {
		App app = new App();
		app.renderer.onSurfaceChanged(App.gl, 1024, 768);
		File file = new File(MainActivity.workingdir, "shot.png");
		app.view.SaveScreenShot(file.getPath());
		App.glCalls.clear();
		ShadowLog.clear();
		app.frames(2);

		// The shot is read at 640x480 (307200 ints). The viewport then goes back letterboxed to
		// 3:2: 1024 wide gives 682 high, placed at (768 − 682) / 2 = 43.
		assertEquals(Arrays.asList("glViewport[0, 0, 640, 480]", "glReadPixels[0, 0, 640, 480, 6408, 5121, "
				+ "java.nio.HeapIntBuffer[pos=0 lim=307200 cap=307200]]", "glViewport[0, 43, 1024, 682]"), App.glCalls);
		Bitmap shot = BitmapFactory.decodeFile(file.getPath());
		assertEquals(640, shot.getWidth());
		assertEquals(480, shot.getHeight());
		for (int y : new int[] {0, 479})
			assertEquals(0xFF000000 | (479 - y), shot.getPixel(0, y));
		assertTrue(App.engine().contains("OnGameSystemMessageStatic(AndroidScreenShot, Success, " + file + ")"));

		// A folder that doesn't exist makes the write fail, and the failure is reported with the
		// same path.
		File unwritable = new File(MainActivity.workingdir, "missing/shot.png");
		app.view.SaveScreenShot(unwritable.getPath());
		app.frames(2);
		assertTrue(App.engine().contains("OnGameSystemMessageStatic(AndroidScreenShot, Failure, " + unwritable + ")"));
	}

	@Test
	public void pauseAndResumeReachTheEngine() throws Exception {
		App app = new App();
		ShadowLog.clear();
		app.controller.pause();
		app.controller.resume();
		assertEquals(Arrays.asList("OnGameSystemMessageStatic(AppPaused, , )",
				"OnGameSystemMessageStatic(AppResumed, , )"), App.engine());
	}

	@Test
	public void exitFinalizesTheEngineOnceAndEndsTheActivity() throws Exception {
		App app = new App();
		app.frames(1);
		ShadowLog.clear();
		app.activity.ExitGame();
		assertFalse(app.view.IsGameFinalized());

		app.frames(3);
		touch(app, MotionEvent.ACTION_DOWN, 1, 2);
		app.frames(1);
		// Across the three frames FinalizeGame runs once, and the touch after it never reaches the
		// engine.
		assertEquals(Arrays.asList("FinalizeGame()"), App.engine());
		assertTrue(app.view.IsGameFinalized());
		// Running the main looper lets ExitGame's poll see the finalization and finish the
		// activity.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(app.activity.isFinishing());
	}
}
