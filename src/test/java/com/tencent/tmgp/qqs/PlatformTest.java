/*
 * Runs sign-in, pay, the update callbacks and WeChat's callback through WGPlatform and MidasPay.
 * Requests are read back from the "Midas" and "MSDK" log tags, and the engine's calls from
 * "Engine". Sign-in and pay are tied together through MidasInfo and the billing flag, which
 * decides the message sent when the activity pauses during a pay.
 */
package com.tencent.tmgp.qqs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.tencent.msdk.consts.EPlatform;
import com.tencent.tmgp.qqs.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/** App update, sign-in and pay, and WeChat's callback, through the MSDK and billing stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PlatformTest {

	@Test
	public void updateInfoProgressAndFailuresReachTheGame() throws Exception {
		App app = new App();
		app.frames(1);
		// onCreate's update check answers at once with no update, and the dialog message reaches
		// the engine with the first frame.
		assertTrue(App.engine().contains("OnGameSystemMessageManyValueStatic(myappShowSaveUpdateDlg, , [更新无法找到信息, 0, 0])"));

		SaveUpdateCallback callback = new SaveUpdateCallback();
		// 2048 and 512 come back as the dialog message's second and third values, with an empty
		// first value.
		callback.OnCheckNeedUpdateInfo(2048, null, 512, 0, "http://localhost/app.apk", 1);
		callback.OnDownloadAppProgressChanged(100, 2048);
		callback.OnDownloadAppStateChanged(2, 0, "downloading");
		// Progress and state changes only message the engine; none opens a dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		app.frames(1);
		assertTrue(App.engine().containsAll(java.util.Arrays.asList(
				"OnGameSystemMessageManyValueStatic(myappShowSaveUpdateDlg, , [, 2048, 512])",
				"myappOnDownloadAppProgressChanged(100, 2048)", "myappOnDownloadAppStateChanged(2, 0, downloading)")));

		// This call opens a dialog with the update_fail strings and also reports the call to the
		// engine.
		callback.OnDownloadYYBStateChanged("http://localhost/app.apk", 6, 404, "failed");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.activity.getString(R.string.update_fail_title), shadowOf(dialog).getTitle().toString());
		assertEquals(app.activity.getString(R.string.update_fail_msg), shadowOf(dialog).getMessage().toString());
		assertTrue(App.engine().contains("myappOnDownloadYYBStateChanged(6, 404, failed)"));
	}

	@Test
	public void signedInPayIsUnpaidAndHoldsThePayUiUntilTheAnswer() throws Exception {
		App app = new App();
		app.activity.Login(EPlatform.ePlatform_QQ.val());
		assertEquals(EPlatform.ePlatform_QQ.val(), MainActivity.GetPlatform());
		app.activity.Pay(12);
		assertTrue(app.activity.IsBillingUILaunched());
		String request = ShadowLog.getLogsForTag("Midas").get(0).msg;
		// The \1 back-reference requires the pf to embed the same open id that comes first,
		// followed by level 12. The session is QQ's "openid" / "kp_actoken".
		assertTrue(request, request.matches("pay\\((\\S+), \\S+, openid, kp_actoken, 1, local-2-1000001246\\*1\\*\\1\\*12\\*0\\*0\\*0, \\S+, common\\)"));

		ShadowLog.clear();
		app.controller.pause();
		// MidasPay posts its unpaid answer to the main looper, so it arrives between pause and
		// resume. The pause, taken while the flag was still set, is reported as
		// AppPausedMidasBilling.
		shadowOf(Looper.getMainLooper()).idle();
		app.controller.resume();
		assertFalse(app.activity.IsBillingUILaunched());
		app.frames(1);
		assertEquals("OnGameSystemMessageStatic(AppPausedMidasBilling, , )", App.engine().get(0));
		assertTrue(App.engine().contains("OnGameSystemMessageStatic(MidasPayResult, Unpaid, )"));
	}

	@Test
	public void onWeChatTheScreenshotIsKeptAsABitmap() throws Exception {
		App app = new App();
		app.activity.Login(EPlatform.ePlatform_Weixin.val());
		assertEquals(EPlatform.ePlatform_Weixin.val(), MainActivity.GetPlatform());
		File file = new File(MainActivity.workingdir, "shot.png");
		app.view.SaveScreenShot(file.getPath());
		app.frames(2);
		assertEquals(640, app.view.GetScreenShotBitmap().getWidth());
		// On WeChat the shot is kept as a 640-wide bitmap and no file is written, yet Success is
		// reported with the path.
		assertFalse(file.exists());
		assertTrue(App.engine().contains("OnGameSystemMessageStatic(AndroidScreenShot, Success, " + file + ")"));
	}

	@Test
	public void midasSessionFollowsThePlatformAndPfTakesTheLevel() {
		MidasInfo info = new MidasInfo();
		// On WeChat an empty pay token is kept, and the session becomes "hy_gameid" /
		// "wc_actoken".
		info.SetParams(MainActivity.WECHAT_PLATFORM_STR, "open", "", "pf", "key");
		assertEquals("", info.GetPayToken());
		assertEquals("hy_gameid", info.GetSessionID());
		assertEquals("wc_actoken", info.GetSessionType());
		info.SetPlayerLevelToPf(7);
		// The level rewrites pf from the given pf, the open id and 7.
		assertEquals("pf-1000001246*1*open*7*0*0*0", info.GetPf());
		info.SetParams(MainActivity.QQ_PLATFORM_STR, "open", "token", "pf", "key");
		assertEquals("openid", info.GetSessionID());
		assertEquals("kp_actoken", info.GetSessionType());
		// A new SetParams puts the given pf back, dropping the level.
		assertEquals("pf", info.GetPf());
	}

	@Test
	public void weChatCallbackIsHandedToMsdkAndTheActivityCloses() throws Exception {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("wx://callback?code=1"));
		// WXEntryActivity is expected to hand its intent to MSDK, logged with the intent's URI,
		// and to finish in onCreate. It must be exported so other apps can start it.
		WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).create().get();
		assertTrue(activity.isFinishing());
		assertTrue(ShadowLog.getLogsForTag("MSDK").get(0).msg.contains("wx://callback?code=1"));
		assertTrue(activity.getPackageManager().getActivityInfo(new ComponentName(activity, WXEntryActivity.class), 0).exported);
	}
}
