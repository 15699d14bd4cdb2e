// Stand-in for MSDK, the publisher's sign-in and update SDK (no registry serves it). There is no
// update server: the installed version is the newest one; and no sign-in server: a sign-in is the
// device's local user of that platform.
package com.tencent.msdk.api;

import android.content.Intent;

import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.myapp.autoupdate.WGSaveUpdateObserver;
import com.tencent.msdk.tools.Logger;

import java.util.UUID;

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
            // MSDK itself asks its update server; this stub never offers an update.
            saveUpdateObserver.OnCheckNeedUpdateInfo(0, null, 0, 0, null, 0);
        }
    }

    // Signs in at once; each sign-in gets new tokens.
    public static LoginRet WGLogin(EPlatform platform) {
        LoginRet ret = new LoginRet();
        ret.platform = platform.val();
        ret.open_id = UUID.nameUUIDFromBytes(platform.name().getBytes()).toString();
        ret.pay_token = UUID.randomUUID().toString();
        ret.pf = "local-" + platform.val();
        ret.pf_key = UUID.randomUUID().toString();
        Logger.d("signed in on " + platform + " as " + ret.open_id);
        return ret;
    }

    public static void WGHandleCallback(Intent intent) {
        Logger.d("WeChat callback: " + intent.toUri(0));
    }
}
