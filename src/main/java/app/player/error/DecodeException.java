/*
 * Checked exception wrapping a cause, whose toString becomes the message.
 */
package app.player.error;

public class DecodeException extends Exception {

    public DecodeException(Throwable cause) {
        super(cause);
    }

}
