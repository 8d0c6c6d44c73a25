// Stand-in for ExoPlayer r1's drm.StreamingDrmSessionManager (not served by any registry we reach):
// asks the platform's MediaDrm for Widevine and gives access to its properties. No session is
// opened and no keys are requested, since nothing is decrypted.
package com.google.android.exoplayer.drm;

import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

public final class StreamingDrmSessionManager implements DrmSessionManager {

    public interface EventListener {
        void onDrmKeysLoaded();

        void onDrmSessionManagerError(Exception e);
    }

    public static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    private MediaDrm mediaDrm;

    private StreamingDrmSessionManager(MediaDrm mediaDrm) {
        this.mediaDrm = mediaDrm;
    }

    public static StreamingDrmSessionManager newWidevineInstance(Looper playbackLooper, MediaDrmCallback callback,
            HashMap<String, String> optionalKeyRequestParameters, Handler eventHandler, EventListener eventListener)
            throws UnsupportedDrmException {
        return newWidevineInstance(playbackLooper, callback, optionalKeyRequestParameters, eventHandler,
                eventListener, null);
    }

    /** offlineKeySetId is a stored license for offline playback, or null. */
    public static StreamingDrmSessionManager newWidevineInstance(Looper playbackLooper, MediaDrmCallback callback,
            HashMap<String, String> optionalKeyRequestParameters, Handler eventHandler, EventListener eventListener,
            byte[] offlineKeySetId) throws UnsupportedDrmException {
        if (!MediaDrm.isCryptoSchemeSupported(WIDEVINE_UUID)) {
            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME);
        }
        try {
            // The looper, callback, key request parameters, event handler, listener and offline
            // key set id are all ignored here, while ExoPlayer's class uses them to open a
            // session, request keys and report to the listener.
            return new StreamingDrmSessionManager(new MediaDrm(WIDEVINE_UUID));
        } catch (UnsupportedSchemeException e) {
            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME, e);
        } catch (Exception e) {
            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_INSTANTIATION_ERROR, e);
        }
    }

    public String getPropertyString(String key) {
        return mediaDrm.getPropertyString(key);
    }

    public void setPropertyString(String key, String value) {
        mediaDrm.setPropertyString(key, value);
    }

    @Override
    public void close() {
        if (mediaDrm != null) {
            mediaDrm.close();
            mediaDrm = null;
        }
    }
}
