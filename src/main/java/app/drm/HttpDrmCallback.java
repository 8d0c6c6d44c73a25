/*
 * Implements ExoPlayer's MediaDrmCallback with plain HttpURLConnection posts. Provisioning goes to
 * the URL the request names with the request data as a query value, and license requests post the
 * key request bytes as a binary body. The static post helper is shared with subclasses, which
 * override only how the key request is sent.
 */
package app.drm;

import android.media.MediaDrm;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer.drm.MediaDrmCallback;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

/**
 * Gets DRM licenses over HTTP: the key request is posted to the video file's license URL, or to
 * the one the request names when the file has none. A session id is added as videoSessionId.
 */
public class HttpDrmCallback implements MediaDrmCallback {

    private final String licenseUrl;
    private final String sessionId;

    public HttpDrmCallback(String licenseUrl, String sessionId) {
        this.licenseUrl = licenseUrl;
        this.sessionId = sessionId;
    }

    /**
     * Both null and empty count as having no URL.
     */
    public boolean hasDefaultLicenseUrl() {
        return !TextUtils.isEmpty(licenseUrl);
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, MediaDrm.ProvisionRequest request) throws Exception {
        // The request data is decoded with the platform's default charset and sent in the URL, so
        // the POST has no body and no extra headers.
        String url = request.getDefaultUrl() + "&signedRequest=" + new String(request.getData());
        return post(url, null, Collections.<String, String>emptyMap());
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, MediaDrm.KeyRequest request) throws Exception {
        // For example, a file with no license URL posts to request.getDefaultUrl().
        String url = hasDefaultLicenseUrl() ? licenseUrl : request.getDefaultUrl();
        if (!TextUtils.isEmpty(sessionId)) {
            // Uri's builder encodes the value and adds ? or & as needed, so a URL ending in ?a=1
            // gains &videoSessionId=<id>.
            url = Uri.parse(url).buildUpon().appendQueryParameter("videoSessionId", sessionId).build().toString();
        }
        return post(url, request.getData(), Collections.singletonMap("Content-Type", "application/octet-stream"));
    }

    /**
     * Package-private and static so the DRM callbacks in this package reuse it; the result is the
     * whole response body.
     */
    static byte[] post(String url, byte[] data, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            // Output is enabled only when there is a body to write.
            connection.setDoOutput(data != null);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (data != null) {
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(data);
                }
            }
            // For an error status HttpURLConnection throws here, so the failure reaches ExoPlayer
            // as an IOException.
            try (InputStream in = connection.getInputStream()) {
                return IOUtils.toByteArray(in);
            }
        } finally {
            // Disconnects on success and failure alike.
            connection.disconnect();
        }
    }
}
