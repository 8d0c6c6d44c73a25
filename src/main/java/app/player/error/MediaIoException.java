/*
 * IOException subtype, so any handler catching IOException also catches it.
 */
package app.player.error;

import java.io.IOException;

public class MediaIoException extends IOException {

    public MediaIoException() {
        super();
    }

    public MediaIoException(Throwable cause) {
        super(cause);
    }
}
