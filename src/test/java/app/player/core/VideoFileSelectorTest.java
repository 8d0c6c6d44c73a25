package app.player.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.media.MediaFormat;
import android.net.Uri;

import app.player.error.DataSourceException;
import app.player.model.VideoFile;
import app.player.model.VideoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

@RunWith(RobolectricTestRunner.class)
public class VideoFileSelectorTest {

    private static final Point SIZE = new Point(1920, 1080);

    /** Parsed with VideoLoader's own Gson, as the JSON assets are; ' stands for ". */
    private static VideoFile pick(String json) {
        return VideoFileSelector.extractBest(VideoLoader.gson.fromJson(json.replace('\'', '"'), VideoInfo.class), SIZE, 2016);
    }

    private static String item(String url, int level, boolean drm) {
        return "{'url':'" + url + "','quality':{'level':{'value':" + level + "}}" + (drm ? ",'drmInfo':{'drm':'WIDEVINE'}" : "") + "}";
    }

    private static void addHevcDecoder(String name) {
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/hevc", 1920, 1080))
                        .setColorFormats(new int[] {21}).build()).build());
    }

    @Test
    public void picksTheHighestUnprotectedQualityDashBeforeHls() {
        // DRM items are dropped; of the rest the highest level wins, whatever its place.
        VideoFile dash = pick("{'files':{'HLS':[" + item("http://h/9.m3u8", 9, false) + "],'DASH':[" + item("http://d/9.mpd", 9, true) + ","
                + item("http://d/2.mpd", 2, false) + "," + item("http://d/5.mpd", 5, false) + "," + item("http://d/3.mpd", 3, false)
                + "]},'drmConfig':{'WIDEVINE':{'src':'http://lic'}},'metadata':'meta'}");
        assertEquals("http://d/5.mpd", dash.getUri().toString());
        assertEquals(0, dash.getType());
        assertEquals("http://lic", dash.getDrmLicenseUrl());
        assertEquals("meta", dash.getMetadata());

        // A DASH list left empty by the DRM filter falls back to HLS (type 2, no licence).
        VideoFile hls = pick("{'files':{'DASH':[" + item("http://d/9.mpd", 9, true) + "],'HLS':[" + item("http://h/1.m3u8", 1, false)
                + "," + item("http://h/4.m3u8", 4, false) + "]},'drmConfig':{'WIDEVINE':'http://lic'}}");
        assertEquals("http://h/4.m3u8", hls.getUri().toString());
        assertEquals(2, hls.getType());
        assertNull(hls.getDrmLicenseUrl());

        // Nothing playable: no info, no files, only protected items, or HEVC without any HEVC decoder.
        assertNull(VideoFileSelector.extractBest(null, SIZE, 2016));
        assertNull(pick("{'files':{}}"));
        assertNull(pick("{'files':{'DASH':[" + item("http://d/9.mpd", 9, true) + "],'HLS':[]}}"));
        assertNull(pick("{'files':{'DASH_HEVC':[" + item("http://e/1.mpd", 1, false) + "]}}"));

        // An inline json:// asset with nothing playable reaches the listener's onError.
        Exception[] error = new Exception[1];
        String data = ("{'files':{'DASH':[" + item("http://d/9.mpd", 9, true) + "]}}").replace('\'', '"');
        VideoLoader.load(RuntimeEnvironment.getApplication(), PlayOptions.builder()
                .setVideoFile(new VideoFile(Uri.parse("json://v?data=" + Uri.encode(data)), 10)).build(), new VideoLoader.LoadListener() {
            public void onLoaded(PlayOptions v) {
            }

            public void onError(Exception e) {
                error[0] = e;
            }
        });
        assertTrue(error[0] instanceof DataSourceException);
    }

    @Test
    public void hardwareHevcFirstThenAvcThenSoftwareHevc() {
        String all = "{'files':{'DASH_HEVC':[" + item("http://e/1.mpd", 1, true) + "],'HLS_HEVC':[" + item("http://e/1.m3u8", 1, false)
                + "],'DASH':[" + item("http://d/1.mpd", 1, false) + "]}}";
        String hevcOnly = "{'files':{'DASH_HEVC':[" + item("http://e/1.mpd", 1, false) + "]}}";

        // "OMX.google." decoders count as software: AVC wins, HEVC only when there is no AVC file.
        addHevcDecoder("OMX.google.hevc.decoder");
        assertEquals("http://d/1.mpd", pick(all).getUri().toString());
        assertEquals("http://e/1.mpd", pick(hevcOnly).getUri().toString());

        // A hardware decoder makes HEVC first; its DASH list is all DRM, so HLS_HEVC comes before AVC.
        ShadowMediaCodecList.reset();
        addHevcDecoder("c2.vendor.hevc.decoder");
        VideoFile hevc = pick(all);
        assertEquals("http://e/1.m3u8", hevc.getUri().toString());
        assertEquals(2, hevc.getType());
    }
}
