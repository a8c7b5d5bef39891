// Stand-in for Fabric's Kit (io.fabric.sdk.android): a plug-in that the Fabric runtime holds.
package io.fabric.sdk.android;

public abstract class Kit {
}
