/*
 * Takes all WeChat callback handling from BaseWXEntryActivity unchanged, exposed under this
 * package's wxapi path.
 */
package com.tencent.tmgp.qqs.wxapi;

import com.tencent.msdk.weixin.BaseWXEntryActivity;

public class WXEntryActivity extends BaseWXEntryActivity{
        
}
