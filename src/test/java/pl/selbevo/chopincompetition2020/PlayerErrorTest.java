package pl.selbevo.chopincompetition2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.MediaCodec;
import android.net.Uri;

import app.cdn.player.VideoPlayer;
import app.cdn.player.error.PlayerError;
import app.player.PlayerEventListener;
import app.player.error.DataSourceException;
import app.player.error.DecodeException;
import app.player.error.MediaIoException;
import app.player.error.PlaybackException;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.drm.UnsupportedDrmException;
import com.google.android.exoplayer.upstream.DataSpec;
import com.google.android.exoplayer.upstream.HttpDataSource;
import com.google.gson.JsonSyntaxException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Errors reach VideoPlayer's callbacks while the static MPD plays; a listener collects what it reports. */
@RunWith(RobolectricTestRunner.class)
public class PlayerErrorTest extends PlayerTestSupport {

    @Test
    public void eachErrorGetsItsCodeMessageCriticalityAndAnalyticsType() throws Exception {
        files.put("/static.mpd", resource("static.mpd"));
        VideoPlayerActivity activity = open(serve() + "/static.mpd", "");
        VideoPlayer player = field(activity, "player");
        runUntil(() -> player.getMediaPlayer() != null && player.getMediaPlayer().getCurrentPosition() > 0);
        List<PlayerError> reported = new ArrayList<>();
        player.setListener((PlayerEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {PlayerEventListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onPlayerError")) {
                        reported.add((PlayerError) args[0]);
                    }
                    return null;
                }));

        DataSpec spec = new DataSpec(Uri.parse("http://127.0.0.1/v.mpd"));
        Object[][] table = {
            {new DataSourceException("none"), 1, R.string.exception_no_matching_video, 0, "NO_CAUSE_NO_VIDEO"},
            {new DataSourceException("dns", new UnknownHostException()), 1, R.string.exception_no_matching_video, 0, "UNKNOWN_HOST"},
            {new DataSourceException("json", new JsonSyntaxException("x")), 1, R.string.exception_no_matching_video, 0, "PROTOCOL_ERROR"},
            {new DataSourceException("io", new IOException()), 1, R.string.exception_no_matching_video, 0, "NO_VIDEO_OTHER"},
            {new IllegalStateException(), 2, R.string.exception_illegal_state_exception, 0, "ILLEGAL_STATE"},
            {new PlaybackException(), 3, R.string.exception_device_rooted, 0, "ROOTED_DEVICE"},
            {new UnsupportedDrmException(1), 4, R.string.exception_unsupported_drm, 0, "UNSUPPORTED_DRM"},
            {new HttpDataSource.InvalidResponseCodeException(403, null, spec), 5, R.string.exception_invalid_response_code, 0, "INVALID_RESPONSE_CODE"},
            {new HttpDataSource.InvalidContentTypeException("text/html", spec), 6, R.string.exception_invalid_content_type, 0, "INVALID_CONTENT_TYPE"},
            {new HttpDataSource.HttpDataSourceException("reset", spec), 8, R.string.exception_http_data_source, 0, "UNKNOWN"},
            {new MalformedURLException(), 9, R.string.exception_malformed_url, 0, "UNKNOWN"},
            {new SocketTimeoutException(), 10, R.string.exception_socket_timeout, 0, "UNKNOWN"},
            {new com.google.android.exoplayer.ParserException("mpd"), 11, R.string.exception_parser, 0, "UNKNOWN"},
            {new ExoPlaybackException(new MediaIoException(new FileNotFoundException())), 12, R.string.exception_exo_playback, 1, "FILE_NOT_FOUND"},
            {new ExoPlaybackException(new MediaIoException()), 12, R.string.exception_exo_playback, 1, "MEDIA_IO"},
            {new ExoPlaybackException(new MediaCodec.CryptoException(1, "key")), 12, R.string.exception_exo_playback, 1, "CRYPTO"},
            {new ExoPlaybackException(new RuntimeException()), 12, R.string.exception_exo_playback, 1, "UNKNOWN"},
            {new app.player.error.ParserException("smil", null), 98, R.string.exception_general, 1, "UNKNOWN"},
            {new DecodeException(new HttpDataSource.InvalidResponseCodeException(404, null, spec)), 99, R.string.exception_general, 1, "HTTP_RESPONSE_ERROR"},
            {new DecodeException(new com.google.android.exoplayer.ParserException("mpd")), 99, R.string.exception_general, 1, "PARSER"},
            {new DecodeException(new IOException()), 99, R.string.exception_general, 1, "DECODE"},
            {new ExoPlaybackException(new MediaCodecTrackRenderer.DecoderInitializationException(null, null)), 13, R.string.exception_encoder_problem, 0, "EXO_PLAYBACK"},
        };
        for (Object[] row : table) {
            reported.clear();
            player.onError((Exception) row[0]);
            assertEquals(1, reported.size());
            PlayerError error = reported.get(0);
            String name = row[0].getClass().getSimpleName();
            assertEquals(name, row[1], error.getCode());
            assertEquals(name, activity.getString((int) row[2]), error.getDescription());
            assertTrue(name + ": " + error.getDetails(), error.getDetails().startsWith("critical=" + row[3] + ", subCode=0, type=" + row[4] + ","));
        }

        // The decoder failure (13, last) is remembered: the next prepare turns hardware decoding off.
        assertTrue(activity.getSharedPreferences("redCdnPlayerConf", Context.MODE_PRIVATE).getBoolean("hardware_decoder_error_detected", false));
        try {
            player.prepare();
            assertFalse(MediaCodecTrackRenderer.hardwareDecodingEnabled);
        } finally {
            MediaCodecTrackRenderer.hardwareDecodingEnabled = true;
        }
    }
}
