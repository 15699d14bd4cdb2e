// Stand-in for MSDK, the publisher's sign-in and update SDK (no registry serves it): a sign-in.
package com.tencent.msdk.api;

public class LoginRet {
    public int platform;
    public String open_id;
    public String pay_token;
    public String pf;
    public String pf_key;
}
