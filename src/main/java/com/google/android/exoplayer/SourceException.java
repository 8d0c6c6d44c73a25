/*
 * IOException subclass for source failures; its four constructors pass message and cause straight
 * to IOException.
 */
package com.google.android.exoplayer;

import java.io.IOException;

public class SourceException extends IOException {

    public SourceException() {
    }

    public SourceException(String message) {
        super(message);
    }

    public SourceException(String message, Throwable cause) {
        super(message, cause);
    }

    public SourceException(Throwable cause) {
        super(cause);
    }
}
