/*
 * Maps each player error message to an Android string resource id, each constant copying the
 * matching R.string value so player code can name a message through this class instead of the
 * app's generated R class.
 */
package app.cdn.player;

import pl.selbevo.chopincompetition2020.R;

/**
 * The string ids of the player's error messages.
 */
public final class ErrorStrings {

    /**
     * Every value is a resource id, not the text itself; a Context's getString turns it into the
     * message in the device's current language.
     */
    public static final int exception_no_matching_video = R.string.exception_no_matching_video;
    public static final int exception_illegal_state_exception = R.string.exception_illegal_state_exception;
    public static final int exception_device_rooted = R.string.exception_device_rooted;
    public static final int exception_unsupported_drm = R.string.exception_unsupported_drm;
    public static final int exception_invalid_response_code = R.string.exception_invalid_response_code;
    public static final int exception_invalid_content_type = R.string.exception_invalid_content_type;
    public static final int exception_http_data_source = R.string.exception_http_data_source;
    public static final int exception_malformed_url = R.string.exception_malformed_url;
    public static final int exception_socket_timeout = R.string.exception_socket_timeout;
    public static final int exception_parser = R.string.exception_parser;
    public static final int exception_encoder_problem = R.string.exception_encoder_problem;
    public static final int exception_exo_playback = R.string.exception_exo_playback;
    public static final int exception_general = R.string.exception_general;
}
