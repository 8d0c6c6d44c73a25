// Stand-in for ExoPlayer r1's UtcTimingElementResolver (not served by any registry we reach): works
// out the offset between the server's UTC clock and SystemClock.elapsedRealtime() from a UTCTiming
// element. Handles the direct, http-iso and http-xsdate schemes (http-head is the SDK's
// HttpHeadTimingResolver); any other scheme is reported as an error.
package com.google.android.exoplayer.dash.mpd;

import android.os.SystemClock;

import com.google.android.exoplayer.upstream.Loader;
import com.google.android.exoplayer.upstream.UriDataSource;
import com.google.android.exoplayer.upstream.UriLoadable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class UtcTimingElementResolver implements Loader.Callback {

    public interface UtcTimingCallback {
        /** elapsedRealtimeOffset is the server's UTC time minus SystemClock.elapsedRealtime(), in ms. */
        void onTimestampResolved(UtcTimingElement utcTiming, long elapsedRealtimeOffset);

        void onTimestampError(UtcTimingElement utcTiming, IOException e);
    }

    private final UriDataSource uriDataSource;
    private final UtcTimingElement timingElement;
    private final long timingElementElapsedRealtime;
    private final UtcTimingCallback callback;
    private Loader singleUseLoader;
    private UriLoadable<Long> singleUseLoadable;

    private UtcTimingElementResolver(UriDataSource uriDataSource, UtcTimingElement timingElement,
            long timingElementElapsedRealtime, UtcTimingCallback callback) {
        this.uriDataSource = uriDataSource;
        this.timingElement = timingElement;
        this.timingElementElapsedRealtime = timingElementElapsedRealtime;
        this.callback = callback;
    }

    /**
     * timingElementElapsedRealtime is when the element was received (the manifest's load time): a
     * direct value is the server time at that moment. An http time is taken as the server time when
     * its response arrives. The direct scheme calls back at once; the http ones on this thread's
     * looper once loaded.
     */
    public static void resolveTimingElement(UriDataSource uriDataSource, UtcTimingElement timingElement,
            long timingElementElapsedRealtime, UtcTimingCallback callback) {
        new UtcTimingElementResolver(uriDataSource, timingElement, timingElementElapsedRealtime, callback).resolve();
    }

    private void resolve() {
        String scheme = timingElement.schemeIdUri;
        if ("urn:mpeg:dash:utc:direct:2014".equals(scheme)) {
            try {
                long serverTimeMs = MediaPresentationDescriptionParser.parseXsDateTime(timingElement.value);
                callback.onTimestampResolved(timingElement, serverTimeMs - timingElementElapsedRealtime);
            } catch (IOException e) {
                callback.onTimestampError(timingElement, e);
            }
        } else if ("urn:mpeg:dash:utc:http-iso:2014".equals(scheme) || "urn:mpeg:dash:utc:http-xsdate:2014".equals(scheme)) {
            singleUseLoader = new Loader("utctiming");
            singleUseLoadable = new UriLoadable<>(timingElement.value, uriDataSource, (connectionUrl, inputStream) ->
                    MediaPresentationDescriptionParser.parseXsDateTime(
                            new BufferedReader(new InputStreamReader(inputStream, "UTF-8")).readLine()));
            singleUseLoader.startLoading(singleUseLoadable, this);
        } else {
            callback.onTimestampError(timingElement, new IOException("Unsupported utc timing scheme: " + scheme));
        }
    }

    @Override
    public void onLoadCompleted(Loader.Loadable loadable) {
        singleUseLoader.release();
        callback.onTimestampResolved(timingElement, singleUseLoadable.getResult() - SystemClock.elapsedRealtime());
    }

    @Override
    public void onLoadCanceled(Loader.Loadable loadable) {
        onLoadError(loadable, new IOException("Load cancelled"));
    }

    @Override
    public void onLoadError(Loader.Loadable loadable, IOException e) {
        singleUseLoader.release();
        callback.onTimestampError(timingElement, e);
    }
}
