package app.cdn.player;

/**
 * Marker a VideoPlayer creates when it is constructed; it declares nothing.
 */
public interface PlayerHook {
}
