package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the Crashlytics kit, which can't be had: crash reporting does nothing.
 */
public class Crashlytics extends Kit {
}
