package com.syvarix.universalnewsfeed;

public final class BuildConfig {
}
