/*
 * Copies the bundled assets and test resources into the files directory, then links the GL view
 * and the text field to each other and starts the update check. Calls from the game come in
 * through the public methods and static pushers, which reach the engine by way of the view, while
 * the native methods from the "game" library are the engine's entry points. Static callers go
 * through instance, which is only set in onCreate. Pay needs an earlier Login, since
 * SetMidasParams reads the sign-in's fields.
 */
package com.tencent.tmgp.qqs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.midas.MidasPay;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.consts.EPlatform;

import org.cocos2dx.lib.Cocos2dxEditText;

import java.util.ArrayList;

/**
 * The game's activity: fills the working directory, shows the GL view with its text field and
 * passes the engine's calls to its native library.
 */
public class MainActivity extends Activity {

	/**
	 * SetMidasParams passes "qq" when the sign-in's platform equals ePlatform_QQ's value, and "wx"
	 * for any other value.
	 */
	public static final String QQ_PLATFORM_STR = "qq";
	public static final String WECHAT_PLATFORM_STR = "wx";

	/**
	 * Holds the files directory of the most recently created activity; set in onCreate before
	 * anything is copied.
	 */
	public static String workingdir;
	public static boolean emergencyNoticeBlock = false;

	/**
	 * Set in onCreate and never cleared here, so the static methods below throw
	 * NullPointerException before the first onCreate.
	 */
	private static MainActivity instance;

	private CustomGLSurfaceView glView;
	private boolean billingUILaunched = false;
	/**
	 * Null until Login; GetPlatform reports ePlatform_None in that case.
	 */
	private LoginRet login;
	/**
	 * One MidasInfo for the activity's life, overwritten by each SetParams call.
	 */
	private MidasInfo midasInfo = new MidasInfo();

	static {
		// Runs before any native method below can be reached; without libgame.so, loading the
		// class fails.
		System.loadLibrary("game");
	}

	public static MainActivity get() {

		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		instance = this;

		// Must come first: AssetCopier writes under workingdir, and AssetCopierTest makes a copy
		// fail by pointing workingdir at a missing folder.
		workingdir = getFilesDir().getAbsolutePath();
		new AssetCopier(this, "", false).DoCopy();
		new TestResourceCopier().copyTestResourceAll();

		setContentView(R.layout.main);
		glView = findViewById(R.id.gl_view);
		Cocos2dxEditText editText = findViewById(R.id.edit_text);
		// The view and the field each need the other, so IME text reaches the engine and the game
		// can drive the keyboard.
		glView.setEditText(editText);
		editText.setCocos2dxGLSurfaceView(glView);

		// The observer goes in before the check: WGPlatform.WGCheckNeedUpdate answers at once, and
		// only to an observer that is already registered.
		WGPlatform.WGSetSaveUpdateObserver(new SaveUpdateCallback());
		WGPlatform.WGCheckNeedUpdate();

		LOG_MSG_SIMPLE("MainActivity started in " + workingdir);
	}

	@Override
	protected void onPause() {

		super.onPause();
		// GameLoopTest expects this pause to reach the engine as AppPaused, and the resume below
		// as AppResumed.
		glView.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();
		glView.onResume();
	}

	// The game's exit: the next frame finalizes the engine, then the activity ends.
	public void ExitGame() {

		// Only flags the view: FinalizeGame runs on a later frame, and the poll below finishes the
		// activity every 50 ms until IsGameFinalized turns true, so it keeps polling for as long
		// as no frame is drawn.
		glView.SignalFinalizeGame();

		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {

				if (glView.IsGameFinalized())
					finish();
				else
					handler.postDelayed(this, 50);
			}
		});
	}

	// The game signs in on QQ or WeChat (an EPlatform value).
	public void Login(int platformId) {

		// Any id other than QQ's value, ePlatform_None included, signs in on WeChat.
		login = WGPlatform.WGLogin(platformId == EPlatform.ePlatform_QQ.val()
				? EPlatform.ePlatform_QQ : EPlatform.ePlatform_Weixin);
		SetMidasParams();
	}

	private void SetMidasParams() {

		midasInfo.SetParams(login.platform == EPlatform.ePlatform_QQ.val() ? QQ_PLATFORM_STR : WECHAT_PLATFORM_STR,
				login.open_id, login.pay_token, login.pf, login.pf_key);
	}

	// The game's pay request; the pay UI is up until billing answers.
	public void Pay(int playerLevel) {

		// Refreshed from the current sign-in so the pay request carries its tokens, and before the
		// level is written into pf.
		SetMidasParams();
		midasInfo.SetPlayerLevelToPf(playerLevel);
		// Set before pay, so the pay UI counts as up until the callback clears the flag.
		billingUILaunched = true;

		MidasPay.pay(midasInfo.GetOpenID(), midasInfo.GetPayToken(), midasInfo.GetSessionID(),
				midasInfo.GetSessionType(), midasInfo.GetZoneID(), midasInfo.GetPf(), midasInfo.GetPfKey(),
				midasInfo.GetAcctType(), new MidasPay.Callback() {
					@Override
					public void onResult(boolean paid) {

						billingUILaunched = false;
						// The engine gets MidasPayResult with the key Paid or Unpaid and an empty
						// value.
						PushSystemMessageStatic("MidasPayResult", paid ? "Paid" : "Unpaid", "");
					}
				});
	}

	public static void PushSystemMessageStatic(String msg, String key, String value) {

		// Queued on the view; GameLoopTest shows the engine receiving it on the next frame, before
		// that frame's touches and RenderGame.
		instance.glView.PushSystemMessage(msg, key, value);
	}

	public static void PushSystemMessageManyValueStatic(String msg, String key, ArrayList<String> value) {

		instance.glView.PushSystemMessageManyValue(msg, key, value);
	}

	public static int GetPlatform() {

		return instance.login == null ? EPlatform.ePlatform_None.val() : instance.login.platform;
	}

	public boolean IsBillingUILaunched() {

		return billingUILaunched;
	}

	public static void LOG_MSG_SIMPLE(String msg) {

		Log.d("MainActivity", msg);
	}

	/**
	 * Posts to the UI thread, so it can be called from the GL thread.
	 */
	public void ShowAlertDialog(final String msg, final String title, final boolean cancelable,
			final DialogInterface.OnClickListener onOk) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				new AlertDialog.Builder(MainActivity.this).setTitle(title).setMessage(msg)
						.setCancelable(cancelable).setPositiveButton(android.R.string.ok, onOk).show();
			}
		});
	}

	// The engine
	public native void InitializeGame(int width, int height, String workingdir);

	public native void RenderGame(double dt);

	public native void OnGameScreenResize(int width, int height);

	public native void OnGameGLContextRecreated();

	public native void FinalizeGame();

	public native void OnTouchEvent(int action, float x, float y, float dx, float dy);

	/**
	 * GameLoopTest expects this in a frame for each message pushed since the last frame, in push
	 * order.
	 */
	public static native void OnGameSystemMessageStatic(String msg, String key, String value);

	public static native void OnGameSystemMessageManyValueStatic(String msg, String key, ArrayList<String> value);
}
