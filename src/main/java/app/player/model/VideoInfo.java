package app.player.model;

import java.util.List;
import java.util.Map;

/**
 * A video's description, read from JSON: its files by kind (DASH, HLS, DASH_HEVC, HLS_HEVC), DRM and
 * metadata.
 */
public class VideoInfo {

    private Map<String, List<VideoItem>> files;
    private DrmConfig drmConfig;
    private String metadata;

    public Map<String, List<VideoItem>> getFiles() {
        return files;
    }

    public DrmConfig getDrmConfig() {
        return drmConfig;
    }

    public String getMetadata() {
        return metadata;
    }
}
