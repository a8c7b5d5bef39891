/*
 * Called once startup succeeds. Nothing here reports a failed start.
 */
package unnamed;

/**
 * Told by TtsManager2 once the speech engine has started.
 */
public interface InitCallback {
    void onComplete();
}
