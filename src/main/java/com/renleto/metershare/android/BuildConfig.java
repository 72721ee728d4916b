package com.renleto.metershare.android;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
