// Stand-in for Fabric's KitGroup (io.fabric.sdk.android): a kit made of other kits.
package io.fabric.sdk.android;

import java.util.Collection;

public interface KitGroup {
    Collection<? extends Kit> getKits();
}
