/*
 * Single-method callback invoked when a refresh is requested.
 */
package app.player.listener;

public interface RefreshListener {
    void onRefresh();
}
