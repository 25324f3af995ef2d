/*
 * Stand-in for Fabric (io.fabric.sdk.android), which no Maven registry here serves.
 * Kit: the base of what Fabric.with(...) starts (Crashlytics, Answers).
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
