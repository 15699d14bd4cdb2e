/*
 * Receives MSDK save-update callbacks, logs each one, and passes the results on to the game.
 * Progress and state changes go to native methods, and the update prompt goes through
 * MainActivity's system message queue. Stopped or failed downloads also raise an alert. The app
 * patch and the YYB package are reported separately, each with a progress callback and a state
 * callback that forward in the same way. The native methods must be bound to a loaded library
 * before these callbacks fire.
 */
package com.tencent.tmgp.qqs;

import com.tencent.msdk.myapp.autoupdate.WGSaveUpdateObserver;
import com.tencent.msdk.tools.Logger;

import java.util.ArrayList;
import java.util.Locale;

public class SaveUpdateCallback extends WGSaveUpdateObserver {
	
	@Override
	public void OnCheckNeedUpdateInfo(long newApkSize, String newFeature,
			long patchSize, int state, String updateDownloadUrl,
			int updateMethod) {
		Logger
				.d(String
						.format(Locale.getDefault(),
								"SaveUpdateCallback  OnCheckNeedUpdateInfo"
								+ "newApkSize: %d; newFeature: %s; patchSize: %d; status: %d; updateDownloadUrl: %s; updateMethod: %d",
								newApkSize, newFeature, patchSize, state,
								updateDownloadUrl, updateMethod));
		// Only state 0 leads to a dialog; every other state is just logged.
		switch(state) {
		case 0:
			// 获取更新信息成功
			if (newApkSize > 0 || patchSize > 0) {
				// 如果有新版本，则显示更新提示框
				myappShowSaveUpdateDlg(newApkSize, patchSize, newFeature);
			}else{
				// When both sizes are zero or less the dialog is still sent, with zero sizes and a
				// fixed message in place of the feature text.
				myappShowSaveUpdateDlg(0, 0, "\u66f4\u65b0\u65e0\u6cd5\u627e\u5230\u4fe1\u606f");
			}
			break;
		}
	}

	@Override
	public void OnDownloadAppProgressChanged(long receiveDataLen, long totalDataLen) {
		// 差量包下载进度通知, 用来跟新下载进度条
		Logger.d(String.format(
				Locale.getDefault(),
				"SaveUpdateCallback  OnDownloadAppProgressChanged "
				+ " receiveDataLen: %d; totalDataLen: %d;",
				receiveDataLen, totalDataLen));
		// The int casts wrap byte counts above Integer.MAX_VALUE, about 2 GB, into wrong or
		// negative values.
		myappOnDownloadAppProgressChanged((int)receiveDataLen, (int)totalDataLen);
	}
	
	@Override
	// 下载资源状态通知, 处理出错、下载完成
	public void OnDownloadAppStateChanged(int state, int errorCode, String errorMsg) {
		Logger.d(String.format(Locale.getDefault(),
				"SaveUpdateCallback  OnDownloadAppStateChanged "
				+ "state: %d; errorCode: %d; errorMsg: %s",
				state, errorCode, errorMsg));
		// The native side is told of every state before the alert for states 5 and 6 is shown.
		myappOnDownloadAppStateChanged(state, errorCode, errorMsg);
		switch(state){
		case 5:	//下载已停止
			ShowErrorMessageBox();
			break;
		case 6:	//下载失败
			ShowErrorMessageBox();                       
			break;
		}		
	}
	@Override
	public void OnDownloadYYBProgressChanged(final String url,
			long receiveDataLen, long totalDataLen) 
	{
		// 应用宝资源包下载进度通知, 用来跟新下载进度条
		Logger.d(String.format(Locale.getDefault(), 
				"SaveUpdateCallback  OnDownloadYYBProgressChanged "
				+ "url: %s; receiveDataLen: %d; totalDataLen: %d",
				url, receiveDataLen, totalDataLen));
		myappOnDownloadYYBProgressChanged((int)receiveDataLen, (int)totalDataLen);
	}

	@Override
	//应用宝下载资源状态通知, 处理出错、下载完成
	public void OnDownloadYYBStateChanged(String url ,int state, int errorCode,
			String errorMsg) {
		Logger.d(String.format(Locale.getDefault(),
				"SaveUpdateCallback  OnDownloadYYBStateChanged "
						+ " url: %s, state: %d, errorCode: %d, errorMsg: %s",
				url, state, errorCode, errorMsg));
		myappOnDownloadYYBStateChanged(state, errorCode, errorMsg);
		switch(state){
		case 5:	//下载已停止
			ShowErrorMessageBox();
			break;
		case 6:	//下载失败
			ShowErrorMessageBox();    
			break;
		}
	}
	
	/**
	 * Reads the title and body from string resources and shows them through MainActivity's alert
	 * helper.
	 */
	public void ShowErrorMessageBox() {
		String szBox = MainActivity.get().getString(R.string.update_fail_msg);
		String szTitle = MainActivity.get().getString(R.string.update_fail_title);
		MainActivity.get().ShowAlertDialog(szBox, szTitle, false, null);
	}
	/**
	 * Sends three strings in a fixed order, feature text, full APK size, then patch size, so the
	 * receiver reads them by position; a null feature becomes an empty string.
	 */
	public void myappShowSaveUpdateDlg(long newApkSize, long patchSize, String newFeature ){
		ArrayList<String> arrTemp = new ArrayList<String>();
		if( newFeature == null )
			arrTemp.add("");
		else 
			arrTemp.add(newFeature);
		arrTemp.add(String.valueOf(newApkSize));
		arrTemp.add(String.valueOf(patchSize));
		MainActivity.PushSystemMessageManyValueStatic("myappShowSaveUpdateDlg", "", arrTemp);
	}
	/**
	 * These bodies live in a native library bound through JNI; calling one before that library is
	 * loaded throws UnsatisfiedLinkError.
	 */
	public native void myappHideSaveUpdateDlg();
	public native void myappOnDownloadAppProgressChanged(int receiveDataLen, int totalDataLen);
	public native void myappOnDownloadYYBProgressChanged(int receiveDataLen, int totalDataLen);
	public native void myappOnDownloadAppStateChanged(int state, int errorCode, String errorMsg);
	public native void myappOnDownloadYYBStateChanged(int state, int errorCode, String errorMsg);
	
	
}
