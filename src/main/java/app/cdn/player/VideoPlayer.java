/*
 * Opens a play request, builds and drives a playback engine on a SurfaceView, and relays engine
 * events to a PlayerEventListener, a stream analytics listener and a MediaController2. open either
 * points the request at local files and calls onLoaded directly, or hands it to VideoLoader, which
 * calls back onLoaded or onError. prepare builds a CdnPlayer (API 16 and up) or a LegacyPlayer,
 * registers the inner SurfaceCallbacks under six listener interfaces, then prepares and plays.
 * SurfaceCallbacks shares mutable state with the outer class: positions saved by release,
 * needsPrepare, the start-track lock fields and the rendered frame count. ConnectionBuddy
 * connectivity events re-run prepare once the network returns.
 */
package app.cdn.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;

import app.player.stream.StreamConfig;
import app.player.stream.StreamListener;
import media.control.MediaController2;
import app.cdn.player.core.DeviceInfo;
import app.player.core.EventTracker;
import app.player.core.PlayOptions;
import app.player.core.VideoLoader;
import app.cdn.player.engine.BasePlayer;
import app.cdn.player.engine.LegacyPlayer;
import app.drm.CdnPlayer;
import app.drm.DashRendererBuilder;
import app.drm.TrackLabels;
import app.player.listener.AnalyticsListener;
import app.player.listener.LoadListener;
import app.player.listener.MetricsListener;
import app.player.listener.Observer;
import app.player.listener.PlayerListener;
import app.player.listener.RefreshListener;
import app.cdn.player.error.ErrorType;
import app.cdn.player.error.PlayerError;
import app.player.error.DataSourceException;
import app.player.error.DecodeException;
import app.player.error.MediaIoException;
import app.player.error.ParserException;
import app.player.error.PlaybackException;
import app.cdn.player.report.ErrorReporter;
import app.player.LayoutIds;
import app.player.PlayerEventListener;
import app.player.TrackSelector;
import app.player.ViewIds;
import log.Logger;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.SeekMap;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescription;
import com.google.android.exoplayer.upstream.HttpDataSource;

import com.google.gson.JsonSyntaxException;
import com.zplesac.connectionbuddy.ConnectionBuddy;
import com.zplesac.connectionbuddy.ConnectionBuddyConfiguration;
import com.zplesac.connectionbuddy.interfaces.ConnectivityChangeListener;
import com.zplesac.connectionbuddy.models.ConnectivityEvent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * VideoLoader.load reports back through the LoadListener methods onLoaded and onError, and
 * ConnectionBuddy delivers events through onConnectionChange only after register(). Most getters
 * return a default such as -1, 0, null, false or an empty list while player is null, because
 * release clears it; getLiveWindowEnd, seekTo and seekToLive need an engine.
 */
@SuppressWarnings({"unused", "ConstantConditions"})
public class VideoPlayer implements VideoLoader.LoadListener, ConnectivityChangeListener {
    /**
     * Датчик.
     */
    private final SurfaceCallbacks callbacks;
    // Receives metadata, bitrate, video size, state, completion and error callbacks. Most call
    // sites check it for null, but onLoaded calls onMetadata directly, so it must be set before a
    // load completes with an engine present.
    private PlayerEventListener listener;
    /**
     * Player.
     */
    private BasePlayer player;
    /**
     * Заказанное воспроизведение видео.
     */
    private PlayOptions playRequest;
    /**
     * Поверхность.
     */
    private SurfaceHolder surface = null;
    /**
     * Позиция в прямом эфире.
     */
    private Float liveSeekPosition;
    /**
     * Требуется перезагрузка.
     */
    private boolean needsPrepare;
    /**
     * Место продолжить.
     */
    private int resumePosition = 0;
    /**
     * Режим воспроизведения.
     */
    private DashRendererBuilder.PlayerMode playMode = DashRendererBuilder.PlayerMode.Online;
    /**
     * Локальный путь.
     */
    private String[] localPaths;
    /**
     * Имя файла.
     */
    private String localName = null;
    /**
     * Аналитика.
     */
    private StreamListener analytics = new StreamListener.StreamListenerAdapter();
    // Used to build the engine, read preferences, resolve error strings, and as the loader
    // context.
    private Context context;
    /**
     * Управление плеером.
     */
    private MediaController2 controls;
    // Passed to each new engine and to ErrorReporter; while it is null, errors are not sent to
    // ErrorReporter.
    private EventTracker eventTracker;
    // Set by onLoaded from the video file type and sent to analytics together with currentUrl.
    private StreamConfig.StreamFormat streamType;
    /**
     * Настройки
     */
    private static Map<String, String> settings;
    // URI string of the most recently loaded video file, used in analytics stream events.
    private String currentUrl;
    boolean playing;
    // Latest rendered frame count from onDroppedFrames; zero lets an IllegalStateException cause
    // be classed as a decoder failure.
    private long renderedFrames;
    // Becomes true once more than 120 frames have been rendered and stays true for this instance.
    private boolean renderedEnough;
    /**
     * Выбор дорожки.
     */
    final TrackSelector trackSelector = new TrackSelector() {
        @Override
        public List<TrackSelector.AudioTrack> getTracks() {
            List<TrackSelector.AudioTrack> tracks = new ArrayList<>();
            if (player == null) {
                return new ArrayList<>();
            }

            // i follows the position in getTrackNames, so an entry is flagged current only when
            // its position equals the engine's selected index.
            int i = 0;
            for (String trackName : player.getTrackNames()) {
                tracks.add(new TrackSelector.AudioTrack(trackName, i == getCurrentTrackIndex()));
                i++;
            }

            return tracks;
        }

        @Override
        public void selectTrack(int index) {
            // Analytics is told playback stopped before the engine switches, so the switch does
            // not run into the previous measurement.
            getAnalytics().onStop();
            VideoPlayer.this.player.selectTrack(index);
        }

        @Override
        public boolean hasTracks() {
            if (player == null) {
                return false;
            }

            return !player.getTrackNames().isEmpty();
        }

        // Not null-checked; getTracks reaches it only after its own player check.
        public int getCurrentTrackIndex() {
            return player.getSelectedTrackIndex();
        }
    };
    // Three states: null means no start lock was requested, false means the lock is armed and
    // waiting for tracks, true means lockTrack has selected the matching entry.
    Boolean trackLocked;
    // Milliseconds handed to postDelayed before the adaptive entry is restored; taken from the
    // request's resume position.
    long unlockDelay;
    // Last position in seconds from updatePositionSeconds; kept unchanged when the computation
    // throws.
    long position;

    // Requires the surface to have a parent and a grandparent, the grandparent being a ViewGroup,
    // and controllerView to be a ViewGroup, otherwise the casts below throw.
    public VideoPlayer(Context context, SurfaceView videoSurface, View controllerView, MediaController2 controllerMedia) {
        new PlayerHook() {
        };
        this.context = context;
        this.controls = controllerMedia;
        // Inflates the rating layout into the controller view before the controller is anchored.
        addRatingView((ViewGroup) controllerView);

        ((View) videoSurface.getParent().getParent()).setBackgroundColor(Color.BLACK);

        // A black overlay sized to the surface's grandparent is hidden after
        // 1000 ms. The grandparent must be a ViewGroup.
        final View overlay = new View(context);
        overlay.setBackgroundColor(Color.BLACK);
        ((ViewGroup) videoSurface.getParent().getParent()).addView(overlay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((View) videoSurface.getParent()).postDelayed(new Runnable() {
            public void run() {
                overlay.setVisibility(View.GONE);
            }
        }, 1000);
        // The controller uses controllerView as its anchor for showing and hiding.
        controllerMedia.setAnchorView(controllerView);

        // Setup the surface callbacks
        callbacks = new SurfaceCallbacks();
        // From here surfaceCreated and surfaceDestroyed keep the surface field in step with the
        // holder.
        videoSurface.getHolder().addCallback(callbacks);
        // setType is deprecated on Android and ignored on API 11 and later; it only affects older
        // releases.
        videoSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Translucent pixel format for the holder.
        videoSurface.getHolder().setFormat(PixelFormat.TRANSLUCENT);

        // Initialises ConnectionBuddy with the application context, which does not hold this
        // Activity context; events still arrive only after register().
        ConnectionBuddy.getInstance().init(new ConnectionBuddyConfiguration.Builder(this.context.getApplicationContext()).build());
    }

    // Every analytics call goes through here; the default adapter is used, since no other value is
    // assigned to analytics in this class.
    private StreamListener getAnalytics() {
        return analytics;
    }

    // Static, so the same map is shared by all instances.
    public static Map<String, String> getSettings() {
        return settings;
    }

    /**
     * Блокировать трек.
     */
    private void lockTrack() {
        // Acts only while trackLocked is false, which onManifestLoaded sets when the request has a
        // resume position; null means no start lock was requested. This runs on every state
        // change, so the early returns below wait for a later call once tracks and a bitrate
        // exist. An entry whose bitrate divided by 1000 equals the current kbps is selected and
        // trackLocked becomes true. Because of integer division, 2500 kbps matches bitrate from 2500000
        // to 2500999.
        if (trackLocked != null) {
            if (!trackLocked) {
                List<MediaFormat> qos = getTracks();
                // An empty list means the engine has not published formats yet; the lock stays
                // armed for a later state change.
                if (qos.size() == 0) {
                    log("StartTrack not ready " + getTrackIndex());
                } else {
                    // -1 means no engine, no bitrate, or in LocalPlay no entry holds the current
                    // bandwidth.
                    if (getTrackIndex() == -1) {
                        return;
                    }

                    Integer bandwidthKbps = getBitrateKbps();
                    if (bandwidthKbps == null) {
                        return;
                    }

                    int bitrate = bandwidthKbps;

                    log("StartTrack ready track:" + getTrackIndex()
                            + " br:" + getBitrateKbps()
                            + " locked:" + trackLocked
                            + " unlockDelay:" + unlockDelay);
                    int adaptiveIndex = -1;
                    // The loop does not stop at a match, so when several entries share the current
                    // kbps each one is selected in turn and the last match stays selected.
                    for (MediaFormat qualityInfo : qos) {
                        TrackLabels.describeTrack(qualityInfo);
                        if (qualityInfo.bitrate / 1000 == bitrate) {
                            log("StartTrack locked at " + bitrate
                                    + ", unlock in "
                                    + unlockDelay);
                            // selectTrack acts only in Online mode, so in LocalPlay trackLocked
                            // still becomes true but nothing is switched.
                            selectTrack(qos.indexOf(qualityInfo));
                            trackLocked = true;
                        }
                        // The last entry with adaptive set is the one restored when the lock delay ends.
                        if (qualityInfo.adaptive) {
                            adaptiveIndex = qos.indexOf(qualityInfo);
                        }
                    }
                    log("StartTrack adaptive track is " + adaptiveIndex);
                    // With no adaptive entry no timer is posted and the fixed selection stays in
                    // place.
                    if (adaptiveIndex != -1) {
                        final int adaptiveIndex_ = adaptiveIndex;
                        // The Handler binds to the calling thread's Looper. After unlockDelay
                        // milliseconds the entry with adaptive set is selected. selectTrack ignores the
                        // call if the player is gone or the mode is not Online.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                log("StartTrack unlocked " + adaptiveIndex_);
                                selectTrack(adaptiveIndex_);
                            }
                        }, unlockDelay);
                    }
                }
            }
        }
    }

    // Switches to LocalPlay and keeps it for the rest of this instance's life, since no other code
    // sets playMode back; the file paths are later read by getMaxBitrate and open.
    protected void setLocalSource(String subTitlePath, String[] videoPaths) {
        this.playMode = DashRendererBuilder.PlayerMode.LocalPlay;
        this.localPaths = videoPaths;
        this.localName = subTitlePath;
    }

    public void setListener(PlayerEventListener markersPlayerListener) {
        listener = markersPlayerListener;
    }

    // Private preferences file that holds the hardware decoder error flag, so the flag survives
    // new instances and app restarts.
    protected static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("redCdnPlayerConf", Context.MODE_PRIVATE);
    }

    // True only with an engine and a request whose timeshift flag is set; playRequest must be
    // non-null whenever player is.
    public boolean isPrepared() {
        return player != null && playRequest.isHasTimeshift();
    }

    // Clearing autoPlay stops onRefresh and the first READY from running the start-window sequence
    // of pause, seek to 0 and start.
    public void pauseWindow() {
        if (playRequest != null) {
            playRequest.setAutoPlay(false);
            log("disable from window start");
        }
    }

    // Stores the request before any branching, so prepare can hand it to the engine even when
    // onLoaded returns early.
    public void open(PlayOptions playOptions) {
        playOptions.toJson();
        playRequest = playOptions;

        // Auto-play requests start live playback at position 0.
        if (playOptions.isAutoPlay()) {
            liveSeekPosition = 0f;
        }
        // A non-empty subtitle track switches the player to LocalPlay with getLanguages() as the
        // file paths.
        if (!TextUtils.isEmpty(this.playRequest.getSubtitleTrack())) {
            setLocalSource(this.playRequest.getSubtitleTrack(), this.playRequest.getLanguages());
        }
        // Entered when the mode is already LocalPlay or the subtitle track is non-null;
        // getLanguages() must hold at least one path, the first becoming the main URI and the
        // second, if present, the secondary URI.
        if (playMode == DashRendererBuilder.PlayerMode.LocalPlay || this.playRequest.getSubtitleTrack() != null) {
            setLocalSource(playOptions.getSubtitleTrack(), playOptions.getLanguages());
            playOptions.getVideoFile().setLocalName(this.playRequest.getSubtitleTrack());
            // Type 0 is reported as DASH by onLoaded.
            playOptions.getVideoFile().setType(0);
            playOptions.getVideoFile().setUri(Uri.fromFile(new File(this.playRequest.getLanguages()[0])));
            if (this.playRequest.getLanguages().length > 1) {
                playOptions.getVideoFile().setSecondaryUri(Uri.fromFile(new File(this.playRequest.getLanguages()[1])));
            }
            // onLoaded returns early while no player exists; prepare later hands the stored
            // playRequest to the new player.
            onLoaded(playOptions);
        } else {
            // Network path: VideoLoader calls onLoaded with the resolved request or onError with
            // the failure.
            VideoLoader.load(context, playOptions, this);
        }
    }

    // Converts the engine's bits per second to kbps by integer division; for example 2500700 gives
    // 2500, and null is returned without an engine or bitrate.
    public Integer getBitrateKbps() {
        if (player == null) {
            return null;
        }
        return player.getBitrate() == null ? null : player.getBitrate().intValue() / 1000;
    }

    // Sends the stream format, URL and start value to analytics; onManifestLoaded passes -1 for
    // dynamic manifests.
    private void reportStartTime(long start) {
        getAnalytics().onStreamEvent(streamType, currentUrl, start);
    }

    // Live edge in milliseconds: window start plus timeshift offset, for example 90000 plus 5000
    // gives 95000. Needs an engine.
    long getLiveWindowEnd() {
        return player.getWindowStart() + player.getTimeshiftOffset();
    }

    // In live mode returns the live window end, otherwise the engine's window start; -1 without an
    // engine.
    public long getCurrentPosition() {
        if (player == null) {
            return -1;
        }
        return isLiveMode() ? getLiveWindowEnd()
                : player.getWindowStart();
    }

    // Live mode gives (window start plus offset) / 1000, so 90000 plus 5000 gives 95 seconds;
    // otherwise the media control position in milliseconds / 1000. Without an engine isLiveMode is
    // false, the media control is null, the NullPointerException is caught and the previous
    // position is returned.
    private long updatePositionSeconds() {
        try {
            position = isLiveMode()
                    ? (player.getWindowStart() + player.getTimeshiftOffset()) / 1000
                    : getMediaPlayer().getCurrentPosition() / 1000;
        } catch (NullPointerException ex) {
            // The stack trace is printed only when StreamConfig reports it is enabled.
            if (StreamConfig.getEnabled()) {
                ex.printStackTrace();
            }
        }
        return position;
    }

    // Milliseconds truncated to whole seconds, so 125999 gives 125; 0 when no media control
    // exists.
    public int getDurationSeconds() {
        try {
            return getMediaPlayer().getDuration() / 1000;
        } catch (NullPointerException ex) {
            return 0;
        }
    }

    // 0 without an engine, otherwise the engine's live position as a float.
    public float getLivePosition() {
        if (player == null) {
            return 0;
        }
        return player.getLivePosition();
    }

    /**
     * Максимальный битрейт.
     */
    public Long getMaxBitrate() {
        if (playMode == DashRendererBuilder.PlayerMode.Online)
            return playRequest != null ? playRequest.getStartPosition() : null;
        else {
            return ((long) com.google.android.exoplayer.CacheFiles.getBitrate(new File(localPaths[0]), localName));
        }
    }

    /**
     * Управление плеером.
     *
     * @return Медиа-контроллер.
     */
    public MediaController2 getControls() {
        return controls;
    }

    public TrackSelector getTrackSelector() {
        return trackSelector;
    }

    // Null without an engine; callers either check for null or rely on the catch in
    // updatePositionSeconds and getDurationSeconds.
    public MediaController.MediaPlayerControl getMediaPlayer() {
        return player != null ? player.getMediaPlayerControl() : null;
    }

    protected SharedPreferences getPrefsInstance() {
        return getPrefs(context);
    }

    // Same as getTrackIndex, but returns 0 instead of -1 when unknown. In LocalPlay getTracks()
    // holds one entry, so the loop gives 0 or the default. For example, 2500 kbps is compared as
    // 2500000 against that entry's bitrate.
    public int getSelectedTrack() {
        int result = 0;
        if (player != null && getBitrateKbps() != null) {
            if (isLocalPlay()) {
                int bandwidth = getBitrateKbps() * 1000;
                for (int i = 0; i < getTracks().size(); i++) {
                    Logger.info("check fixed quality: " + bandwidth + " vs " + getTracks().get(i).bitrate);
                    if (bandwidth <= getTracks().get(i).bitrate) {
                        result = i;
                        break;
                    }
                }
            } else {
                result = player.getCurrentTrackIndex();
            }
        }

        return result;
    }

    // -1 without an engine or bitrate. In LocalPlay it is 0 when the current bandwidth in bits per
    // second is at most the single entry's bitrate, else -1; in Online mode it is the engine's
    // current track index.
    public int getTrackIndex() {
        int result = -1;
        if (player != null && getBitrateKbps() != null) {
            if (isLocalPlay()) {
                int bandwidth = getBitrateKbps() * 1000;
                for (int i = 0; i < getTracks().size(); i++) {
                    Logger.info("check fixed quality: " + bandwidth + " vs " + getTracks().get(i).bitrate);
                    if (bandwidth <= getTracks().get(i).bitrate) {
                        result = i;
                        break;
                    }
                }
            } else {
                result = player.getCurrentTrackIndex();
            }
        }

        return result;
    }

    // In LocalPlay the engine's formats are narrowed to one entry by pickFormat; in Online mode
    // the engine list is returned as is, and an empty list without an engine.
    public List<MediaFormat> getTracks() {
        return player != null ? (playMode == DashRendererBuilder.PlayerMode.LocalPlay ? pickFormat(player.getFormats()) : player.getFormats()) : new ArrayList<MediaFormat>();
    }

    // Set by buildError on a decoder failure and read by prepare before building the engine;
    // defaults to false.
    protected boolean isHardwareErrorDetected() {
        return getPrefsInstance().getBoolean("hardware_decoder_error_detected", false);
    }

    // commit writes the preference synchronously, so the flag is stored before buildError
    // continues.
    protected void saveHardwareDecoderError(boolean value) {
        Logger.info("HDERR: set value to true");
        getPrefsInstance().
                edit().
                putBoolean("hardware_decoder_error_detected", value).
                commit();
    }

    public boolean isLive() {
        return player != null && player.isLive();
    }

    public boolean isLiveMode() {
        return player != null && player.isLiveMode();
    }

    // True once setLocalSource has run for this instance.
    public boolean isLocalPlay() {
        return playMode == DashRendererBuilder.PlayerMode.LocalPlay;
    }

    // Called only in LocalPlay. Drops entries with adaptive set, sorts the rest by bitrate descending, and keeps
    // the first whose bitrate does not exceed getMaxBitrate(). If none fits, the last one, with the
    // smallest bitrate, is kept. Needs at least one entry without adaptive, and the result always has exactly
    // one element.
    private List<MediaFormat> pickFormat(List<MediaFormat> bandwidths) {
        List<MediaFormat> simple = new ArrayList<>();
        for (MediaFormat format : bandwidths) {
            if (!format.adaptive) {
                simple.add(format);
            }
        }
        // Math.signum reduces rhs minus lhs to -1, 0 or 1, so a higher bitrate sorts first;
        // 3000000 against 1000000 gives 1, putting 3000000 ahead.
        Collections.sort(simple, new Comparator<MediaFormat>() {
            @Override
            public int compare(MediaFormat lhs, MediaFormat rhs) {
                return (int) Math.signum(rhs.bitrate - lhs.bitrate);
            }
        });

        // getMaxBitrate is unboxed here, so it must not be null. For example, with entries
        // 3000000, 1500000 and 800000 and a maximum of 2000000, 1500000 is selected.
        long maxBandwidth = getMaxBitrate();
        MediaFormat selected = null;
        for (MediaFormat format : simple) {
            log("format picker  " + format.bitrate + ", max " + maxBandwidth);
            if (format.bitrate <= maxBandwidth) {
                log("format picker  -- selected");
                selected = format;
                break;
            }
        }
        if (selected == null) {
            selected = simple.get(simple.size() - 1);
            log("format picker selected - last");
        }
        log("format picker result " + selected);

        final MediaFormat selected_ = selected;
        // Wraps the chosen format in a one-element ArrayList built as an anonymous subclass.
        return new ArrayList<MediaFormat>() {{
            add(selected_);
        }};
    }

    // Inflates the rating layout and attaches it to controllerView because attachToRoot is true;
    // the returned view is the root it was attached to.
    private void addRatingView(ViewGroup controllerView) {
        // can apply any changes with rating view here
        @SuppressWarnings("unused")
        ImageView ratingView = ((ImageView) LayoutInflater.from(controllerView.getContext()).inflate(LayoutIds.redcdnplayer_rating, controllerView, true).findViewById(ViewIds.rating));
    }

    // Ignored without an engine or outside Online mode, so LocalPlay keeps the single format from
    // pickFormat.
    public void selectTrack(int index) {
        if (player != null) {
            if (playMode == DashRendererBuilder.PlayerMode.Online) {
                player.setSelectedTrack(index);
            }
        }
    }

    @Override
    public void onConnectionChange(ConnectivityEvent event) {
        if (player != null) {
            final boolean connected = ConnectionBuddy.getInstance().hasNetworkConnection();
            log("onConnectionChange() hasNetworkConnection=" + connected);
            if (!connected) {
                needsPrepare = true;
            } else {
                prepare();
            }
        }
    }

    // Connectivity events reach onConnectionChange only between register and unregister.
    public void register() {
        ConnectionBuddy.getInstance().registerForConnectivityEvents(this, this);
    }

    public void unregister() {
        ConnectionBuddy.getInstance().unregisterFromConnectivityEvents(this);
    }

    @Override
    public void onError(Exception ex) {
        callbacks.onError(ex);
    }

    private void log(String text) {
        Logger.info(text);
    }

    // If analytics is not yet active, a stream event is sent first with the duration in seconds as
    // its start value; the prepared event with position and type follows only for a non-null type.
    private void reportError(ErrorType type) {
        if (!getAnalytics().isActive()) {
            getAnalytics().onStreamEvent(streamType, currentUrl, getDurationSeconds());
        }
        if (type != null) {
            getAnalytics().onStreamPrepared(updatePositionSeconds(), type);
        }
    }

    /**
     * Настройка плеера.
     */
    public void prepare() {
        if (playRequest != null) {
            // After a stored decoder failure, non-cached requests get setOffline(false) and hardwareDecodingEnabled
            // false before the player is built. Cached requests keep their setting.
            if (isHardwareErrorDetected() && !playRequest.isCached()) {
                Logger.info("HDERR: override hardware decoder (false)");
                playRequest.setOffline(false);
                MediaCodecTrackRenderer.hardwareDecodingEnabled = false;
            } else {
                Logger.info("HDERR: leave hardware decoding as is (" + PlayOptions.isOffline() + ")");
            }
        }


        // An engine is built once and reused until release sets player back to null.
        if (player == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                // Size limits default to 1000 by 5000 and are replaced by any non-null values from
                // the request.
                int maxWidth = 1000;
                int maxHeight = 5000;
                if (playRequest != null) {
                    if (playRequest.getMaxWidth() != null) {
                        maxWidth = playRequest.getMaxWidth();
                    }
                    if (playRequest.getMaxHeight() != null) {
                        maxHeight = playRequest.getMaxHeight();
                    }
                }

                // API 16 and up get a CdnPlayer, whose state listener forwards errors and video
                // size to the same callbacks.
                player = new CdnPlayer(context, maxWidth, maxHeight);
                player.setEventTracker(this.eventTracker);
                ((CdnPlayer) player).addListener(new CdnPlayer.StateListener() {
                    @Override
                    public void onStateError(Exception e) {
                        if (callbacks != null) {
                            callbacks.onError(e);
                        }
                    }

                    @Override
                    public void onStateChanged(boolean playWhenReady, int playbackState) {
                        // do nothing
                    }

                    @Override
                    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                                   float pixelWidthHeightRatio) {
                        if (callbacks != null) {
                            callbacks.onVideoSizeChanged(width, height, pixelWidthHeightRatio);
                        }
                    }
                });
            } else {
                // Below API 16 a LegacyPlayer is used, with no extra state listener.
                player = new LegacyPlayer();
            }

            // Build the player.
            player.addListener((RefreshListener) callbacks);
            player.addListener((AnalyticsListener) callbacks);
            player.addListener((Observer) callbacks);
            player.addListener((PlayerListener) callbacks);
            player.addListener((MetricsListener) callbacks);
            player.addListener((LoadListener) callbacks);

            // Without a request yet, the engine starts with no options.
            if (playRequest != null) {
                player.setPlayOptions(playRequest);
            }

            // A freshly built engine always needs prepare before play.
            needsPrepare = true;
        }
        // needsPrepare is also set by lost connectivity and by BehindLiveWindowException; it is
        // cleared after one prepare so later calls only resume play.
        if (needsPrepare) {
            player.prepare();
            needsPrepare = false;
        }

        // If the surface already exists it is attached now; otherwise surfaceCreated attaches it
        // later.
        if (surface != null) {
            player.setSurface(surface, false);
        }

        // play is called on every prepare call, including ones that skip re-preparing.
        player.play();
    }

    @Override
    public void onLoaded(PlayOptions result) {
        this.playRequest = result;
        if (result.getVideoFile() == null || player == null) {
            return;
        }

        // Copies the request's session id onto the video file before the engine receives the
        // request.
        result.getVideoFile().setSessionId(result.getVideoSessionId());

        player.setPlayOptions(result);

        // Types other than 0, 1 and 2 leave type at -1 and keep the previous streamType.
        int type = -1;

        switch (result.getVideoFile().getType()) {
            case 0:
                streamType = StreamConfig.StreamFormat.DASH;
                type = 0;
                break;
            case 1:
                streamType = StreamConfig.StreamFormat.SS;
                type = 1;
                break;
            case 2:
                streamType = StreamConfig.StreamFormat.HLS;
                type = 2;
                break;
            default:
                break;
        }

        currentUrl = result.getVideoFile().getUri().toString();
        // Called without a null check, so listener must already be set here.
        listener.onMetadata(result.getVideoFile().getUri().toString(), type, result.getVideoFile().getMetadata());
        // try to report bitrate

        if (getAnalytics().isActive()) {
            getAnalytics().onSegmentRetried(updatePositionSeconds(), getBitrateKbps());
        }
    }

    /**
     * Переключает позицию воспроизведения видео в заданное значение.
     */
    public void seekTo(float position) {
        getAnalytics().onSegmentRetried(updatePositionSeconds(), getBitrateKbps());
        player.seek(position);
    }

    // Re-arms seekAfterReady so the next READY with a play-state change reapplies the saved live
    // or resume position.
    public void markReleased() {
        if (callbacks != null) {
            callbacks.seekAfterReady = true;
        }
    }

    /**
     * Освобождает ресурсы, связанные с воспроизведением.
     */
    public void release() {
        // Positions must be read before player.release(), because the getters fall back to
        // defaults once player is null. In live mode with isLive false, the live position is kept
        // and resumePosition is cleared. Otherwise the millisecond position from the media control
        // is kept and liveSeekPosition is cleared. onRefresh and the first READY resume from
        // these.
        if (player != null) {
            getAnalytics().onStop();
            
            // The controller is paused before positions are read and the engine released.
            if (getControls() != null) {
                getControls().pause();
            }
            
            log("release() isLiveMode()=" + isLiveMode() + " isLive()=" + isLive() + " getLivePosition()=" + getLivePosition());
            if (isLiveMode() && !isLive()) {
                log("release() setting live position");
                liveSeekPosition = getLivePosition();
                resumePosition = 0;
            } else {
                liveSeekPosition = null;
                resumePosition = getMediaPlayer() != null ? getMediaPlayer().getCurrentPosition() : 0;
            }

            log("release() = playerLivePosition=" + liveSeekPosition + " playerPosition=" + resumePosition);

            // The engine is released and cleared before markReleased, so any later prepare builds
            // a new one.
            player.release();
            player = null;
            markReleased();
        }
    }

    // Requires an engine; analytics records the current position before jumping to the live edge.
    public void seekToLive() {
        getAnalytics().onSegmentRetried(updatePositionSeconds(), getBitrateKbps());
        player.seekToLive();
    }

    /**
     * Датчик событий.
     */
    private class SurfaceCallbacks implements SurfaceHolder.Callback, RefreshListener, AnalyticsListener, Observer, PlayerListener, MetricsListener, LoadListener {
        /**
         * True at creation, after release and after the surface is destroyed; consumed by the
         * first READY that sees a play-state change.
         */
        boolean seekAfterReady = true;
        /**
         * Null after buffering or seeking, so the next READY always counts as a play-state change.
         */
        Boolean wasPlaying = null;
        /**
         * Set on the first onTrackChanged and never reset.
         */
        boolean renderStarted;
        /**
         * kbps recorded at the previous onBitrateChanged, or null before the first call.
         */
        Integer lastBitrate;

        /**
         * Codes 1 to 11 come from the exception class, 12 and 13 from ExoPlaybackException, 98 from the SDK's
         * ParserException, 99 from anything else. critical is 1 for 12, 98 and 99, and 0
         * otherwise. The first matching instanceof decides, so branch order matters.
         */
        private PlayerError buildError(Exception e, ErrorType type) {
            Log.e("RedCDNPlayer", "Player error");
            Log.e("RedCDNPlayer", "source", e.getCause());
            Log.e("RedCDNPlayer", "isModeLive " + isLiveMode());
            Log.e("RedCDNPlayer", "isLive " + isLive());
            Log.e("RedCDNPlayer", "currentPosition " + getCurrentPosition());
            Log.e("RedCDNPlayer", "renderedFrames " + renderedFrames);


            // critical stays 0 unless a branch below sets it to 1.
            int critical = 0;
            int errorStringId;
            int code;
            if (e instanceof DataSourceException) {
                errorStringId = ErrorStrings.exception_no_matching_video;
                code = 1;
            } else if (e instanceof IllegalStateException) {
                errorStringId = ErrorStrings.exception_illegal_state_exception;
                code = 2;
            } else if (e instanceof PlaybackException) {
                errorStringId = ErrorStrings.exception_device_rooted;
                code = 3;
            } else if (e instanceof com.google.android.exoplayer.drm.UnsupportedDrmException) {
                errorStringId = ErrorStrings.exception_unsupported_drm;
                code = 4;
            } else if (e instanceof HttpDataSource.InvalidResponseCodeException) {
                errorStringId = ErrorStrings.exception_invalid_response_code;
                code = 5;
            } else if (e instanceof HttpDataSource.InvalidContentTypeException) {
                errorStringId = ErrorStrings.exception_invalid_content_type;
                code = 6;
            } else if (e instanceof HttpDataSource.HttpDataSourceException) {
                errorStringId = ErrorStrings.exception_http_data_source;
                code = 8;
            } else if (e instanceof MalformedURLException) {
                code = 9;
                errorStringId = ErrorStrings.exception_malformed_url;
            } else if (e instanceof SocketTimeoutException) {
                code = 10;
                errorStringId = ErrorStrings.exception_socket_timeout;
            } else if (e instanceof com.google.android.exoplayer.ParserException) {
                code = 11;
                errorStringId = ErrorStrings.exception_parser;
            } else if (e instanceof ExoPlaybackException
                    && (e.getCause() instanceof MediaCodecTrackRenderer.DecoderInitializationException
                    || (e.getCause() instanceof IllegalStateException
                    && renderedFrames == 0))) {
                errorStringId = ErrorStrings.exception_encoder_problem;
                Logger.info("HDERR: decoder error, disable hardware decoder");
                // Stores the hardware decoder flag, so the next prepare for a non-cached request
                // turns hardware decoding off.
                saveHardwareDecoderError(true);
                code = 13;
            } else if (e instanceof ExoPlaybackException) {
                errorStringId = ErrorStrings.exception_exo_playback;
                code = 12;
                critical = 1;
            } else if (e instanceof ParserException) {
                errorStringId = ErrorStrings.exception_general;
                code = 98;
                critical = 1;
            } else {
                errorStringId = ErrorStrings.exception_general;
                code = 99;
                critical = 1;
            }

            if (type != null) {
                log("ATDS ERROR: " + type);
            }

            // The message comes from the resolved string resource; device details are taken from
            // the context.
            return new PlayerError(code, context.getString(errorStringId), critical, e, DeviceInfo.fromContext(context), 0, type);
        }

        @Override
        public void onRefresh() {
            if (player != null) {
                // Player is ready
                log("onPlayerPrepared()");

                if (isLiveMode()) {
                    if (playRequest.isAutoPlay()) {
                        log("isWithStartWindow protocol starts");
                        if (getMediaPlayer() != null) {
                            if (getMediaPlayer().canPause()) {
                                getMediaPlayer().pause();
                            }
                        }
                        player.seek(0f);
                        if (getMediaPlayer() != null) {
                            getMediaPlayer().start();
                        }
                    } else if (liveSeekPosition != null) {
                        log("player prepared, live seek to: " + liveSeekPosition);
                        player.seek(liveSeekPosition);
                    }
                } else {
                    if (resumePosition != 0) {
                        log("player prepared, seek to: " + resumePosition);
                        player.seekTo(resumePosition);
                    }
                }
                if (controls != null) {
                    controls.setMediaPlayer(VideoPlayer.this);
                    controls.setEnabled(true);
                }
            }
        }

        @Override
        public void onBitrateChanged(int newBitrate) {
            log("OnBitrateChanged last=" + lastBitrate + ", get=" + getBitrateKbps());
            if (lastBitrate != null) {
                if (getBitrateKbps() != null) {
                    if (getBitrateKbps().intValue() != lastBitrate.intValue()) {
                        getAnalytics().onSegmentFailed(updatePositionSeconds(), getBitrateKbps());
                    }
                }
            }
            lastBitrate = getBitrateKbps();
            if (listener != null) {
                listener.onBitrateChanged(newBitrate);
            }
        }

        @Override
        public void onBandwidthSample(int elapsedMs, int bytesTransferred) {

        }

        @Override
        public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
            if (listener != null) {
                listener.onVideoSizeChanged(width, height, pixelWidthHeightRatio);
            }
        }

        @Override
        public void onBufferStalled(int trackType, long millis) {

        }

        @Override
        public void onLoadCompleted(int trackType, long millis, int loadBytes, int nextLoadBytes, Format dataSpec, long startTime, long loadElapsedMillis) {

        }

        @Override
        public void onLoadCompletedDetailed(int trackType, long millis, int loadBytes, int nextLoadBytes, Format dataSpec, long startTime, long loadElapsedMillis, long mediaLoadDurationMillis, long dataLoadDurationMillis) {

        }

        @Override
        public void onDecodedFrames(int elapsedMs, long bytes, long bitrate) {
        }

        @Override
        public void onTrackChanged(int streamType, SeekMap trackFormat) {
            // listener.onStopped fires once per instance, because renderStarted is never reset.
            if (!renderStarted) {
                if (listener != null) {
                    listener.onStopped();
                }
                renderStarted = true;
            }
        }

        @Override
        public void onDroppedFrames(long frames, int droppedFrames) {
            log("frames count: rendered=" + frames + ", dropped=" + droppedFrames);
            // renderedFrames of zero turns an IllegalStateException under ExoPlaybackException into a decoder
            // failure.
            if (frames > 120) {
                renderedEnough = true;
            }
            renderedFrames = frames;
        }

        @Override
        public void onLoadStarted(Format dataSpec, int flags, long position) {

        }

        /**
         * The start time is reported once, before analytics is active: -1 when dynamic is set, otherwise
         * duration divided by 1000. The first track whose id matches the region, ignoring case, is
         * selected.
         */
        @Override
        public void onManifestLoaded(MediaPresentationDescription manifest) {
            if (!getAnalytics().isActive()) {
                reportStartTime(manifest.dynamic ? -1 : manifest.duration / 1000);
            }


            if (playRequest != null) {
                if (playRequest.getRegion() != null) {
                    // i tracks the position in getTracks so the matching track can be selected by
                    // index.
                    int i = 0;
                    for (TrackSelector.AudioTrack track : getTrackSelector().getTracks()) {
                        if (track.getId().toLowerCase().equalsIgnoreCase(playRequest.getRegion())) {
                            getTrackSelector().selectTrack(i);
                            break;
                        }
                        i++;
                    }
                }
            }

            if (playRequest != null) {
                // A non-null resume position arms lockTrack by setting trackLocked to false and is
                // used as the unlock delay in milliseconds.
                if (playRequest.getResumePosition() != null) {
                    trackLocked = false;
                    unlockDelay = playRequest.getResumePosition();
                    log("StartTrack lock present " + unlockDelay);
                }
            }
        }

        /**
         * Maps the exception to an ErrorType for analytics; buildError then applies its own code
         * table. The first matching instanceof wins. An ExoPlaybackException whose cause is DecoderInitializationException, or an
         * IllegalStateException cause before any frame was rendered, becomes EXO_PLAYBACK before
         * the general ExoPlaybackException branch is tried. Anything unmatched, including an ExoPlaybackException with an
         * unrecognised cause, ends as UNKNOWN.
         */
        @Override
        public void onError(Exception e) {
            log("------------------------------- ERROR -------------------------------");
            e.printStackTrace();
            log("error type: " + e.getClass());

            ErrorType type = null;
            // DataSourceException is split by cause: none, unknown host, JSON syntax error, or
            // anything else.
            if (e instanceof DataSourceException) {
                e.printStackTrace();
                if (e.getCause() == null) {
                    log("NoMatchingVideoException cause " + e.getCause());
                    type = ErrorType.NO_CAUSE_NO_VIDEO;
                } else {
                    if (e.getCause() instanceof UnknownHostException) {
                        type = ErrorType.UNKNOWN_HOST;
                    } else {
                        if (e.getCause() instanceof JsonSyntaxException) {
                            type = ErrorType.PROTOCOL_ERROR;
                        } else {
                            type = ErrorType.NO_VIDEO_OTHER;
                        }
                    }
                }
            } else if (e instanceof DecodeException) {

                // DecodeException is split into HTTP response errors, parser errors and other
                // decode failures.
                if (e.getCause() instanceof HttpDataSource.InvalidResponseCodeException) {
                    type = ErrorType.HTTP_RESPONSE_ERROR;
                    HttpDataSource.InvalidResponseCodeException exception = (HttpDataSource.InvalidResponseCodeException) e.getCause();
                } else {
                    if (e.getCause() instanceof com.google.android.exoplayer.ParserException) {
                        type = ErrorType.PARSER;
                    } else {
                        type = ErrorType.DECODE;
                    }
                }
            } else if (e instanceof PlaybackException) {
                type = ErrorType.ROOTED_DEVICE;
            } else if (e instanceof com.google.android.exoplayer.drm.UnsupportedDrmException) {
                type = ErrorType.UNSUPPORTED_DRM;
            } else if (e instanceof ExoPlaybackException && (e.getCause() instanceof MediaCodecTrackRenderer.DecoderInitializationException || (e.getCause() instanceof IllegalStateException && renderedFrames == 0))) {
                type = ErrorType.EXO_PLAYBACK;
            } else if (e instanceof ExoPlaybackException) {
                // A MediaIoException cause is FILE_NOT_FOUND when its own cause is
                // FileNotFoundException, otherwise MEDIA_IO.
                if (e.getCause() instanceof MediaIoException) {
                    if (e.getCause().getCause() instanceof FileNotFoundException) {
                        type = ErrorType.FILE_NOT_FOUND;
                    } else {
                        type = ErrorType.MEDIA_IO;
                    }
                } else if (e.getCause() instanceof MediaCodec.CryptoException) {
                    type = ErrorType.CRYPTO;
                } else if ("Media requires a DrmSessionManager".equals(e.getMessage())) {
                    type = ErrorType.DRM_SESSION_MANAGER;
                }
            } else if (e instanceof HttpDataSource.InvalidResponseCodeException) {
                type = ErrorType.INVALID_RESPONSE_CODE;
            } else if (e instanceof IllegalStateException) {
                type = ErrorType.ILLEGAL_STATE;
            } else if (e instanceof HttpDataSource.InvalidContentTypeException) {
                type = ErrorType.INVALID_CONTENT_TYPE;
            }

            // Every unmatched exception is reported as UNKNOWN, so type is never null below.
            if (type == null) {
                type = ErrorType.UNKNOWN;
            }

            // Order: analytics first, then buildError, which may store the decoder flag, then the
            // listener, then ErrorReporter.
            reportError(type);

            final PlayerError error = buildError(e, type);

            if (listener != null) {
                listener.onPlayerError(error);
            }

            if (eventTracker != null) {
                new ErrorReporter(eventTracker).report(error);
            }

            // Falling behind the live window forces a re-prepare; prepare builds a new engine if
            // player is null and always calls play.
            if (e instanceof com.google.android.exoplayer.BehindLiveWindowException) {
                needsPrepare = true;
                prepare();
            }
        }

        @Override
        public void onDownloadCompleted(String m3u8Url, long time, long bitrateLoadTime) {

        }

        /**
         * Besides the ExoPlayer states, playbackState 1000 is seeking. Other values are only logged.
         */
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            log("onStateChanged() called with: " + "playWhenReady = [" + playWhenReady + "], playbackState = [" + playbackState + "]");
            // lockTrack runs on every state change, so an armed start lock waits until tracks and
            // a bitrate exist.
            lockTrack();
            if (listener != null) {
                listener.onPlaybackStateChanged(playbackState);
                // On STATE_ENDED the listener gets completion as well as the state, and the
                // controller is hidden.
                if (playbackState == ExoPlayer.STATE_ENDED) {
                    listener.onCompletion();
                    if (controls != null) {
                        controls.hide();
                    }
                }
            }
            if (controls != null) {
                // The controller gets every state change, even when no listener is set.
                controls.onStateChanged(playWhenReady, playbackState);
            }


            if (getMediaPlayer() != null) {
                log("state changed: " + playbackState
                        + ", position=" + getMediaPlayer().getCurrentPosition()
                        + ", isPlaying=" + getMediaPlayer().isPlaying());
            }

            switch (playbackState) {
                case ExoPlayer.STATE_IDLE: {
                    log("state idle, bitrate " + getBitrateKbps());
                    break;
                }
                case ExoPlayer.STATE_BUFFERING: {
                    // Clearing wasPlaying makes the READY after buffering report play or pause
                    // again.
                    wasPlaying = null;
                    log("state buffering, bitrate " + getBitrateKbps());
                    log("EVENT buffering");
                    getAnalytics().onSegmentStarted(updatePositionSeconds(), getBitrateKbps());
                    break;
                }
                case ExoPlayer.STATE_READY: {
                    log("state ready, bitrate " + getBitrateKbps());

                    if (getMediaPlayer() != null) {
                        // Acts only when READY brings a different playing state than last time, or
                        // when wasPlaying was cleared.
                        if (wasPlaying == null
                                || getMediaPlayer().isPlaying() != wasPlaying) {

                            if (getMediaPlayer().isPlaying()) {
                                log("EVENT play");
                                playing = false;
                                getAnalytics().onSegmentSkipped(updatePositionSeconds(), getBitrateKbps());
                            } else {
                                log("EVENT pause");
                                getAnalytics().onSegmentCompleted(updatePositionSeconds(), getBitrateKbps());
                            }

                            log("STATE READY, seekAfterReady=" + seekAfterReady);
                            log("STATE READY, isLiveMode()=" + isLiveMode());
                            log("STATE READY, playerLivePosition=" + liveSeekPosition);
                            log("STATE READY, playerPosition=" + resumePosition);

                            // Saved positions are applied once per arming of seekAfterReady; it is
                            // cleared before seeking so later READY events skip this.
                            if (seekAfterReady && player != null) {
                                seekAfterReady = false;
                                if (isLiveMode()) {
                                    if (playRequest.isAutoPlay()) {
                                        if (getMediaPlayer() != null) {
                                            if (getMediaPlayer().canPause()) {
                                                getMediaPlayer().pause();
                                            }
                                        }

                                        // The Handler uses the calling thread's Looper; after 1000
                                        // ms it seeks to 0 and starts, unless release has cleared
                                        // player in the meantime.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (player == null) {
                                                    return;
                                                }
                                                player.seek(0f);
                                                if (getMediaPlayer() != null) {
                                                    getMediaPlayer().start();
                                                }
                                            }
                                        }, 1000);
                                    } else if (liveSeekPosition != null) {
                                        log("player prepared, live seek to: " + liveSeekPosition);
                                        player.seek(liveSeekPosition);
                                    }
                                } else {
                                    if (resumePosition != 0) {
                                        log("player prepared, seek to: " + resumePosition);
                                        player.seekTo(resumePosition);
                                    }
                                }
                            }
                            // The controller is shown on each play or pause change seen in READY.
                            if (controls != null) {
                                controls.show();
                            }

                            if (getMediaPlayer() != null) {
                                // Records the playing state so the next READY can tell whether it
                                // changed.
                                wasPlaying = getMediaPlayer().isPlaying();
                            }
                        }
                    }
                    break;
                }


                case ExoPlayer.STATE_ENDED: {
                    log("state ended, bitrate " + getBitrateKbps());
                    log("EVENT ended");
                    getAnalytics().onSegmentLoaded(updatePositionSeconds(), getBitrateKbps());
                    break;
                }
                // 1000 is the seeking state; wasPlaying is cleared so the READY after the seek
                // counts as a change.
                case 1000: {
                    log("EVENT seeking");
                    wasPlaying = null;
                    getAnalytics().onSegmentRetried(updatePositionSeconds(), getBitrateKbps());

                    break;
                }
                default: {
                    log("state unknown = " + playbackState + ", bitrate " + getBitrateKbps());
                    break;
                }
            }
        }

        @Override
        public void onRenderedFirstFrame() {
            if (listener != null) {
                listener.onPrepared();
            }
        }

        @Override
        public void onBufferStateChanged(int trackType) {
        }

        @Override
        public void onLoadCancelled(Format dataSpec, int dataType, long loadDurationMs) {

        }

        @Override
        public void onLoadError(IOException e) {

        }

        @Override
        public void onPlaybackError(Exception e) {
            if (listener != null) {
                listener.onError(e);
            }
        }

        // Surface callback

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surface = holder;
            if (player != null) {
                player.setSurface(surface, true);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            surface = null;
            seekAfterReady = true;
            log("surface destroyed");
        }
    }
}
