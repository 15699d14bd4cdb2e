// Stand-in for MSDK, the publisher's sign-in and update SDK (no registry serves it): its log.
package com.tencent.msdk.tools;

import android.util.Log;

public class Logger {
    public static void d(String msg) {
        Log.d("MSDK", msg);
    }
}
