/*
 * Maps a cache key to files on local storage and reads small metadata from them. Each root holds a
 * folder per key; its "m" subfolder holds base_url, manifest, bitrate, langs, subtitles and drm,
 * while media chunks sit in a sibling subfolder named by a prefix such as the ones the
 * CacheDataSource subclasses pass. Path helpers only build File objects, and the readers turn
 * missing or unparsable files into 0 or an empty list instead of throwing. Manifest, base URL and
 * drm paths use the first root only, whereas findChunk searches every root.
 */
package com.google.android.exoplayer;

import android.net.Uri;

import app.player.media.MediaItem;
import data.model.ItemHolder;
import data.model.StringHolder;
import com.google.gson.Gson;
import log.Logger;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class CacheFiles {

    private static final Gson parser = new Gson();

    /**
     * Returns 0 when the file is absent, unreadable or not a whole decimal number, so callers
     * cannot tell those cases apart from a stored 0.
     */
    private static long readLong(File file) {

        if (!file.exists()) {
            return 0;
        }

        try {
            String raw = FileUtils.readFileToString(file, "UTF-8");
            return Long.parseLong(raw);
        } catch (IOException | NumberFormatException e) {
            return 0;
        }

    }

    public static File cacheDir(File cacheDir, String key) {
        return new File(cacheDir, key);
    }

    private static File subDir(File root, String key, String subDir) {
        File cacheDir = cacheDir(root, key);
        return new File(cacheDir, subDir);
    }

    public static File baseUrlFile(File[] cacheDirs, String key) {
        File manifestDir = subDir(cacheDirs[0], key, "m");
        File file = new File(manifestDir, "base_url");
        return file;
    }

    /**
     * Returns the chunk from the first root, in array order, where it exists, otherwise its
     * would-be path under files[0]; it never returns null, and an empty array throws
     * ArrayIndexOutOfBoundsException at files[0].
     */
    public static File findChunk(File[] files, String key, String prefix, Uri uri) {

        for (File dir : files) {

            File chunkDir = subDir(dir, key, prefix);
            File chunk = new File(chunkDir + uriToFileName(uri));

            Logger.info("find chunk, exists=" + chunk.exists() + " - " + chunk.getAbsolutePath());

            if (chunk.exists()) {
                return chunk;
            }

        }

        File chunkDir = subDir(files[0], key, prefix);

        return new File(chunkDir + uriToFileName(uri));
    }

    public static File drmFile(String[] roots, String key) {
        File drmDir = subDir(new File(roots[0]), key, "m");

        File file = new File(drmDir, "drm");

        return file;

    }

    private static String uriToFileName(Uri uri) {

        String str = uri.toString();
        int found = str.indexOf('?');

        // A '?' at index 0 is not treated as a query separator, so the whole string is kept.
        if (found > 0) {
            str = str.substring(found + 1, str.length());
        }

        String raw = str.replace("/", "_").replace(":", "");

        if (raw.length() > 80) {
            return md5(raw);
        }

        return raw;
    }

    public final static String md5(final String s) {

        try {

            MessageDigest messageDigest = MessageDigest.getInstance("MD5");

            messageDigest.update(s.getBytes());
            byte[] messageDigestMD5 = messageDigest.digest();

            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < messageDigestMD5.length; i++) {

                // Masking with 0xFF turns the signed byte into 0..255, and the loop below pads
                // single digits, so each byte yields exactly two hex characters.
                String hexString = Integer.toHexString(0xFF & messageDigestMD5[i]);

                while (hexString.length() < 2) {
                    hexString = "0" + hexString;
                }

                stringBuffer.append(hexString);
            }

            return stringBuffer.toString();

        } catch (NoSuchAlgorithmException exception) {
            exception.printStackTrace();
        }

        return "";
    }

    public static int getBitrate(File cacheDir, String key) {

        // A missing or unreadable bitrate file gives 0 through readLong.
        long bitrate = readLong(bitrateFile(cacheDir, key));
        return (int) bitrate;

    }

    public static File manifestFile(File[] cacheDirs, String key) {
        File manifestDir = subDir(cacheDirs[0], key, "m");
        return new File(manifestDir, "manifest");
    }

    public static File bitrateFile(File cacheDir, String key) {
        File bitrateDir = subDir(cacheDir, key, "m");
        return new File(bitrateDir, "bitrate");
    }

    /**
     * Parses the langs file as JSON into StringHolder and returns its names; any failure,
     * including a missing file or bad JSON, is printed and yields a new empty list.
     */
    public static List<String> getLanguages(File cacheDir, String key) {

        try {

            File langsFile = languagesFile(cacheDir, key);
            String raw = FileUtils.readFileToString(langsFile, "UTF-8");

            StringHolder holder = parser.fromJson(raw, StringHolder.class);
            return holder.names;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<String>();

    }

    public static File languagesFile(File cacheDir, String key) {
        File dir = subDir(cacheDir, key, "m");
        return new File(dir, "langs");
    }

    /**
     * Same pattern as getLanguages, but the subtitles file holds an ItemHolder whose items are
     * MediaItem entries.
     */
    public static List<MediaItem> getSubtitles(File cacheDir, String key) {

        try {

            File subtitlesFile = subtitlesFile(cacheDir, key);
            String raw = FileUtils.readFileToString(subtitlesFile, "UTF-8");

            ItemHolder holder = parser.fromJson(raw, ItemHolder.class);

            return holder.items;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<MediaItem>();

    }

    public static File subtitlesFile(File cacheDir, String key) {
        File dir = subDir(cacheDir, key, "m");
        return new File(dir, "subtitles");
    }

}
