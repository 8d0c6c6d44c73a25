// Stand-in for ExoPlayer r1's ManifestFetcher (not served by any registry we reach): loads a
// manifest on a background thread (upstream.Loader) through a UriDataSource, once through
// singleLoad or again on each requestRefresh, and keeps the latest one.
package com.google.android.exoplayer.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer.upstream.Loader;
import com.google.android.exoplayer.upstream.UriDataSource;
import com.google.android.exoplayer.upstream.UriLoadable;

import java.io.IOException;

public class ManifestFetcher<T> implements Loader.Callback {

    public interface ManifestCallback<T> {
        void onSingleManifest(T manifest);

        void onSingleManifestError(IOException e);
    }

    /** Told, on the event handler, about loads started by requestRefresh. */
    public interface EventListener {
        void onManifestRefreshStarted();

        void onManifestRefreshed();

        void onManifestError(IOException e);
    }

    private final String manifestUri;
    private final UriDataSource uriDataSource;
    private final UriLoadable.Parser<T> parser;
    private final Handler eventHandler;
    private final EventListener eventListener;

    private volatile T manifest;
    private volatile long manifestLoadCompleteTimestamp;
    private Loader loader;
    private UriLoadable<T> currentLoadable;
    private int loadExceptionCount;
    private long loadExceptionTimestamp;

    public ManifestFetcher(String manifestUri, UriDataSource uriDataSource, UriLoadable.Parser<T> parser,
            Handler eventHandler, EventListener eventListener) {
        this.manifestUri = manifestUri;
        this.uriDataSource = uriDataSource;
        this.parser = parser;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    /** The latest manifest, or null before the first one has loaded. */
    public T getManifest() {
        return manifest;
    }

    /** The SystemClock.elapsedRealtime() at which the latest manifest was loaded. */
    public long getManifestLoadCompleteTimestamp() {
        return manifestLoadCompleteTimestamp;
    }

    /**
     * Loads the manifest once on its own thread. The callback comes on callbackLooper, after the
     * manifest has become the current one.
     */
    public void singleLoad(Looper callbackLooper, final ManifestCallback<T> callback) {
        final UriLoadable<T> loadable = new UriLoadable<>(manifestUri, uriDataSource, parser);
        final Loader singleUseLoader = new Loader("manifestLoader:single");
        new Handler(callbackLooper).post(() -> singleUseLoader.startLoading(loadable, new Loader.Callback() {
            @Override
            public void onLoadCompleted(Loader.Loadable l) {
                singleUseLoader.release();
                onSingleFetchCompleted(loadable.getResult(), SystemClock.elapsedRealtime());
                callback.onSingleManifest(loadable.getResult());
            }

            @Override
            public void onLoadCanceled(Loader.Loadable l) {
                onLoadError(l, new IOException("Load cancelled"));
            }

            @Override
            public void onLoadError(Loader.Loadable l, IOException e) {
                singleUseLoader.release();
                callback.onSingleManifestError(e);
            }
        }));
    }

    /** Makes manifest, obtained elsewhere (e.g. parsed from a local file), the current one. */
    public void onSingleFetchCompleted(T manifest, long loadCompleteTimestamp) {
        this.manifest = manifest;
        this.manifestLoadCompleteTimestamp = loadCompleteTimestamp;
    }

    /**
     * Starts loading the manifest again unless a load is running. After failed loads it waits 1 s
     * per failure (5 s at most) before trying again.
     */
    public synchronized void requestRefresh() {
        if (loadExceptionCount > 0 && SystemClock.elapsedRealtime()
                < loadExceptionTimestamp + Math.min((loadExceptionCount - 1) * 1000L, 5000L)) {
            return;
        }
        if (loader == null) {
            loader = new Loader("manifestLoader");
        }
        if (!loader.isLoading()) {
            currentLoadable = new UriLoadable<>(manifestUri, uriDataSource, parser);
            loader.startLoading(currentLoadable, this);
            if (eventHandler != null && eventListener != null) {
                eventHandler.post(eventListener::onManifestRefreshStarted);
            }
        }
    }

    @Override
    public synchronized void onLoadCompleted(Loader.Loadable loadable) {
        if (loadable != currentLoadable) {
            return;
        }
        onSingleFetchCompleted(currentLoadable.getResult(), SystemClock.elapsedRealtime());
        loadExceptionCount = 0;
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(eventListener::onManifestRefreshed);
        }
    }

    @Override
    public void onLoadCanceled(Loader.Loadable loadable) {
    }

    @Override
    public synchronized void onLoadError(Loader.Loadable loadable, final IOException e) {
        if (loadable != currentLoadable) {
            return;
        }
        loadExceptionCount++;
        loadExceptionTimestamp = SystemClock.elapsedRealtime();
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(() -> eventListener.onManifestError(e));
        }
    }
}
