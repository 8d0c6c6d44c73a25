package app.player.model;

/**
 * One file of a VideoInfo: its address, quality and DRM info.
 */
public class VideoItem {

    private String url;
    private Quality quality;
    private DrmInfo drmInfo;

    public String getUrl() {
        return url;
    }

    public Quality getQuality() {
        return quality;
    }

    public DrmInfo getDrmInfo() {
        return drmInfo;
    }

    public static class Quality {

        private Level level;

        public Level getLevel() {
            return level;
        }
    }

    /**
     * A higher value is a better quality.
     */
    public static class Level {

        private int value;

        public int getValue() {
            return value;
        }
    }
}
