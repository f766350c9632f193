package com.mivevo.helloseafood2;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
