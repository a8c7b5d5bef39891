/*
 * Gives a listener the three events of a music player session; an implementer must handle every
 * one, since the interface has no defaults.
 */
package unnamed;

import android.os.Bundle;

/**
 * Receives the chosen music player's session events: metadata as a Bundle with "key_title" and
 * "key_bmp", the PlaybackState state code, and the end of the session.
 */
public interface PlaybackListener {

    void onMetadataChanged(Bundle metadata);

    void onPlaybackStateChanged(int state);

    void onSessionDestroyed();
}
