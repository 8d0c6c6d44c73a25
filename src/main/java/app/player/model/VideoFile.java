/*
 * A mutable description of what to play: the URI and its type code, with an optional DRM license
 * URL, session id, subtitles, request headers and some labels. uri and type have setters so the
 * same object can be rewritten in place once an indirect type has been resolved, while
 * drmLicenseUrl is fixed when the object is built.
 */
package app.player.model;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.player.media.MediaItem;

/**
 * The file to play. Type: 0 DASH, 1 Smooth Streaming, 2 HLS, 3 a plain URI, 9 SMIL, 10 JSON,
 * 11 JSON array (the last three are resolved by VideoLoader into one of the first).
 */
public class VideoFile {

    private Uri uri;
    private int type;
    private String drmLicenseUrl;
    private String sessionId;
    /**
     * Starts as an empty list, so getSubtitles returns null only after setSubtitles(null).
     */
    private List<MediaItem> subtitles = new ArrayList<>();
    private Map<String, String> headers;
    private int index;
    private String metadata;
    private String localName;
    private Uri secondaryUri;

    /**
     * This constructor leaves drmLicenseUrl null.
     */
    public VideoFile(Uri uri, int type) {
        this.uri = uri;
        this.type = type;
    }

    public VideoFile(Uri uri, int type, String drmLicenseUrl) {
        this(uri, type);
        this.drmLicenseUrl = drmLicenseUrl;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDrmLicenseUrl() {
        return drmLicenseUrl;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public List<MediaItem> getSubtitles() {
        // Returns the stored list itself, so a caller that changes it changes this file's
        // subtitles.
        return subtitles;
    }

    public void setSubtitles(List<MediaItem> subtitles) {
        this.subtitles = subtitles;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public int getIndex() {
        return index;
    }

    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public void setSecondaryUri(Uri secondaryUri) {
        this.secondaryUri = secondaryUri;
    }

    @Override
    public String toString() {
        // headers, subtitles, index and metadata are left out of the text.
        return "VideoFile{uri=" + uri + ", type=" + type + ", drmLicenseUrl=" + drmLicenseUrl
                + ", sessionId=" + sessionId + ", localName=" + localName + ", secondaryUri=" + secondaryUri + "}";
    }
}
