// Stand-in for ExoPlayer r1's ParserException (not served by any registry we reach): thrown when
// a manifest or media file cannot be parsed.
package com.google.android.exoplayer;

import java.io.IOException;

public class ParserException extends IOException {

    public ParserException(String message) {
        super(message);
    }

    public ParserException(Throwable cause) {
        super(cause);
    }
}
