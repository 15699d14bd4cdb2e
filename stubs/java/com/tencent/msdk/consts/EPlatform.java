// Stand-in for MSDK, the publisher's sign-in and update SDK (no registry serves it): its platform ids.
package com.tencent.msdk.consts;

public enum EPlatform {
    ePlatform_None, ePlatform_Weixin, ePlatform_QQ;

    public int val() {
        return ordinal();
    }
}
