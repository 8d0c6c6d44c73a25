/*
 * Cache data source whose chunks live in the "a" subfolder of each key; the constructor logs every
 * storage root.
 */
package com.google.android.exoplayer;

import java.io.File;

import log.Logger;

public class PrimaryCacheSource extends CacheDataSource {

    public PrimaryCacheSource(File[] files, String key) {
        super(files, key);

        for (File file: files) {
            Logger.info("audio file storage " + file);
        }
    }

    @Override
    protected String getCacheKey() {
        return "a";
    }
    
}
