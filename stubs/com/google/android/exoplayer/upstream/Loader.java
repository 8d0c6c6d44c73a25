// Stand-in for ExoPlayer r1's Loader (not served by any registry we reach): runs one Loadable at a
// time on its own thread and reports the outcome on the Looper of the thread that started it.
package com.google.android.exoplayer.upstream;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.util.Assertions;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Loader {

    public interface Loadable {
        void cancelLoad();

        boolean isLoadCanceled();

        void load() throws IOException, InterruptedException;
    }

    public interface Callback {
        void onLoadCompleted(Loadable loadable);

        void onLoadCanceled(Loadable loadable);

        void onLoadError(Loadable loadable, IOException e);
    }

    private final ExecutorService executor;
    private Loadable current;
    private volatile Thread loadThread;

    public Loader(final String threadName) {
        this.executor = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, threadName);
            thread.setDaemon(true);
            return thread;
        });
    }

    public void startLoading(final Loadable loadable, final Callback callback) {
        Assertions.checkState(current == null);
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        final Handler handler = new Handler(looper);
        current = loadable;
        executor.execute(() -> {
            IOException error = null;
            loadThread = Thread.currentThread();
            try {
                if (!loadable.isLoadCanceled()) {
                    loadable.load();
                }
            } catch (IOException e) {
                error = e;
            } catch (InterruptedException e) {
                // Only cancelLoading interrupts; the callback reports the cancel.
            } catch (RuntimeException e) {
                error = new IOException("Unexpected " + e, e);
            } finally {
                loadThread = null;
                Thread.interrupted();
            }
            final IOException loadError = error;
            handler.post(() -> {
                if (current != loadable) {
                    return;
                }
                current = null;
                if (loadable.isLoadCanceled()) {
                    callback.onLoadCanceled(loadable);
                } else if (loadError != null) {
                    callback.onLoadError(loadable, loadError);
                } else {
                    callback.onLoadCompleted(loadable);
                }
            });
        });
    }

    public boolean isLoading() {
        return current != null;
    }

    /** Cancels the current load; its callback still arrives, as onLoadCanceled. */
    public void cancelLoading() {
        if (current != null) {
            current.cancelLoad();
            Thread thread = loadThread;
            if (thread != null) {
                thread.interrupt();
            }
        }
    }

    /** Cancels any load and stops the thread; no callback arrives after this. */
    public void release() {
        if (current != null) {
            current.cancelLoad();
            current = null;
        }
        executor.shutdownNow();
    }
}
