/*
 * Checked exception whose only constructor takes a message and a cause.
 */
package app.player.error;

public class ParserException extends Exception {

    public ParserException(String message, Throwable cause) {
        super(message, cause);
    }

}
