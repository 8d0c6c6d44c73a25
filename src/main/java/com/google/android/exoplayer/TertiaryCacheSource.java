package com.google.android.exoplayer;

import java.io.File;

import log.Logger;

/**
 * Cache data source whose chunks live in the "v" subfolder of each key; the constructor logs every
 * storage root.
 */
public class TertiaryCacheSource extends CacheDataSource {

    public TertiaryCacheSource(File[] files, String key) {
        super(files, key);

        for (File file: files) {
            Logger.info("audio file storage " + file);
        }

    }

    @Override
    protected String getCacheKey() {
        return "v";
    }
    
}
