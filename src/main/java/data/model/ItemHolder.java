package data.model;

import java.util.List;

import app.media.player.model.MediaItem;

public class ItemHolder {

    /**
     * Public and never initialized here, so it is null until assigned.
     */
    public List<MediaItem> items;
}
