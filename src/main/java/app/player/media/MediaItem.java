package app.player.media;

/**
 * A subtitle file: its address and language, read from JSON by Gson.
 */
public class MediaItem {

    private String url;
    private String language;

    public String getUrl() {
        return url;
    }

    public String getLanguage() {
        return language;
    }
}
