/*
 * Full-screen native player that reads the url and timeshift extras, builds play options, and
 * drives a VideoPlayer bound to a surface, its container and a PlayerMediaController. The activity
 * is both the controller's action listener and the player's event listener, so player events come
 * back here to update the bitrate label, buffering label, frame aspect ratio and error display.
 * Views are looked up through a map cache, which works only after setContentView has run in
 * onCreate.
 */
package pl.selbevo.chopincompetition2020;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlayer;

import java.util.HashMap;

import app.cdn.player.VideoPlayer;
import app.cdn.player.error.PlayerError;
import app.player.PlayerEventListener;
import app.player.core.PlayOptions;
import app.player.model.VideoFile;
import kotlin.text.StringsKt;
import log.Logger;

public final class VideoPlayerActivity extends AppCompatActivity implements StyledMediaController.ActionListener, PlayerEventListener {

    /**
     * Holds the PlayerMediaController built in onCreate, typed as its base class.
     */
    private StyledMediaController mediaController;

    /**
     * Created in onCreate; the null checks in lifecycle methods guard the calls made on it.
     */
    private VideoPlayer player;

    // Immersive full screen in landscape, normal system UI otherwise.
    private void updateSystemUiVisibility(Configuration configuration) {
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(5894);
        } else {
            Window window = getWindow();
            View decorView = window.getDecorView();
            // setSystemUiVisibility replaces the whole flag set, so this clears the full-screen
            // flags applied in landscape.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    private void showError(PlayerError error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayerActivity.this);
        builder.setMessage("Error: " + error.getCode() + "  /  " + error.getDescription());
        // AlertDialog buttons dismiss the dialog, so pressing OK or dismissing it any other way
        // finishes the activity after every player error.
        builder.setOnDismissListener(dialog -> finish());
        builder.setPositiveButton("OK", null);
        builder.show();
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBitrateChanged(int bitrate) {
        TextView bitrateLabel = (TextView) findViewCached(R.id.bitrate_view);

        bitrateLabel.setVisibility(View.VISIBLE);
        // Integer division truncates: 2500000 shows "2500 kbps", while any rate under 1000 shows
        // "0 kbps".
        bitrateLabel.setText(String.valueOf(bitrate / 1000) + " kbps");
    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthAspectRatio) {
        Logger.tag(LogTag.getTag()).debug("width " + width + " height " + height + " pixelWidthAspectRatio " + pixelWidthAspectRatio);

        AspectRatioFrameLayout frameLayout = (AspectRatioFrameLayout) findViewCached(R.id.video_frame);
        // For 1280x720 with a pixel ratio of 1.0 this gives about 1.78; a zero height falls back
        // to a ratio of 1 to avoid dividing by zero.
        float aspectRatio = height == 0 ? 1 : (width * pixelWidthAspectRatio) / height;
        frameLayout.setAspectRatio(aspectRatio);
    }

    @Override
    public void onMetadata(String url, int type, String metadata) {
        Logger.tag(LogTag.getTag()).debug("onUrl: " + type + " " + url);
    }

    @Override
    public void onCompletion() {
    }

    @Override
    public void onPlayerError(PlayerError error) {
        Logger.tag(LogTag.getTag()).debug("onError: %s", error.getDetails());
        showError(error);
    }

    @Override
    public void onPrepared() {
        Logger.info("DRM keys loaded");
    }

    @Override
    public void onPlaybackStateChanged(int status) {
        TextView buffer = (TextView) findViewCached(R.id.buffer);

        // Only the buffering state shows the label; INVISIBLE rather than GONE keeps its layout
        // space when it is hidden.
        buffer.setVisibility(status == ExoPlayer.STATE_BUFFERING ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onError(Exception exception) {
        // Unlike onPlayerError, this only shows a short toast and leaves the activity open.
        Toast.makeText(this, "DRM keys load ERROR: " + exception.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Lazily creates the cache and keys it by the boxed id; a null result from findViewById is
     * also stored, but get returns null for it, so a missing id is looked up again on every call.
     */
    public View findViewCached(int id) {
        if (viewCache == null) {viewCache = new HashMap();}
        View view = (View)viewCache.get(id);
        if(view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
    @Override
    public void onStopped() {
        if (mediaController != null) {
            mediaController.reset();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs only when a configuration change is delivered to this activity instead of
        // recreating it, and reapplies the system UI for the new orientation.
        updateSystemUiVisibility(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources resources = this.getResources();
        Configuration configuration = resources.getConfiguration();
        // System UI flags follow the starting orientation before the layout is set.
        updateSystemUiVisibility(configuration);
        setContentView(R.layout.activity_player);

        mediaController = new PlayerMediaController(this);
        if (mediaController != null){
            mediaController.setActionListener(this);
        }

        // Every view passed here goes through the cache, which is valid because setContentView has
        // already run.
        player = new VideoPlayer(this, (SurfaceView)findViewCached(R.id.video_surface), (FrameLayout)findViewCached(R.id.surface_container), mediaController);

        if (player != null) {
            player.setListener(this);
        }

        String url = getIntent().getStringExtra("url");
        String timeshift = getIntent().getStringExtra("timeshift");

        VideoFile videoFile = new VideoFile(Uri.parse(url), 0);
        PlayOptions.Builder options = PlayOptions.builder();
        options.setVideoFile(videoFile);
        // toLongOrNull gives a value only for numeric text, so "90" becomes 90 and "abc" becomes
        // null.
        options.setTimeshiftStart(StringsKt.toLongOrNull(timeshift));
        PlayOptions playOptions = options.build();

        // prepare() runs before open(); onResume later calls prepare() again.
        if(player != null)
        {
            player.prepare();
        }

        if (player != null) {
            player.open(playOptions);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (player != null) {
            player.release();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        if (player != null) {
            player.release();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (player != null) {
            player.prepare();
        }

    }

    /**
     * Lifecycle mapping: onStart to register, onResume to prepare, onPause to release, onStop to unregister;
     * onDestroy only calls release.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (player != null) {
            player.register();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (player != null) {
            player.unregister();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mediaController != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            mediaController.toggle();
        }

        // Only the press of a touch toggles the controller; release and moves leave it, and the
        // event is reported as not consumed.
        return false;
    }
    /**
     * Raw map from view id to view, created on first use by findViewCached and kept for the
     * activity's lifetime.
     */
    private HashMap viewCache;
}
