/*
 * Stand-in for the Fabric SDK (crash reporting), which no package registry serves. A kit is only
 * something Fabric.with can be handed.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
