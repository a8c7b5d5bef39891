// Stand-in for Fabric's IdManager (io.fabric.sdk.android.services.common).
package io.fabric.sdk.android.services.common;

import android.content.Context;

import java.util.Collection;

import io.fabric.sdk.android.Kit;

public class IdManager {
    public IdManager(Context context, String appIdentifier, String installerPackageName, Collection<Kit> kits) {
    }
}
