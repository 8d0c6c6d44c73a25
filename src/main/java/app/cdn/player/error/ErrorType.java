/*
 * Lists the failure categories a PlayerError carries; each constant's name is what getDetails
 * prints after type=, so renaming one changes the reported text.
 */
package app.cdn.player.error;

/**
 * The kinds of playback failure reported to analytics.
 */
public enum ErrorType {
    NO_CAUSE_NO_VIDEO,
    UNKNOWN_HOST,
    PROTOCOL_ERROR,
    NO_VIDEO_OTHER,
    HTTP_RESPONSE_ERROR,
    PARSER,
    DECODE,
    ROOTED_DEVICE,
    UNSUPPORTED_DRM,
    EXO_PLAYBACK,
    FILE_NOT_FOUND,
    MEDIA_IO,
    CRYPTO,
    DRM_SESSION_MANAGER,
    INVALID_RESPONSE_CODE,
    ILLEGAL_STATE,
    INVALID_CONTENT_TYPE,
    UNKNOWN
}
