package io.fabric.sdk.android;

/**
 * Stand-in for a Fabric kit (see Fabric): it reports nothing.
 */
public abstract class Kit {
}
