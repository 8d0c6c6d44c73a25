/*
 * Immutable-looking playback settings built through Builder, which copies every builder field into
 * a new instance in build(). Two of the values, debugEnabled and offline, are static, so building
 * any instance or calling setOffline changes what the static getters report for all instances. Two
 * setters remain on the built object: setVideoFile and setAutoPlay. toJson serializes an instance
 * with a Gson set up to write Uri values as plain strings and read them back with Uri.parse.
 */
package app.player.core;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import app.player.model.VideoFile;

public class PlayOptions {

    private VideoFile videoFile;
    private boolean hasTimeshift;
    private long timeshiftDuration;
    private Long timeshiftStart;
    private boolean autoPlay;
    private Long startPosition;
    private final boolean live;
    private Long timeshiftEnd;
    private String videoSessionId;
    /**
     * Class-wide rather than per instance; each constructor call replaces them with the builder's
     * values, so the most recently built options win.
     */
    private static boolean debugEnabled;
    private static boolean offline;
    private Integer maxWidth;
    private String region;
    private Integer maxHeight;
    private String[] languages;
    private String subtitleTrack;
    private Long resumePosition;
    private boolean cached;

    /**
     * Copies the builder's state field by field; a later change to the builder does not affect
     * this instance, though the languages array is shared by reference.
     */
    private PlayOptions(Builder builder) {
        videoFile = builder.videoFile;
        hasTimeshift = builder.hasTimeshift;
        timeshiftDuration = builder.timeshiftDuration;
        timeshiftStart = builder.timeshiftStart;
        autoPlay = builder.autoPlay;
        startPosition = builder.startPosition;
        timeshiftEnd = builder.timeshiftEnd;
        live = builder.live;
        videoSessionId = builder.videoSessionId;
        boolean hasDvr = builder.hasDvr;
        debugEnabled = builder.debugEnabled;
        offline = builder.offline;
        maxWidth = builder.maxWidth;
        maxHeight = builder.maxHeight;
        languages = builder.languages;
        subtitleTrack = builder.subtitleTrack;
        region = builder.region;
        cached = builder.cached;
        resumePosition = builder.resumePosition;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * A new Gson is built on each toJson call; the serializer and deserializer are registered
     * separately for Uri, and Gson pairs them for that type.
     */
    private static Gson createGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();

        gsonBuilder.registerTypeAdapter(Uri.class, new UriSerializer());
        gsonBuilder.registerTypeAdapter(Uri.class, new UriDeserializer());

        return gsonBuilder.create();
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static boolean isOffline() {
        return offline;
    }

    public String getRegion() {
        return region;
    }

    public PlayOptions setVideoFile(VideoFile videoFile) {
        this.videoFile = videoFile;
        return this;
    }

    /**
     * Writes the static field through the instance, so every PlayOptions and the isOffline()
     * result see the new value.
     */
    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public String getSubtitleTrack() {
        return subtitleTrack;
    }

    public void setAutoPlay(boolean b) {
        autoPlay = b;
    }

    public String[] getLanguages() {
        return languages;
    }

    public Long getTimeshiftEnd() {
        return timeshiftEnd;
    }

    public Long getStartPosition() {
        return startPosition;
    }

    public Integer getMaxWidth() {
        return maxWidth;
    }

    public Integer getMaxHeight() {
        return maxHeight;
    }

    public Long getResumePosition() {
        return resumePosition;
    }

    /**
     * Fields with no setter here reach build() with the defaults below, for example offline true,
     * live false and region "POL".
     */
    public static final class Builder {
        private String[] languages;
        private String subtitleTrack;
        private boolean hasTimeshift = false;
        private long timeshiftDuration = 0;
        private Long timeshiftStart = null;
        private VideoFile videoFile = null;
        private boolean autoPlay = false;
        private Long startPosition = null;
        private Long timeshiftEnd;
        private boolean live = false;
        private boolean hasDvr = false;
        private String videoSessionId = null;
        private boolean debugEnabled = false;
        private boolean offline = true;
        private Integer maxWidth;
        private Integer maxHeight;
        private String region = "POL";
        private Long resumePosition;
        private boolean cached;

        private Builder() {
        }

        /**
         * Only ever raises hasTimeshift: setting 5000L and then null leaves timeshiftStart null
         * but hasTimeshift still true.
         */
        public Builder setTimeshiftStart(Long timeshiftStart) {
            this.timeshiftStart = timeshiftStart;
            if (timeshiftStart != null) {
                this.hasTimeshift = true;
            }

            return this;
        }

        public Builder setVideoFile(VideoFile videoFile) {
            this.videoFile = videoFile;
            return this;
        }

        public PlayOptions build() {
            return new PlayOptions(this);
        }
    }

    public long getTimeshiftDuration() {
        return timeshiftDuration;
    }

    public Long getTimeshiftStart() {
        return timeshiftStart;
    }

    public VideoFile getVideoFile() {
        return videoFile;
    }

    public String getVideoSessionId() {
        return videoSessionId;
    }

    public boolean isHasTimeshift() {
        return hasTimeshift;
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so either gives false.
     */
    public boolean hasVideoSessionId() {
        return !TextUtils.isEmpty(this.videoSessionId);
    }

    public boolean isLive() {
        return live;
    }

    public boolean isCached() {
        return cached;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    /**
     * Static fields are excluded by Gson's default rules, so debugEnabled and offline do not
     * appear in the JSON.
     */
    public String toJson() {
        return createGson().toJson(this);
    }

    @Override
    public String toString() {
        // Lists only the video file, the timeshift values and the session id; other settings are
        // left out of the text.
        return "PlayOptions{" +
                "videoFile=" + videoFile +
                ", hasTimeshift=" + hasTimeshift +
                ", timeshiftDuration=" + timeshiftDuration +
                ", timeshiftStart=" + timeshiftStart +
                ", videoSessionId=" + videoSessionId +
                '}';
    }

    /**
     * Writes a Uri as its string form, so it appears in JSON as a plain string rather than an
     * object.
     */
    static class UriSerializer implements JsonSerializer<Uri> {
        @Override
        public JsonElement serialize(Uri src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.toString());
        }
    }

    /**
     * Expects a JSON string and rebuilds the Uri from it with Uri.parse, matching the form
     * UriSerializer writes.
     */
    static class UriDeserializer implements JsonDeserializer<Uri> {
        @Override
        public Uri deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            return Uri.parse(json.getAsString());
        }
    }
}
