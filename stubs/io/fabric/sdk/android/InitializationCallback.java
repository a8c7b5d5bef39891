// Stand-in for Fabric's InitializationCallback (io.fabric.sdk.android).
package io.fabric.sdk.android;

public interface InitializationCallback {
    InitializationCallback EMPTY = new InitializationCallback() {
    };
}
