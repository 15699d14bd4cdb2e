// Stand-in for MSDK, the publisher's sign-in and update SDK (no registry serves it): the activity
// that WeChat calls back; it hands the intent to MSDK and closes.
package com.tencent.msdk.weixin;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.msdk.api.WGPlatform;

public class BaseWXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WGPlatform.WGHandleCallback(getIntent());
        finish();
    }
}
