/*
 * Empty marker interface; it declares no callbacks.
 */
package app.player.listener;

public interface Observer {
}
