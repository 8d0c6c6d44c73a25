/*
 * Checked exception with no members, using only the implicit no-argument constructor.
 */
package app.player.error;

public class PlaybackException extends Exception {

}
