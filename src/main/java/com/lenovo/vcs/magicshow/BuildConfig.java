package com.lenovo.vcs.magicshow;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
