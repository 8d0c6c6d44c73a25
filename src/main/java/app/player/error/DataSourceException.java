/*
 * Checked exception built from a message alone or a message plus cause.
 */
package app.player.error;

public class DataSourceException extends Exception {

    public DataSourceException(String message) {
        super(message);
    }

    public DataSourceException(String message, Throwable cause) {
        super(message, cause);
    }

}
