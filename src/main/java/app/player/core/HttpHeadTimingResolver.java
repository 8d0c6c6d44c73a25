package app.player.core;

import android.os.SystemClock;

import com.google.android.exoplayer.dash.mpd.UtcTimingElement;
import com.google.android.exoplayer.dash.mpd.UtcTimingElementResolver;
import com.google.android.exoplayer.upstream.Loader;
import com.google.android.exoplayer.upstream.UriDataSource;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Resolves a "urn:mpeg:dash:utc:http-head:2014" UtcTiming element: the server time is the Date
 * header of an HTTP HEAD request to the element's value, taken as the server time when the response
 * arrives. As with UtcTimingElementResolver, the offset to SystemClock.elapsedRealtime() arrives on
 * the calling thread's looper.
 */
public final class HttpHeadTimingResolver implements Loader.Loadable, Loader.Callback {

    private final UtcTimingElement timingElement;
    private final UtcTimingElementResolver.UtcTimingCallback callback;
    private final Loader loader = new Loader("utctiming");
    private volatile boolean canceled;
    private long serverTimeMs;

    private HttpHeadTimingResolver(UtcTimingElement timingElement, UtcTimingElementResolver.UtcTimingCallback callback) {
        this.timingElement = timingElement;
        this.callback = callback;
    }

    /**
     * The data source and the element's receive time are not needed: a HEAD request is made
     * directly.
     */
    public static void resolve(UriDataSource uriDataSource, UtcTimingElement timingElement,
                               long timingElementElapsedRealtime, UtcTimingElementResolver.UtcTimingCallback callback) {
        HttpHeadTimingResolver resolver = new HttpHeadTimingResolver(timingElement, callback);
        resolver.loader.startLoading(resolver, resolver);
    }

    @Override
    public void load() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(timingElement.value).openConnection();
        try {
            connection.setRequestMethod("HEAD");
            long date = connection.getHeaderFieldDate("Date", 0);
            if (date == 0) {
                throw new IOException("No Date header from " + timingElement.value);
            }
            serverTimeMs = date;
        } finally {
            connection.disconnect();
        }
    }

    @Override
    public void cancelLoad() {
        canceled = true;
    }

    @Override
    public boolean isLoadCanceled() {
        return canceled;
    }

    @Override
    public void onLoadCompleted(Loader.Loadable loadable) {
        loader.release();
        callback.onTimestampResolved(timingElement, serverTimeMs - SystemClock.elapsedRealtime());
    }

    @Override
    public void onLoadCanceled(Loader.Loadable loadable) {
        onLoadError(loadable, new IOException("Load cancelled"));
    }

    @Override
    public void onLoadError(Loader.Loadable loadable, IOException e) {
        loader.release();
        callback.onTimestampError(timingElement, e);
    }
}
