/*
 * Reads one cached chunk file as a DataSource. open asks CacheFiles.findChunk for the chunk under
 * each root's cacheId folder and the subfolder named by the subclass's getCacheKey, opens it
 * read-only and seeks to the requested position. read then serves bytes until the end of that
 * file, and close releases the handle. The fields file and bytesRemaining are shared by all three
 * calls, so open must come before read.
 */
package com.google.android.exoplayer;

import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSpec;
import com.google.android.exoplayer.upstream.FileDataSource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A {@link DataSource} that reads cached chunk files from local storage.
 */
abstract public class CacheDataSource implements DataSource {


    private RandomAccessFile file;
    private long bytesRemaining;
    private boolean opened;
    File[] files;
    String cacheId;

    public CacheDataSource(File[] files, String cacheId) {
        this.files = files;
        this.cacheId = cacheId;
    }

    @Override
    public long open(DataSpec dataSpec) throws FileDataSource.FileDataSourceException {

        try {
            // findChunk returns the chunk from the first root that has it, otherwise its
            // not-yet-existing path under the first root, so a missing chunk fails when
            // RandomAccessFile opens it below and surfaces as FileDataSourceException.
            File chunk = CacheFiles.findChunk(files, cacheId, getCacheKey(), (dataSpec.uri));

            logMessage("play dataSpec position=" + dataSpec.position + ", length=" + dataSpec.length);

            if (chunk != null) {
                logMessage("open chunk, exists=" + chunk.exists() + ", size=" + chunk.length() + ", " + chunk.getAbsolutePath());
            } else {
                logMessage("open chunk, null!");
            }

            file = new RandomAccessFile(chunk, "r");
            file.seek(dataSpec.position);
            // dataSpec.length is only logged, and the rest of the file is served. Example: a
            // 5000-byte chunk opened at position 1200 leaves 3800 bytes.
            bytesRemaining = file.length() - dataSpec.position;

            return bytesRemaining;

        } catch (IOException e) {
            throw new FileDataSource.FileDataSourceException(e);
        }

    }

    /**
     * No-op hook; subclasses may override it to receive the open and read trace.
     */
    protected void logMessage(String msg) {
    }

    abstract protected String getCacheKey();

    @Override
    public void close() throws FileDataSource.FileDataSourceException {

        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {
                throw new FileDataSource.FileDataSourceException(e);
            } finally {
                // Cleared in finally, so a second close does nothing even if the first one threw.
                file = null;
                if (opened) {
                    opened = false;
                }
            }
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {

        logMessage("read offset=" + offset + ", len=" + readLength + ", remaining=" + bytesRemaining);

        // -1 marks the end once every byte from the open position has been handed out.
        if (bytesRemaining == 0) {
            return -1;
        } else {
            int bytesRead = 0;
            // Capping to bytesRemaining keeps reads inside the chunk; the min never exceeds
            // readLength, so the int cast cannot overflow.
            bytesRead = file.read(buffer, offset, (int) Math.min(bytesRemaining, readLength));

            logMessage("bytes read=" + bytesRead);

            // A negative result from RandomAccessFile.read leaves the count untouched and is
            // passed back as is.
            if (bytesRead > 0) {
                bytesRemaining -= bytesRead;
            }
            return bytesRead;
        }
    }

}
