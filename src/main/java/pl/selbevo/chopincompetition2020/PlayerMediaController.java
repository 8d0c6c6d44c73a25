/*
 * Extends a styled media controller with this app's layout, icons and colors, and adds ten-second
 * skip buttons, a replay button for on-demand video, a replay-live button and a close button for
 * the quality panel. The click listeners read the inherited mediaPlayerControl and do nothing
 * while it is null. After a seek they refresh progress and call showFor(3000). The view fields
 * stay null until bindViews runs, and hide, show, updateLiveControls and setControlsToCenter all
 * use them. For live streams the time, separator and skip buttons are hidden; for on-demand video,
 * hiding and showing the controller swap the pause and forward buttons with the replay button.
 */
package pl.selbevo.chopincompetition2020;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

public class PlayerMediaController extends StyledMediaController {
    private View.OnClickListener backwardListener = new View.OnClickListener() {

        @Override
        public void onClick(View content) {
            MediaController.MediaPlayerControl control = mediaPlayerControl;
            if (control == null) {
                return;
            }

            // The step is 10000 ms; at position 25000 ms the target is 15000, which is narrowed to
            // int before seeking.
            long step = TimeUnit.SECONDS.toMillis(10L);
            long target = (long) control.getCurrentPosition() - step;
            int position = (int)target;
            mediaPlayerControl.seekTo(position);

            updateProgress();
            showFor(3000);
        }
    };

    private View.OnClickListener forwardListener = new View.OnClickListener() {

        @Override
        public void onClick(View content) {
            MediaController.MediaPlayerControl control = mediaPlayerControl;
            if (control == null) {
                return;
            }

            long step = TimeUnit.SECONDS.toMillis(10L);
            // Same step the other way: at 25000 ms the target is 35000.
            long target = (long) control.getCurrentPosition() + step;
            int position = (int)target;
            mediaPlayerControl.seekTo(position);
            updateProgress();
            showFor(3000);
        }
    };

    private View.OnClickListener replayListener = new View.OnClickListener() {

        @Override
        public void onClick(View content) {
            MediaController.MediaPlayerControl control = mediaPlayerControl;
            if (control == null) {
                return;
            }

            // Unlike the skip buttons, replay raises the inherited replay flag and then seeks to
            // position 0.
            mIsReplaying = true;
            control.seekTo(0);
            updateProgress();
            showFor(3000);
        }
    };

    private View.OnClickListener replayTimeshiftListener = new View.OnClickListener() {

        @Override
        public void onClick(View content) {

            // A player control is required even though the callback does not use it, so
            // replay-live does nothing before a player is attached; a null callback also makes the
            // click a no-op.
            if (mediaPlayerControl == null) {
                return;
            }
            ReplayLiveCallback callback = replayLiveCallback;
            if (callback != null) {
                callback.onReplayLive();
            }

        }
    };

    private View.OnClickListener closeQualityListener = new View.OnClickListener() {

        @Override
        public void onClick(View it) {
            // Only hides the quality panel; the selected quality is left as it is.
            qualityFrame.setVisibility(View.GONE);
        }
    };

    private TextView timeSeparator;

    private ImageView replayTimeshiftButton;

    private ImageView beginButton;

    private ImageView backwardButton;

    private ImageView forwardButton;

    private View vodFrame;

    private ImageView  replayVodButton;

    private ImageView  closeQualityButton;

    public PlayerMediaController(Context context) {
        // The resource fields below are assigned after the superclass constructor returns, so any
        // use of them inside that constructor still sees their earlier values.
        super(context, R.layout.my_media_controller);
        PlayerMediaController.this.playIcon = R.drawable.playtv_btn_play;
        PlayerMediaController.this.pauseIcon = R.drawable.playtv_btn_pause;
        PlayerMediaController.this.liveOffIcon = R.drawable.play_tv_live_off;
        PlayerMediaController.this.liveOnIcon = R.drawable.play_tv_live_on;
        PlayerMediaController.this.qualityItemLayout = R.layout.my_item_video_quality;
        PlayerMediaController.this.qualityTextSelectedColor = R.color.smp_white;
    }

    @Override
    protected void bindViews(View controllerView) {
        super.bindViews(controllerView);

        timeSeparator = findView(controllerView, R.id.time_separator);
        replayTimeshiftButton = findView(controllerView, R.id.replay_timeshift);
        beginButton = findView(controllerView, R.id.begin);
        backwardButton = findView(controllerView, R.id.backward);
        forwardButton = findView(controllerView, R.id.forward);
        vodFrame = findView(controllerView, R.id.vod_frame);
        replayVodButton = findView(controllerView, R.id.replay_vod);
        closeQualityButton = findView(controllerView, R.id.close_quality_frame);

        // The replay-live and begin buttons start hidden, and nothing in this class makes them
        // visible again.
        replayTimeshiftButton.setVisibility(View.GONE);
        beginButton.setVisibility(View.GONE);

        replayTimeshiftButton.setOnClickListener(this.replayTimeshiftListener);
        backwardButton.setOnClickListener(this.backwardListener);
        forwardButton.setOnClickListener(this.forwardListener);
        replayVodButton.setOnClickListener(this.replayListener);
        closeQualityButton.setOnClickListener(this.closeQualityListener);

        // toolbar is inherited and filled in by super.bindViews, which must run first.
        toolbar.setTitleTextColor(Color.WHITE);
    }

    @Override
    public void hide() {
        super.hide();
        // On-demand only: once the controller hides, replay takes the place of pause and forward;
        // live streams keep what the superclass set.
        if (!isLiveStream()) {
            replayVodButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
            forwardButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void show() {
        super.show();
        // Undoes the swap made in hide, bringing back pause and forward.
        if (!isLiveStream()) {
            replayVodButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
            forwardButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void updateLiveControls() {
        super.updateLiveControls();

        boolean live = isLiveStream();
        // Skip buttons become INVISIBLE, not GONE, so they keep their layout space; when not live,
        // the visibility left by the superclass stays.
        if (live) {
            getCurrentTime().setVisibility(View.GONE);
            timeSeparator.setVisibility(View.GONE);
            backwardButton.setVisibility(View.INVISIBLE);
            forwardButton.setVisibility(View.INVISIBLE);
        }
    }

    public void setControlsToCenter(boolean isCentered) {
        ViewGroup.LayoutParams layoutParams = vodFrame.getLayoutParams();
        // MATCH_PARENT stretches the on-demand frame to fill its parent, while WRAP_CONTENT
        // shrinks it to its content; the params are set back so the new height is laid out.
        layoutParams.height = isCentered ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        vodFrame.setLayoutParams(layoutParams);
    }
}
