package app.player.model;

/**
 * The DRM system a VideoItem is protected with.
 */
public class DrmInfo {

    private String drm;

    public String getDrm() {
        return drm;
    }
}
