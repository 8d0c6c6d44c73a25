package app.drm;

import android.media.MediaDrm;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.UUID;

/**
 * For local playback: the license is the one stored in the downloaded video's drm file.
 */
public class FileDrmCallback extends HttpDrmCallback {

    private final File drmFile;

    public FileDrmCallback(String licenseUrl, String sessionId, File drmFile) {
        super(licenseUrl, sessionId);
        this.drmFile = drmFile;
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, MediaDrm.KeyRequest request) throws Exception {
        return FileUtils.readFileToByteArray(drmFile);
    }
}
