// Stand-in for ExoPlayer r1's ExoPlayerImpl (not served by any registry we reach). Everything runs
// on the Looper of the thread that made the player: while prepared, doSomeWork runs every 10 ms
// (every second when paused) and renders the selected renderers at the position of an
// ElapsedRealtimeClock. Listeners hear of state changes and errors through the same Looper.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;

/**
 * Drives the TrackRenderers from one Runnable, doSomeWork, posted again every 10 ms while
 * buffering or playing and every second otherwise. Listener calls go through the same Handler. In
 * this stub that rendering work runs on the Looper of the thread that built the player, unlike
 * ExoPlayer r1, which renders on a playback thread of its own and only reports events on the
 * caller's Looper.
 */
final class ExoPlayerImpl implements ExoPlayer {

    private interface Operation {
        void run() throws ExoPlaybackException;
    }

    private static final long WORK_INTERVAL_MS = 10;
    private static final long IDLE_INTERVAL_MS = 1000;
    /** TrackRenderer times: unknown, and the end of the track. */
    private static final long UNKNOWN_TIME_US = -1;
    private static final long END_OF_TRACK_US = -3;

    private final Handler handler;
    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();
    private final int[] selectedTracks;
    private final long minBufferUs;
    private final long minRebufferUs;
    private final ElapsedRealtimeClock clock = new ElapsedRealtimeClock();
    private final Runnable work = this::doSomeWork;
    private TrackRenderer[] renderers;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private boolean rebuffering;
    private long positionUs;
    private long durationUs = UNKNOWN_TIME_US;
    private long bufferedPositionUs = UNKNOWN_TIME_US;

    ExoPlayerImpl(int rendererCount, int minBufferMs, int minRebufferMs) {
        handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        selectedTracks = new int[rendererCount];
        minBufferUs = minBufferMs * 1000L;
        minRebufferUs = minRebufferMs * 1000L;
    }

    @Override
    public Looper getPlaybackLooper() {
        // This is the same Looper that listeners are called on, unlike ExoPlayer r1, whose
        // playback Looper belongs to its internal playback thread.
        return handler.getLooper();
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    /** Renderers of an earlier prepare are released first; the position is kept. */
    @Override
    public void prepare(TrackRenderer... renderers) {
        releaseRenderers();
        this.renderers = renderers;
        durationUs = UNKNOWN_TIME_US;
        bufferedPositionUs = UNKNOWN_TIME_US;
        rebuffering = false;
        setState(STATE_PREPARING);
        handler.post(work);
    }

    @Override
    public int getTrackCount(int rendererIndex) {
        return renderers != null && renderers[rendererIndex].getState() > 0
                ? renderers[rendererIndex].getTrackCount() : 0;
    }

    @Override
    public MediaFormat getTrackFormat(int rendererIndex, int trackIndex) {
        return renderers[rendererIndex].getTrack(trackIndex);
    }

    @Override
    public int getSelectedTrack(int rendererIndex) {
        return selectedTracks[rendererIndex];
    }

    /** Before the renderers are prepared the choice is only stored; they start with it. */
    @Override
    public void setSelectedTrack(final int rendererIndex, final int trackIndex) {
        if (selectedTracks[rendererIndex] == trackIndex) {
            return;
        }
        selectedTracks[rendererIndex] = trackIndex;
        if (!isRunning() || state == STATE_PREPARING) {
            return;
        }
        perform(() -> {
            TrackRenderer renderer = renderers[rendererIndex];
            if (renderer.getState() == 3) {
                renderer.stop();
            }
            if (renderer.getState() == 2) {
                renderer.deselect();
            }
            selectTrack(renderer, trackIndex);
            if (renderer.getState() == 2 && state == STATE_READY && playWhenReady) {
                renderer.start();
            }
            handler.post(work);
        });
    }

    @Override
    public void setPlayWhenReady(final boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        rebuffering = false;
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
        if (isRunning()) {
            perform(() -> {
                if (!playWhenReady) {
                    stopRenderers();
                } else if (state == STATE_READY) {
                    startRenderers();
                }
                handler.removeCallbacks(work);
                handler.post(work);
            });
        }
        handler.post(() -> {
            for (Listener listener : listeners) {
                listener.onPlayWhenReadyCommitted();
            }
        });
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** Renders again from positionMs; a prepared player reports buffering until it is ready there. */
    @Override
    public void seekTo(long positionMs) {
        positionUs = positionMs * 1000;
        if (!isRunning() || state == STATE_PREPARING) {
            clock.setPosition(positionUs);
            return;
        }
        perform(() -> {
            stopRenderers();
            clock.setPosition(positionUs);
            rebuffering = false;
            for (TrackRenderer renderer : renderers) {
                if (renderer.getState() >= 2) {
                    renderer.seekTo(positionUs);
                }
            }
            setState(STATE_BUFFERING);
            handler.removeCallbacks(work);
            handler.post(work);
        });
    }

    @Override
    public void stop() {
        releaseRenderers();
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        releaseRenderers();
        state = STATE_IDLE;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void sendMessage(final ExoPlayerComponent target, final int messageType, final Object message) {
        handler.post(() -> perform(() -> target.handleMessage(messageType, message)));
    }

    /** On the player's thread the message is handled at once, elsewhere the caller waits for it. */
    @Override
    public void blockingSendMessage(final ExoPlayerComponent target, final int messageType, final Object message) {
        if (Looper.myLooper() == handler.getLooper()) {
            perform(() -> target.handleMessage(messageType, message));
            return;
        }
        final CountDownLatch handled = new CountDownLatch(1);
        handler.post(() -> {
            perform(() -> target.handleMessage(messageType, message));
            handled.countDown();
        });
        try {
            handled.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public long getDuration() {
        return durationUs == UNKNOWN_TIME_US ? UNKNOWN_TIME : durationUs / 1000;
    }

    @Override
    public long getCurrentPosition() {
        return clock.getPositionUs() / 1000;
    }

    @Override
    public int getBufferedPercentage() {
        long bufferedUs = bufferedPositionUs == END_OF_TRACK_US ? durationUs : bufferedPositionUs;
        if (bufferedUs == UNKNOWN_TIME_US || durationUs == UNKNOWN_TIME_US) {
            return 0;
        }
        return durationUs == 0 ? 100 : (int) Math.min(100, bufferedUs * 100 / durationUs);
    }

    private boolean isRunning() {
        return renderers != null && state != STATE_IDLE;
    }

    private void doSomeWork() {
        handler.removeCallbacks(work);
        if (!isRunning() || state == STATE_ENDED) {
            return;
        }
        perform(() -> {
            positionUs = clock.getPositionUs();
            if (state == STATE_PREPARING && !prepareRenderers()) {
                handler.postDelayed(work, WORK_INTERVAL_MS);
                return;
            }
            long elapsedRealtimeUs = SystemClock.elapsedRealtime() * 1000;
            boolean allEnded = true;
            boolean allReadyOrEnded = true;
            long bufferedUs = END_OF_TRACK_US;
            long latestUs = 0;
            for (TrackRenderer renderer : renderers) {
                if (renderer.getState() < 2) {
                    continue;
                }
                renderer.render(positionUs, elapsedRealtimeUs);
                boolean ended = renderer.isEnded();
                boolean readyOrEnded = ended || renderer.isReady();
                allEnded &= ended;
                allReadyOrEnded &= readyOrEnded;
                if (!readyOrEnded) {
                    renderer.ensureStreamsReady();
                }
                long rendererBufferedUs = renderer.getBufferedPositionUs();
                if (bufferedUs != UNKNOWN_TIME_US && rendererBufferedUs != END_OF_TRACK_US) {
                    bufferedUs = bufferedUs == END_OF_TRACK_US || rendererBufferedUs == UNKNOWN_TIME_US
                            ? rendererBufferedUs : Math.min(bufferedUs, rendererBufferedUs);
                }
                long rendererLatestUs = renderer.getLatestTimeUs();
                latestUs = latestUs == UNKNOWN_TIME_US || rendererLatestUs == UNKNOWN_TIME_US
                        ? UNKNOWN_TIME_US : Math.max(latestUs, rendererLatestUs);
            }
            durationUs = latestUs > 0 ? latestUs : UNKNOWN_TIME_US;
            bufferedPositionUs = bufferedUs;
            if (allEnded && (durationUs == UNKNOWN_TIME_US || durationUs <= positionUs)) {
                stopRenderers();
                setState(STATE_ENDED);
                return;
            } else if (state == STATE_BUFFERING && allReadyOrEnded && haveSufficientBuffer()) {
                setState(STATE_READY);
                if (playWhenReady) {
                    startRenderers();
                }
            } else if (state == STATE_READY && !allReadyOrEnded) {
                rebuffering = playWhenReady;
                setState(STATE_BUFFERING);
                stopRenderers();
            }
            handler.postDelayed(work, (playWhenReady && state == STATE_READY) || state == STATE_BUFFERING
                    ? WORK_INTERVAL_MS : IDLE_INTERVAL_MS);
        });
    }

    /** Prepares the renderers not yet prepared; once all are, selects their tracks and buffers. */
    private boolean prepareRenderers() throws ExoPlaybackException {
        boolean allPrepared = true;
        for (TrackRenderer renderer : renderers) {
            if (renderer.getState() == 0 && renderer.prepare(positionUs) == 0) {
                renderer.ensureStreamsReady();
                allPrepared = false;
            }
        }
        if (!allPrepared) {
            return false;
        }
        for (int i = 0; i < renderers.length; i++) {
            selectTrack(renderers[i], selectedTracks[i]);
        }
        setState(STATE_BUFFERING);
        return true;
    }

    private void selectTrack(TrackRenderer renderer, int trackIndex) {
        if (trackIndex >= 0 && trackIndex < renderer.getTrackCount()) {
            renderer.select(trackIndex, positionUs, false);
        }
    }

    /** Buffered up to the end, or far enough ahead: minBufferMs, or minRebufferMs after a rebuffer. */
    private boolean haveSufficientBuffer() {
        long minBufferDurationUs = rebuffering ? minRebufferUs : minBufferUs;
        return bufferedPositionUs == UNKNOWN_TIME_US || bufferedPositionUs == END_OF_TRACK_US
                || bufferedPositionUs >= positionUs + minBufferDurationUs
                || (durationUs != UNKNOWN_TIME_US && bufferedPositionUs >= durationUs);
    }

    private void startRenderers() {
        for (TrackRenderer renderer : renderers) {
            if (renderer.getState() == 2) {
                renderer.start();
            }
        }
        clock.start();
    }

    private void stopRenderers() {
        clock.stop();
        for (TrackRenderer renderer : renderers) {
            if (renderer.getState() == 3) {
                renderer.stop();
            }
        }
    }

    /** Stops, deselects and releases every renderer, whatever state it is in. */
    private void releaseRenderers() {
        handler.removeCallbacks(work);
        clock.stop();
        if (renderers == null) {
            return;
        }
        for (TrackRenderer renderer : renderers) {
            if (renderer.getState() == 3) {
                renderer.stop();
            }
            if (renderer.getState() == 2) {
                renderer.deselect();
            }
            if (renderer.getState() != -1) {
                renderer.release();
            }
        }
        renderers = null;
    }

    private void perform(Operation operation) {
        try {
            operation.run();
        } catch (ExoPlaybackException e) {
            handleError(e);
        } catch (RuntimeException e) {
            handleError(new ExoPlaybackException(e));
        }
    }

    /** The renderers are released and the player goes idle; listeners hear the error first. */
    private void handleError(final ExoPlaybackException e) {
        try {
            releaseRenderers();
        } catch (RuntimeException releaseError) {
            renderers = null;
        }
        handler.post(() -> {
            for (Listener listener : listeners) {
                listener.onPlayerError(e);
            }
        });
        setState(STATE_IDLE);
    }

    private void setState(final int state) {
        if (this.state == state) {
            return;
        }
        this.state = state;
        handler.post(() -> {
            for (Listener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        });
    }
}
