/*
 * Stand-in for the Crashlytics kit (crash reporting), which no package registry serves. It is a
 * plain Fabric kit that sends no report.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
