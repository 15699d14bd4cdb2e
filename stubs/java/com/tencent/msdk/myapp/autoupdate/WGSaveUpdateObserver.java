// Stand-in for MSDK, the publisher's sign-in and update SDK (no registry serves it): what it tells
// of an app update.
package com.tencent.msdk.myapp.autoupdate;

public abstract class WGSaveUpdateObserver {
    public abstract void OnCheckNeedUpdateInfo(long newApkSize, String newFeature, long patchSize,
            int state, String updateDownloadUrl, int updateMethod);

    public abstract void OnDownloadAppProgressChanged(long receiveDataLen, long totalDataLen);

    public abstract void OnDownloadAppStateChanged(int state, int errorCode, String errorMsg);

    public abstract void OnDownloadYYBProgressChanged(String url, long receiveDataLen, long totalDataLen);

    public abstract void OnDownloadYYBStateChanged(String url, int state, int errorCode, String errorMsg);
}
