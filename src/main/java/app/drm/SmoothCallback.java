package app.drm;

import android.media.MediaDrm;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * PlayReady licenses for Smooth Streaming: the key request goes to the license URL the request
 * names, as a SOAP license acquisition.
 */
public class SmoothCallback extends HttpDrmCallback {

    public SmoothCallback() {
        super(null, null);
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, MediaDrm.KeyRequest request) throws Exception {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "text/xml");
        headers.put("SOAPAction", "http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense");
        return post(request.getDefaultUrl(), request.getData(), headers);
    }
}
