/*
 * Abstract base of the playback engines: it keeps the play options, surface holder, event tracker
 * and one listener of each kind, while each subclass supplies the playback behind the abstract
 * control, track and live-window methods. Setting play options pushes the video file straight into
 * the subclass through onVideoFile, so a subclass that starts loading there, as LegacyPlayer does,
 * sees only the listeners and surface already set. The surface can still arrive later through
 * setSurface, which subclasses extend to attach it to a running player.
 */
package app.cdn.player.engine;

import android.view.SurfaceHolder;
import android.widget.MediaController;

import com.google.android.exoplayer.MediaFormat;

import java.util.List;

import app.player.core.EventTracker;
import app.player.core.PlayOptions;
import app.player.listener.AnalyticsListener;
import app.player.listener.LoadListener;
import app.player.listener.MetricsListener;
import app.player.listener.Observer;
import app.player.listener.PlayerListener;
import app.player.listener.RefreshListener;
import app.player.model.VideoFile;

/**
 * What VideoPlayer drives: holds the play options, the listeners, the surface and the event tracker;
 * the playback itself is the subclass's.
 */
public abstract class BasePlayer {

    /**
     * The protected fields are read directly by subclasses; each stays null until its setter runs.
     */
    protected PlayOptions playOptions;
    protected PlayerListener actionListener;
    protected RefreshListener refreshListener;
    protected SurfaceHolder surfaceHolder;
    protected EventTracker eventTracker;
    private AnalyticsListener analyticsListener;
    private Observer observer;
    private LoadListener loadListener;
    private MetricsListener metricsListener;

    /**
     * Each overload replaces the stored listener of its kind, so only the last one registered is
     * kept and passing null clears it. An object implementing several of these interfaces needs a
     * cast to choose an overload.
     */
    public void addListener(RefreshListener listener) {
        refreshListener = listener;
    }

    public void addListener(AnalyticsListener listener) {
        analyticsListener = listener;
    }

    public void addListener(Observer listener) {
        observer = listener;
    }

    public void addListener(PlayerListener listener) {
        actionListener = listener;
    }

    public void addListener(LoadListener listener) {
        loadListener = listener;
    }

    public void addListener(MetricsListener listener) {
        metricsListener = listener;
    }

    /**
     * Stores the options and hands their video file to onVideoFile.
     */
    public void setPlayOptions(PlayOptions playOptions) {
        // The options are stored before the hook runs, because a subclass's onVideoFile may read
        // playOptions again, as LegacyPlayer.prepare does; null options fail at the getVideoFile
        // call.
        this.playOptions = playOptions;
        onVideoFile(playOptions.getVideoFile());
    }

    protected abstract void onVideoFile(VideoFile videoFile);

    /**
     * init is true when the surface has just been created.
     */
    public void setSurface(SurfaceHolder holder, boolean init) {
        // init is not used here; overriding subclasses must call super so surfaceHolder stays
        // current for a later prepare.
        surfaceHolder = holder;
    }

    /**
     * Only stored; subclasses read eventTracker when they need it.
     */
    public void setEventTracker(EventTracker eventTracker) {
        this.eventTracker = eventTracker;
    }

    /**
     * progress is the fraction of the seekable window, 0 to 1.
     */
    public abstract void seek(float progress);

    public abstract void setSelectedTrack(int index);

    public abstract void selectTrack(int index);

    public abstract int getSelectedTrackIndex();

    public abstract List<String> getTrackNames();

    public abstract long getWindowStart();

    public abstract Integer getBitrate();

    public abstract float getLivePosition();

    public abstract MediaController.MediaPlayerControl getMediaPlayerControl();

    public abstract long getTimeshiftOffset();

    public abstract int getCurrentTrackIndex();

    public abstract List<MediaFormat> getFormats();

    public abstract boolean isLive();

    public abstract boolean isLiveMode();

    public abstract void play();

    public abstract void prepare();

    public abstract void release();

    public abstract void seekToLive();

    public abstract void seekTo(long positionMs);
}
