package app.cdn.player.error;

import android.util.Log;

import app.cdn.player.core.DeviceInfo;

/**
 * A playback failure as shown to the user and reported to the event tracker.
 */
public class PlayerError {

    private final int code;
    private final String description;
    private final int critical;
    private final Exception cause;
    private final DeviceInfo deviceInfo;
    private final int subCode;
    private final ErrorType type;

    public PlayerError(int code, String description, int critical, Exception cause, DeviceInfo deviceInfo,
                       int subCode, ErrorType type) {
        this.code = code;
        this.description = description;
        this.critical = critical;
        this.cause = cause;
        this.deviceInfo = deviceInfo;
        this.subCode = subCode;
        this.type = type;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Everything known about the failure beyond its code and description, as one line.
     */
    public String getDetails() {
        return "critical=" + critical + ", subCode=" + subCode + ", type=" + type
                + ", device=" + deviceInfo + ", cause=" + Log.getStackTraceString(cause);
    }
}
