// Stand-in for Fabric's FileStore (io.fabric.sdk.android.services.persistence).
package io.fabric.sdk.android.services.persistence;

import java.io.File;

public interface FileStore {
    File getFilesDir();
}
