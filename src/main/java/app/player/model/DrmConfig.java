package app.player.model;

/**
 * The DRM entry of a VideoInfo, built by DrmInfoDeserializer from its WIDEVINE license URL.
 */
public class DrmConfig {

    private final String licenseUrl;

    public DrmConfig(String licenseUrl) {
        this.licenseUrl = licenseUrl;
    }

    public String getLicenseUrl() {
        return licenseUrl;
    }
}
