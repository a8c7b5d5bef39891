/*
 * Forwards MediaControllerCompat session callbacks to a PlaybackListener held through a
 * WeakReference, so a registered callback does not keep the listener alive. Metadata is turned
 * into a plain Bundle, and playback state into its int code, before being handed on.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import java.lang.ref.WeakReference;

/**
 * The compat twin of MusicControllerService.MediaCallback: holds the listener weakly and hands
 * the session's metadata, state and end on to it; events after it is collected are dropped.
 */
public class WeakMediaCallback<T extends PlaybackListener> extends MediaControllerCompat.Callback {
    private final WeakReference<T> listenerRef;

    public WeakMediaCallback(T listener) {
        listenerRef = new WeakReference<T>(listener);
    }

    @Override
    public void onMetadataChanged(MediaMetadataCompat metadata) {
        T listener = listenerRef.get();
        if (listener == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // Null metadata still reaches the listener, as an empty Bundle.
        if (metadata != null) {
            Bitmap bmp = metadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ART);
            // Artwork falls back from ART to ALBUM_ART. A missing bitmap or title leaves its key,
            // key_bmp or key_title, out of the Bundle.
            if (bmp == null) {
                bmp = metadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART);
            }
            if (bmp != null) {
                bundle.putParcelable("key_bmp", bmp);
            }
            String title = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
            if (title != null) {
                bundle.putString("key_title", title);
            }
        }
        listener.onMetadataChanged(bundle);
    }

    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat state) {
        T listener = listenerRef.get();
        // A null state is dropped rather than passed on.
        if (listener != null && state != null) {
            listener.onPlaybackStateChanged(state.getState());
        }
    }

    @Override
    public void onSessionDestroyed() {
        T listener = listenerRef.get();
        if (listener != null) {
            listener.onSessionDestroyed();
        }
    }
}
