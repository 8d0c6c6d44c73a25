/*
 * Loads and parses a stored DASH manifest off the main thread. The constructor starts the
 * AsyncTask at once; doInBackground reads the manifest bytes and the base URL text and hands both
 * to MediaPresentationDescriptionParser, and onPostExecute passes a non-null result to the
 * subclass through deliverResult. A read failure is printed and produces null, in which case
 * deliverResult is not called.
 */
package com.google.android.exoplayer;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.exoplayer.dash.mpd.MediaPresentationDescription;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescriptionParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public abstract class ManifestParseTask extends AsyncTask<Void, Void, MediaPresentationDescription> {

    private final File baseUrlFile;
    private final File dataFile;

    public ManifestParseTask(File dataFile, File baseUrlFile) {

        this.baseUrlFile = baseUrlFile;
        this.dataFile = dataFile;

        logMessage("parser start");

        // Runs on creation, so each instance parses exactly once; an AsyncTask cannot be executed
        // a second time.
        execute();

    }

    @Override
    protected MediaPresentationDescription doInBackground(Void... voids) {

        try {

            logMessage("read raw..");

            byte[] data = FileUtils.readFileToByteArray(dataFile);

            String baseUrl = FileUtils.readFileToString(baseUrlFile, "UTF-8");

            logMessage("parse raw...");

            MediaPresentationDescription media = new MediaPresentationDescriptionParser().parse(baseUrl, new ByteArrayInputStream(data));

            return media;

        } catch (IOException e) {

            e.printStackTrace();

        }

        return null;
    }

    public abstract void deliverResult(MediaPresentationDescription result);

    /**
     * Overridable; by default it logs to Android Log under the tag "OfflineParser".
     */
    protected void logMessage(String str) {
        Log.i("OfflineParser", str);
    }

    @Override
    protected void onPostExecute(MediaPresentationDescription result) {

        logMessage("success " + result);

        if (result != null) {

            logMessage("dynamic " + result.dynamic);
            logMessage("availabilityStartTime " + result.availabilityStartTime);
            logMessage("duration " + result.duration);
            logMessage("getPeriodCount " + result.getPeriodCount());

            deliverResult(result);
        }

    }
}
