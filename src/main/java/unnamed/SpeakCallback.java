/*
 * A callback for a speech request, with one method that receives a result message.
 */
package unnamed;

public interface SpeakCallback {
    void onResult(String msg);
}
