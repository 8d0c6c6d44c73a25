package app.player.core;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.device.yearclass.YearClass;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import app.cdn.player.VideoPlayer;
import app.player.error.DataSourceException;
import app.player.error.DecodeException;
import app.player.model.DrmConfig;
import app.player.model.SmilMedia;
import app.player.model.Variant;
import app.player.model.VideoFile;
import app.player.model.VideoInfo;

import bolts.Capture;
import bolts.Continuation;
import bolts.Task;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import log.Logger;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class VideoLoader {

    /**
     * Receives the same PlayOptions instance, with its VideoFile replaced or its URI rewritten, or
     * the exception that stopped loading.
     */
    public interface LoadListener {
        void onLoaded(PlayOptions v);

        void onError(Exception e);
    }

    /**
     * Shared parser; its DrmConfig adapter applies to every VideoInfo and SmilMedia parsed in this
     * class.
     */
    static Gson gson;
    /**
     * Shared client. Because it follows redirects, response.request().url() in the second request
     * of loadJson and loadJsonArray reports the redirected URL.
     */
    static OkHttpClient httpClient;
    static {
        GsonBuilder gsonBuilder = new GsonBuilder();

        gsonBuilder.registerTypeAdapter(DrmConfig.class, new DrmInfoDeserializer());

        gson = gsonBuilder.create();

        // Sets the process-wide default for HttpURLConnection, so it reaches every such
        // connection, not only this class.
        HttpURLConnection.setFollowRedirects(true);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.followRedirects(true);
        builder.followSslRedirects(true);
        builder.retryOnConnectionFailure(true);

        httpClient = builder.build();
    }

    /**
     * Type 10 is a JSON descriptor, 11 a JSON array of descriptors and 9 a SMIL document. Any
     * other type comes back unchanged via onLoaded on the calling thread. options.getVideoFile()
     * must be non-null.
     */
    public static void load(final Context context, final PlayOptions options, final LoadListener listener) {
        log("getVideo() called with: context = [" + context + "], playOptions = [" + options + "], listener = [" + listener + "]");

        switch (options.getVideoFile().getType()) {
            case 10:
                log("loading TYPE_JSON");
                loadJson(context, options, listener);
                break;
            case 11:
                log("loading TYPE_JSON_ARRAY");
                loadJsonArray(context, options, listener);
                break;
            case 9:
                log("loading TYPE_SMIL");
                loadSmil(context, options, listener);
                break;
            default:
                listener.onLoaded(options);
                break;
        }
    }

    private static Uri fixProtocolRelativeUri(Uri v) {
        if (v == null) {
            return null;
        }

        String s = v.toString();

        if (s.startsWith("//")) {
            return Uri.parse("http:" + s);
        }

        return v;
    }

    /**
     * Applies the same rule to a java.net.URL; the result is always re-parsed into a new Uri.
     */
    private static Uri fixProtocolRelativeUrl(URL s) {
        if (s == null) {
            return null;
        }

        String str = s.toString();
        if (str.startsWith("//")) {
            return Uri.parse("http:" + str);
        } else {
            return Uri.parse(str);
        }
    }

    private static void loadJson(final Context context, final PlayOptions options, final LoadListener listener) {

        // Computed on the calling thread and captured for the background stage.
        final int yearClass = YearClass.get(context);
        if (options.getVideoFile().getUri().toString().startsWith("json://")) {
            final String dataParam = options.getVideoFile().getUri().getQueryParameter("data");
            VideoInfo videoInfo = gson.fromJson(dataParam, VideoInfo.class);
            Point size = ScreenUtils.getScreenSize(context);
            VideoFile v = VideoFileSelector.extractBest(videoInfo, size, yearClass);
            if (v == null) {
                listener.onError(new DataSourceException("Brak pasujących plików video"));
                return;
            }
            options.setVideoFile(v);
            // maxBitrate and startTime are added only when the matching timeshift values are set
            // and the parameters are not already present.
            Uri vv = addMaxBitrate(fixProtocolRelativeUri(v.getUri()), options);
            vv = addStartTime(vv,options);
            options.getVideoFile().setUri(vv);
            listener.onLoaded(options);
            return;
        }

        // The descriptor URL gets maxBitrate and videoSessionId before the first request.
        String url = fixProtocolRelativeUri(options.getVideoFile().getUri()).toString();
        url = addMaxBitrateToUrl(url, options);
        url = addSessionId(url, options);

        // Capture is a mutable holder the anonymous stages can read. The Authorization value is
        // taken here, before stage one replaces the VideoFile in options, and is reused on both
        // requests.
        Capture<String> authorization = new Capture<>();
        Map<String, String> headers = options.getVideoFile().getHeaders();

        if (headers != null && headers.containsKey("Authorization")) {
            authorization.set(headers.get("Authorization"));
        }

        final String finalUrl = url;
        log("requesting: " + finalUrl);
        // Stage one, on a background thread, fetches the descriptor JSON, chooses a file and
        // stores it in options. A null return means no match, and a thrown network or parse
        // exception becomes the task error.
        Task.callInBackground(new Callable<VideoFile>() {
            @Override
            public VideoFile call() throws Exception {
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.get();
                requestBuilder.url(finalUrl);

                if (authorization.get() != null) {
                    requestBuilder.addHeader("Authorization", authorization.get());
                }

                applyPlayerHeaders(requestBuilder);

                Response response = httpClient.newCall(requestBuilder.build()).execute();

                String body = response.body().string();
                log(response.code()+" " + response.message() +" "+ body);


                VideoInfo videoInfo = gson.fromJson(body, VideoInfo.class);

                Point size = ScreenUtils.getScreenSize(context);
                VideoFile v = VideoFileSelector.extractBest(videoInfo, size, yearClass);
                if (v == null) {
                    return null;
                }

                // From here options.getVideoFile() is the selected file, which the last stage
                // rewrites.
                options.setVideoFile(v);

                return v;
            }
        }).continueWithTask(new Continuation<VideoFile, Task<String>>() {
            @Override
            public Task<String> then(Task<VideoFile> task) throws Exception {
                // Covers both a null selection and a failure in stage one; that failure becomes
                // the cause, which is null when selection simply found nothing.
                if (task.getResult() == null) {
                    return Task.forError(new DataSourceException("Brak pasujących plików video", task.getError()));
                }

                String url = task.getResult().getUri().toString();
                url = fixProtocolRelativeUri(Uri.parse(url)).toString();
                url = addMaxBitrateToUrl(url, options);
                // fixUrl adds startTime and moves indexMode to the end when a timeshift start is
                // set.
                url = fixUrl(url,options);

                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.get();
                requestBuilder.url(url);

                if (authorization.get() != null) {
                    requestBuilder.addHeader("Authorization", authorization.get());
                }

                applyPlayerHeaders(requestBuilder);

                String body;
                Response response;
                try {
                    // Requests the chosen file only to learn its final URL after redirects; the
                    // body is read and logged but not used. An IOException here surfaces as
                    // DecodeException.
                    response = httpClient.newCall(requestBuilder.build()).execute();
                } catch (IOException e) {
                    throw new DecodeException(e);
                }
                body = response.body().string();
                log(response.code()+" " + response.message() +" "+ body);
                String realUrl = fixProtocolRelativeUrl(response.request().url().url()).toString();
                log("redirected url="+realUrl);
                return Task.forResult(realUrl);
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<String, Void>() {
            @Override
            public Void then(Task<String> task) throws Exception {
                // Runs on the UI thread, and an error from either earlier stage reaches onError as
                // that stage produced it.
                if (task.getError() != null) {
                    listener.onError(task.getError());
                } else {

                    log("v.getContentUri().toString() =" + options.getVideoFile().getUri().toString());
                    // The redirected URL replaces the selected one, so maxBitrate and startTime
                    // are applied again. Each helper skips a parameter already present, so a
                    // redirect target that kept maxBitrate=800 is left as is.
                    Uri vv = addMaxBitrate(fixProtocolRelativeUri(Uri.parse(task.getResult())), options);
                    vv = addStartTime(vv,options);
                    options.getVideoFile().setUri(vv);
                    log("v.getContentUri().toString() =" + options.getVideoFile().getUri().toString());

                    listener.onLoaded(options);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private static void log(String s) {
        Logger.info(s);
    }

    /**
     * Every entry of VideoPlayer.getSettings() is added as a request header after Authorization. A
     * null map adds nothing.
     */
    private static void applyPlayerHeaders(Request.Builder requestBuilder) {
        Map<String, String> settings = VideoPlayer.getSettings();
        if (settings != null) {
            Set<String> keys = settings.keySet();
            for (String key : keys) {
                log("setting player header: "+key+" - "+settings.get(key));
                requestBuilder.addHeader(key, settings.get(key));
            }
        }
    }

    private static Uri addStartTime(Uri v, PlayOptions options) {
        if (options.getTimeshiftStart() == null)
            return v;

        if (!TextUtils.isEmpty(v.getQueryParameter("startTime"))) {
            return v;
        }

        Uri.Builder builder = v.buildUpon();
        builder.appendQueryParameter("startTime", ""+options.getTimeshiftStart());

        return builder.build();
    }

    /**
     * Walks smil > body > switch and hands that element's string form to gson as SmilMedia. Parse
     * errors surface as JSONException.
     */
    static SmilMedia parseSmil(String v) throws JSONException {
        JSONObject root = XML.toJSONObject(v).getJSONObject("smil");
        JSONObject body = root.getJSONObject("body");
        JSONObject _switch = body.getJSONObject("switch");
        return gson.fromJson(_switch.toString(), SmilMedia.class);
    }

    /**
     * Follows the same three-stage flow as loadJson, but the response is an array and
     * VideoFile.getIndex() picks the element. maxBitrate is never added on this path.
     */
    private static void loadJsonArray(final Context context, final PlayOptions options, final LoadListener listener) {

        String s = options.getVideoFile().getUri().toString();

        s = fixProtocolRelativeUri(Uri.parse(s)).toString();
        s = addSessionId(s, options);
        log("url="+s);
        final String url = s;

        Capture<String> authorization = new Capture<>();
        Map<String, String> headers = options.getVideoFile().getHeaders();

        if (headers != null && headers.containsKey("Authorization")) {
            authorization.set(headers.get("Authorization"));
        }

        Task.callInBackground(new Callable<VideoFile>() {
            @Override
            public VideoFile call() throws Exception {
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.get();
                requestBuilder.url(url);
                if (authorization.get() != null) {
                    requestBuilder.addHeader("Authorization", authorization.get());
                }

                applyPlayerHeaders(requestBuilder);

                Response response = httpClient.newCall(requestBuilder.build()).execute();

                String body = response.body().string();
                log(response.code()+" " + response.message() +" "+ body);
                VideoInfo[] videoInfo = gson.fromJson(body, VideoInfo[].class);
                Point size = ScreenUtils.getScreenSize(context);

                VideoInfo info = null;

                // Index 2 with a three-element array picks the last element; index 3 leaves info
                // null, which ends in the DataSourceException and onError.
                if (options.getVideoFile().getIndex() < videoInfo.length) {
                    info = videoInfo[options.getVideoFile().getIndex()];
                }

                if (info == null) {
                    return null;
                }

                // YearClass is read here, on the background thread, rather than captured
                // beforehand.
                VideoFile v = VideoFileSelector.extractBest(info, size, YearClass.get(context));
                if (v == null) {
                    return null;
                }

                options.setVideoFile(v);

                return v;
            }
        }).continueWithTask(new Continuation<VideoFile, Task<String>>() {
            @Override
            public Task<String> then(Task<VideoFile> task) throws Exception {
                if (task.getResult() == null) {
                    return Task.forError(new DataSourceException("Brak pasujących plików video", task.getError()));
                }

                String url = task.getResult().getUri().toString();
                url = fixProtocolRelativeUri(Uri.parse(url)).toString();
                // startTime is added via fixUrl, then videoSessionId. Unlike loadJson, an
                // IOException from this request is not wrapped and reaches onError as is.
                url = fixUrl(url,options);
                url = addSessionId(url, options);

                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.get();
                requestBuilder.url(url);

                if (authorization.get() != null) {
                    requestBuilder.addHeader("Authorization", authorization.get());
                }

                applyPlayerHeaders(requestBuilder);

                Response response = httpClient.newCall(requestBuilder.build()).execute();

                String body = response.body().string();
                log(response.code()+" " + response.message() +" "+ body);
                String realUrl = fixProtocolRelativeUrl(response.request().url().url()).toString();
                log("redirected url="+realUrl);
                return Task.forResult(realUrl);
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<String, Void>() {
            @Override
            public Void then(Task<String> task) throws Exception {
                if (task.getError() != null) {
                    listener.onError(task.getError());
                } else {

                    log("v.getContentUri().toString() =" + options.getVideoFile().getUri().toString());
                    String url = task.getResult();
                    // The session id is checked again on the redirected URL; addSessionId skips it
                    // when the parameter is already there.
                    url = addSessionId(url,options);
                    Uri vv = fixProtocolRelativeUri(Uri.parse(url));
                    vv = addStartTime(vv,options);
                    options.getVideoFile().setUri(vv);
                    log("v.getContentUri().toString() =" + options.getVideoFile().getUri().toString());

                    listener.onLoaded(options);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Appends the timeshift end value as maxBitrate unless the parameter exists, even with an
     * empty value, since only null counts as absent. An end value of 3000 gives
     * "?maxBitrate=3000".
     */
    private static Uri addMaxBitrate(Uri v, PlayOptions options) {
        if (options.getTimeshiftEnd() == null)
            return v;

        if (v.getQueryParameter("maxBitrate") == null) {
            v = v.buildUpon().appendQueryParameter("maxBitrate", Long.toString(options.getTimeshiftEnd())).build();
        }

        return v;
    }

    /**
     * Adds videoSessionId only when options has one and the URL lacks the parameter. Otherwise the
     * input string is returned as is, while adding the id re-serializes the URL through Uri.
     */
    private static String addSessionId(String url, PlayOptions options) {
        if (!options.hasVideoSessionId()) {
            return url;
        }

        Uri uri = Uri.parse(url);

        if (uri.getQueryParameter("videoSessionId") == null) {
            return uri.buildUpon().appendQueryParameter("videoSessionId", options.getVideoSessionId()).build().toString();
        }

        return url;
    }

    /**
     * Fetches the SMIL document without Authorization or player headers. On the UI thread it picks
     * among variants fitting the screen size via SmilMedia.selectBest and replaces the file with
     * an HLS (type 2) VideoFile.
     */
    private static void loadSmil(final Context context, final PlayOptions options, final LoadListener listener) {
        Task.callInBackground(new Callable<SmilMedia>() {
            @Override
            public SmilMedia call() throws Exception {
                String url = options.getVideoFile().getUri().toString();
                url = fixProtocolRelativeUri(Uri.parse(url)).toString();

                String body;
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.get();
                requestBuilder.url(url);
                Response response = httpClient.newCall(requestBuilder.build()).execute();

                body = response.body().string();

                return parseSmil(body);
            }
        }).continueWith(new Continuation<SmilMedia, Void>() {
            @Override
            public Void then(Task<SmilMedia> task) throws Exception {
                try {
                    // If the fetch or parse failed, getResult() is null and the next call throws,
                    // so every failure lands in the catch below.
                    SmilMedia smil = task.getResult();

                    Point resolution = ScreenUtils.getScreenSize(context);
                    List<Variant> variants = smil.getVariants(resolution.x, resolution.y);

                    if (variants.size() == 0) {
                        listener.onError(new DataSourceException("Brak pasujących plików video"));
                        return null;
                    }

                    Variant variant = SmilMedia.selectBest(variants);

                    String url = variant.getUrl();
                    // type 2 is HLS
                    options.setVideoFile(new VideoFile(Uri.parse(url), 2));
                    listener.onLoaded(options);

                } catch (Throwable e) {
                    listener.onError(new DataSourceException("Brak pasujących plików video"));
                    throw new RuntimeException(e);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

    }

    private static String fixUrl(String url, PlayOptions options) {
        String result = url;
        if (options.getTimeshiftStart() != null) {
            Uri uri = Uri.parse(url);
            Uri.Builder builder = uri.buildUpon();

            builder.appendQueryParameter("startTime", options.getTimeshiftStart() + "");
            result = builder.toString();

            result = result.replace("?indexMode", "?");
            result = result.replace("&indexMode", "");
            result = result.replace("?&", "?");

            result += "&indexMode";
        }

        log("fixing url: " + url);
        log("result:     " + result);
        return result;

    }

    /**
     * String form of addMaxBitrate. With no timeshift end the input string comes back untouched;
     * otherwise it is re-serialized through Uri.
     */
    private static String addMaxBitrateToUrl(String url, PlayOptions options) {
        if (options.getTimeshiftEnd() == null) {
            return url;
        }
        Uri uri = Uri.parse(url);
        if (uri.getQueryParameter("maxBitrate") == null) {
            uri = uri.buildUpon().appendQueryParameter("maxBitrate", Long.toString(options.getTimeshiftEnd())).build();
        }
        return uri.toString();
    }
}
