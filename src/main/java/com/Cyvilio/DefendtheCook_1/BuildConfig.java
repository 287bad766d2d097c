package com.Cyvilio.DefendtheCook_1;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
