/*
 * Runs the game's frames on the GL thread and carries input to it from other threads. Push methods
 * append touches and system messages, under one shared lock, to whichever of two lists
 * messageArrayIndex selects. Each onDrawFrame flips the index under that lock, drains the list
 * producers were filling and passes its entries to MainActivity. It then renders with the elapsed
 * seconds; on a screenshot request it first renders into a fixed 640x480 viewport and reads the
 * pixels back. onSurfaceCreated initializes the engine once and reports later context recreations.
 */
package com.tencent.tmgp.qqs;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.tencent.msdk.consts.EPlatform;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.IntBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLES2Renderer implements GLSurfaceView.Renderer {

	private float mPreviousX = 0;
	private float mPreviousY = 0;

	private boolean firstRender = true;

	ArrayList<ArrayList<MyMotionEvent>> motionEventArray = new ArrayList<ArrayList<MyMotionEvent>>(); // 좀 더 제대로 된 방식의 하나의 BUFFER가 2개의 array로 나누어 저장된다

	ArrayList<ArrayList<MySystemMessage>> systemMessageArray; // 좀 더 제대로 된 방식의 하나의 BUFFER가 2개의 array로 나누어 저장된다
	ArrayList<ArrayList<MySystemMessageManyValue>> systemMessageManyValueArray; // 좀 더 제대로 된 방식의 하나의 BUFFER가 2개의 array로 나누어 저장된다

	/**
	 * Selects which of the two lists producers add to, 0 or 1, while the GL thread drains the
	 * other.
	 */
	private int messageArrayIndex = 0;
	private int width;
	private int height;

	private boolean isEngineFinalized = false;
	private boolean isEngineInitialized = false;

	private double previousTimeMillis;
	public boolean stopFrameTime = false;

	private int screenShotWidth = 640;
	private int screenShotHeight = 480;
	/**
	 * Set from another thread by CaptureScreenShot and cleared by onDrawFrame after the capture
	 * frame.
	 */
	private volatile boolean saveScreenShot = false;
	private String screenShotFilename = "";
	private Bitmap screenShotBitmap;

    private String workingDirectory;

	GLES2Renderer() {

		// 저장공간 2개를 만들어야 함, double buffering을 위해 (그리는 중에 값을 입력 할 수도 있으니)
		motionEventArray.add(new ArrayList<MyMotionEvent>());
		motionEventArray.add(new ArrayList<MyMotionEvent>());

		systemMessageArray = new ArrayList<ArrayList<MySystemMessage>>();
		systemMessageArray.add(new ArrayList<MySystemMessage>());
		systemMessageArray.add(new ArrayList<MySystemMessage>());

		systemMessageManyValueArray = new ArrayList<ArrayList<MySystemMessageManyValue>>();
		systemMessageManyValueArray.add(new ArrayList<MySystemMessageManyValue>());
		systemMessageManyValueArray.add(new ArrayList<MySystemMessageManyValue>());

		width = 0;
		height = 0;

		previousTimeMillis = System.currentTimeMillis();

		firstRender = true;
		isEngineFinalized = false;
		isEngineInitialized = false;
		screenShotBitmap = null;		
	}

	public boolean IsGameFinalized() {

		return isEngineFinalized;
	}

	public boolean IsGameInitialized() {

		return isEngineInitialized;
	}

	public void PushMotionEvent(int action, float x, float y) {

		// Object.class is a lock shared by all push methods and by onDrawFrame's swap of the index.
		synchronized (Object.class) {

			MyMotionEvent myMotionEvent = new MyMotionEvent();
			myMotionEvent.action = action;
			myMotionEvent.x = x;
			myMotionEvent.y = y;
			motionEventArray.get(messageArrayIndex).add(myMotionEvent);
		}
	}

	public void CaptureScreenShot(String filename) {
		screenShotFilename = filename;
		saveScreenShot = true;
	}

	public Bitmap GetScreenShotBitmap() {

		return screenShotBitmap;
	}
	
	public void PushSystemMessage(String msg, String key, String value) {

		synchronized (Object.class) {

			MySystemMessage Msg = new MySystemMessage();
			Msg.msg = msg;
			Msg.key = key;
			Msg.value = value;
			systemMessageArray.get(messageArrayIndex).add(Msg);
		}
	}

	public void PushSystemMessageManyValue(String msg, String key,
			ArrayList<String> value) {

		synchronized (Object.class) {

			MySystemMessageManyValue Msg = new MySystemMessageManyValue();
			Msg.msg = msg;
			Msg.key = key;
			Msg.value = value;
			systemMessageManyValueArray.get(messageArrayIndex).add(Msg);
		}
	}

	private void onTouchEvent(MyMotionEvent e) {

		// Touches before initialization or after finalization are dropped, while system messages
		// are still delivered.
		if (isEngineFinalized || !isEngineInitialized)
			return;

		if (e == null)
			return;

		float x = e.x;
		float y = e.y;
		int action = e.action;

		switch (action) {

			// Touch down - start from the current position
			case MotionEvent.ACTION_DOWN:

				mPreviousX = x;
				mPreviousY = y;
				break;

			// Treat a cancelled touch as a release.
			case MotionEvent.ACTION_CANCEL:

				action = MotionEvent.ACTION_UP;
				break;

			// Special action code to indicate to finalize the game.
			case 112233:

				if ((isEngineInitialized) && (!isEngineFinalized))
					MainActivity.get().FinalizeGame();

				isEngineFinalized = true;
				return;
		}

		// Deltas are taken against the previous event: a DOWN at (100,50) gives (0,0), then a MOVE
		// to (110,45) gives (10,-5).
		MainActivity.get().OnTouchEvent(action, x, y, (x - mPreviousX), (y - mPreviousY));
		mPreviousX = x;
		mPreviousY = y;
		
	}

	@Override
	public void onDrawFrame(GL10 gl) {

		// while the emergency notice blocks the game, skip the frame
		if (MainActivity.emergencyNoticeBlock) {

			// Returning before the flip leaves events piling up in the current list and
			// previousTimeMillis unchanged. Unless stopFrameTime is set, the first frame
			// afterwards gets the whole blocked time as elapsed.
			return;
		}

		int arrIndex;

		// After the flip, producers write into the other list, so only this thread touches the
		// drained list. By the time the next frame flips back to it, it has been cleared.
		synchronized (Object.class) {

			arrIndex = messageArrayIndex;

			if (messageArrayIndex == 0)
				messageArrayIndex = 1;
			else
				messageArrayIndex = 0;
		}

		ArrayList<MySystemMessage> systemMessageArrayLocal = systemMessageArray
				.get(arrIndex);

		ArrayList<MySystemMessageManyValue> systemMessageManyValueArrayLocal = systemMessageManyValueArray
				.get(arrIndex);

		ArrayList<MyMotionEvent> motionEventArrayLocal = motionEventArray.get(arrIndex);

		// systemMessage 처리
		if (systemMessageArrayLocal != null) {
			for (int i = 0; i < systemMessageArrayLocal.size(); i++) {

				MySystemMessage Msg = systemMessageArrayLocal.get(i);
				if (Msg != null)
					MainActivity.OnGameSystemMessageStatic(Msg.msg, Msg.key,
							Msg.value);
			}
			systemMessageArrayLocal.clear();
		}

		if (systemMessageManyValueArrayLocal != null) {
			for (int i = 0; i < systemMessageManyValueArrayLocal.size(); i++) {

				MySystemMessageManyValue Msg = systemMessageManyValueArrayLocal.get(i);
				if (Msg != null)
					MainActivity.OnGameSystemMessageManyValueStatic(Msg.msg,Msg.key, Msg.value);
			}
			systemMessageManyValueArrayLocal.clear();
		}

		// motionEvent 처리
		if (motionEventArrayLocal != null) {
			for (int i = 0; i < motionEventArrayLocal.size(); i++) {

				onTouchEvent(motionEventArrayLocal.get(i));
			}
			motionEventArrayLocal.clear();
		}

		// Rendering starts only after onSurfaceCreated has initialized the engine, and stops after
		// finalization.
		if(isEngineFinalized || !isEngineInitialized)
			return;

		double timeMillis = System.currentTimeMillis();

		// The first rendered frame passes 0 seconds; later frames pass the gap in seconds, so 16
		// ms becomes 0.016.
		if (firstRender) {
			previousTimeMillis = timeMillis;
			firstRender = false;
		}

		if (saveScreenShot) {

			gl.glViewport(0, 0, screenShotWidth, screenShotHeight);

			MainActivity.get().RenderGame((stopFrameTime ? 0 : (timeMillis - previousTimeMillis) / 1000 ));

			Bitmap bm = takeScreenshot(gl);

			// On that platform the bitmap is kept for GetScreenShotBitmap and success is reported
			// without writing a file; otherwise the bitmap is saved as PNG.
			if (MainActivity.GetPlatform() == EPlatform.ePlatform_Weixin.val()) {

				screenShotBitmap = bm;
				// Pushed from the GL thread into the list now being filled, so the game receives
				// it on the next frame.
				PushSystemMessage("AndroidScreenShot", "Success", screenShotFilename);

			} else {

				saveImage(bm);
			}

			// Restores the on-screen viewport that the 640x480 capture viewport replaced.
			ResetViewport(gl);
			saveScreenShot = false;

		} else {

			MainActivity.get().RenderGame((stopFrameTime ? 0 : (timeMillis - previousTimeMillis) / 1000 ));
		}

		previousTimeMillis = timeMillis;
}
	/**
	 * Limits the viewport to a vertically centred 3:2 band when the screen is narrower than 3:2.
	 * Example: 1280x960 gives height 853 and top 53, while 1920x1080 keeps the full screen.
	 */
	private void ResetViewport(GL10 gl) {

		int screenWidth = width;
		int screenHeight = height;
		float screenAspectRatio = (float)width/height;

		float aspectRatio15_10 = 1.5f;
		int screenViewportTop = 0;

		if (screenAspectRatio < aspectRatio15_10) {
			// 1.  480 x 320 // 3/2 = 1.5 aspect
			screenHeight = (int)(screenWidth/aspectRatio15_10);
			screenViewportTop = (int)((height-screenHeight)/2.0);

		}

		gl.glViewport(0, screenViewportTop, screenWidth, screenHeight);
	}
	
	/**
	 * Replaces any file at screenShotFilename with a PNG and reports Success or Failure to the
	 * game through the system-message queue.
	 */
	private boolean saveImage(Bitmap bmScreen) {
		File saved_image_file = new File(screenShotFilename);

		if (saved_image_file.exists()) {

			saved_image_file.delete();
		}

		try (FileOutputStream out = new FileOutputStream(saved_image_file)) {
			bmScreen.compress(Bitmap.CompressFormat.PNG, 100, out);

			out.flush();

			PushSystemMessage("AndroidScreenShot", "Success", screenShotFilename);

		} catch (Exception e) {

			e.printStackTrace();

			PushSystemMessage("AndroidScreenShot", "Failure", screenShotFilename);

			return false;
		}

		return true;
	}

    private Bitmap takeScreenshot(GL10 mGL) {

        IntBuffer ib = IntBuffer.allocate(screenShotWidth * screenShotHeight);
		IntBuffer ibt = IntBuffer.allocate(screenShotWidth * screenShotHeight);

	    // glReadPixels returns rows bottom-up, so the loop flips them: GL row 0 becomes bitmap row
	    // 479.
	    mGL.glReadPixels(0, 0, screenShotWidth, screenShotHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib); 

	    for (int i = 0; i < screenShotHeight; i++) { 

		    for (int j = 0; j < screenShotWidth; j++) { 

		    	ibt.put((screenShotHeight - i - 1) * screenShotWidth + j, ib.get(screenShotWidth * i + j)); 
		    } 
		}

		Bitmap mBitmap = Bitmap.createBitmap(screenShotWidth, screenShotHeight, Bitmap.Config.ARGB_8888); 
		mBitmap.copyPixelsFromBuffer(ibt);

		return mBitmap;
    }

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {

		// Leave if the game is finalized
		if (isEngineFinalized || !isEngineInitialized)
			return;

		// Do not handle the portrait mode (should be done in the engine)
		if (width < height)
			return;

		// Portrait sizes are ignored above, so width and height keep the last landscape values,
		// which ResetViewport uses.
		this.width = width;
		this.height = height;

		MainActivity.get().OnGameScreenResize(width, height);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		// GLSurfaceView calls this before onSurfaceChanged, so on the first run InitializeGame
		// receives the constructor's 0x0 size and the real size arrives in the following resize.
		if (isEngineInitialized) {

			// Call reload from OpenGL context recreation
			MainActivity.get().OnGameGLContextRecreated();

		} else {

			// Manually initialize the engine at first run
			MainActivity.get().InitializeGame(width, height, MainActivity.workingdir);
			isEngineInitialized = true;
		}
	}

	/**
	 * Called by the view on its own thread; the message name tells the game whether the billing UI
	 * caused the pause.
	 */
	public void onPause() {

		if (MainActivity.get().IsBillingUILaunched()) {

			MainActivity.OnGameSystemMessageStatic("AppPausedMidasBilling", "", "");

		} else {

			MainActivity.OnGameSystemMessageStatic("AppPaused", "", "");
		}
	}

	public void onResume() {

		MainActivity.OnGameSystemMessageStatic("AppResumed", "", "");
	}

	public class MyMotionEvent {

		public int action;
		public float x;
		public float y;

	}

	public class MySystemMessage {

		String msg;
		String key;
		String value;

	}

	public class MySystemMessageManyValue {
	
		String msg;
		String key;
		ArrayList<String> value;
	}

	/**
	 * Runs on the GL thread because CustomGLSurfaceView reaches it through queueEvent.
	 */
	public void handleInsertText(String text) {

	    nativeInsertText(text);
	}

    public void handleDeleteBackward() {

        nativeDeleteBackward();
    }

	// text field function in engine
    public String getContentText() {

        return nativeGetContentText();
    }

    private static native void nativeInsertText(String text);

    private static native void nativeDeleteBackward();

    private static native String nativeGetContentText();
}
