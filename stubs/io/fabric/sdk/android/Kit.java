// Stand-in for io.fabric.sdk.android.Kit (Fabric, not served): a component started by Fabric.with.
package io.fabric.sdk.android;

/**
 * Empty in this stub; Fabric's Kit is generic and declares abstract getVersion, getIdentifier and
 * doInBackground.
 */
public abstract class Kit {
}
