package com.tencent.tmgp.qqs;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
