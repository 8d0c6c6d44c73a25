/*
 * Plain holder exposing a public, mutable list of MediaItem values.
 */
package data.model;

import java.util.List;

import app.player.media.MediaItem;

public class ItemHolder {

    public List<MediaItem> items;
}
