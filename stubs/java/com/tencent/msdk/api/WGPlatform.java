// Stand-in for MSDK, the publisher's sign-in and update SDK (no registry serves it). There is no
// update server: the installed version is the newest one.
package com.tencent.msdk.api;

import android.content.Intent;

import com.tencent.msdk.myapp.autoupdate.WGSaveUpdateObserver;
import com.tencent.msdk.tools.Logger;

public class WGPlatform {
    private static WGSaveUpdateObserver saveUpdateObserver;

    // A build that no store hands out comes through no channel.
    public static String WGGetChannelId() {
        return "0";
    }

    public static void WGSetSaveUpdateObserver(WGSaveUpdateObserver observer) {
        saveUpdateObserver = observer;
    }

    // Answers at once: fetched (state 0), with no new apk and no patch.
    public static void WGCheckNeedUpdate() {
        if (saveUpdateObserver != null) {
            saveUpdateObserver.OnCheckNeedUpdateInfo(0, null, 0, 0, null, 0);
        }
    }

    public static void WGHandleCallback(Intent intent) {
        Logger.d("WeChat callback: " + intent);
    }
}
