// Stand-in for ExoPlayer r1's MediaPresentationDescriptionParser (not served by any registry we
// reach): reads an MPD with XmlPullParser. It keeps what the player uses (timing attributes,
// UTCTiming, Location, Periods, AdaptationSets, Representations, ContentProtection, SegmentTemplate
// durations) and skips every other element.
package com.google.android.exoplayer.dash.mpd;

import android.util.Xml;

import com.google.android.exoplayer.ParserException;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.upstream.UriLoadable;
import com.google.android.exoplayer.util.MimeTypes;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses an MPD by walking the XML tree depth first: each parse method reads its element's
 * attributes, then loops over its child elements with nextChild until its own end tag. Any child
 * it does not descend into must be passed to skip so the next loop starts after it. An
 * AdaptationSet's attributes become a defaults Format, which each Representation overrides
 * attribute by attribute. SegmentTemplate durations pass down from the set to its Representations
 * in the same way. Malformed XML and malformed numbers both surface as ParserException.
 */
public class MediaPresentationDescriptionParser implements UriLoadable.Parser<MediaPresentationDescription> {

    private static final Pattern XS_DATE_TIME = Pattern.compile(
            "(\\d{4})-(\\d\\d)-(\\d\\d)[Tt ](\\d\\d):(\\d\\d):(\\d\\d)(\\.\\d+)?([Zz]|([+-])(\\d\\d):?(\\d\\d))?");
    private static final Pattern XS_DURATION = Pattern.compile(
            "(-)?P(?:(\\d+)Y)?(?:(\\d+)M)?(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+(?:\\.\\d*)?)S)?)?");

    /** connectionUrl is where the manifest came from; the stand-in resolves no BaseURLs with it. */
    @Override
    public MediaPresentationDescription parse(String connectionUrl, InputStream inputStream) throws IOException {
        try {
            XmlPullParser xpp = Xml.newPullParser();
            xpp.setInput(inputStream, null);
            if (xpp.nextTag() != XmlPullParser.START_TAG || !"MPD".equals(xpp.getName())) {
                throw new ParserException("inputStream does not contain a valid media presentation description");
            }
            return parseMediaPresentationDescription(xpp);
        } catch (XmlPullParserException | NumberFormatException e) {
            throw new ParserException(e);
        }
    }

    private MediaPresentationDescription parseMediaPresentationDescription(XmlPullParser xpp)
            throws XmlPullParserException, IOException {
        long availabilityStartTime = parseDateTime(xpp, "availabilityStartTime", -1);
        long duration = parseDuration(xpp, "mediaPresentationDuration", -1);
        long minBufferTime = parseDuration(xpp, "minBufferTime", -1);
        boolean dynamic = "dynamic".equals(xpp.getAttributeValue(null, "type"));
        long minUpdatePeriod = parseDuration(xpp, "minimumUpdatePeriod", -1);
        long timeShiftBufferDepth = parseDuration(xpp, "timeShiftBufferDepth", -1);
        long suggestedPresentationDelay = parseDuration(xpp, "suggestedPresentationDelay", -1);
        UtcTimingElement utcTiming = null;
        String location = null;
        List<Period> periods = new ArrayList<>();
        while (nextChild(xpp)) {
            switch (xpp.getName()) {
                case "Location":
                    location = xpp.nextText();
                    break;
                case "UTCTiming":
                    if (utcTiming == null) {
                        utcTiming = new UtcTimingElement(xpp.getAttributeValue(null, "schemeIdUri"),
                                xpp.getAttributeValue(null, "value"));
                    }
                    skip(xpp);
                    break;
                case "Period":
                    periods.add(parsePeriod(xpp));
                    break;
                default:
                    skip(xpp);
            }
        }
        return new MediaPresentationDescription(availabilityStartTime, duration, minBufferTime, dynamic,
                minUpdatePeriod, timeShiftBufferDepth, suggestedPresentationDelay, utcTiming, location, periods);
    }

    private Period parsePeriod(XmlPullParser xpp) throws XmlPullParserException, IOException {
        String id = xpp.getAttributeValue(null, "id");
        long startMs = parseDuration(xpp, "start", 0);
        List<AdaptationSet> adaptationSets = new ArrayList<>();
        while (nextChild(xpp)) {
            if ("AdaptationSet".equals(xpp.getName())) {
                adaptationSets.add(parseAdaptationSet(xpp));
            } else {
                skip(xpp);
            }
        }
        return new Period(id, startMs, adaptationSets);
    }

    /**
     * The set's mimeType, codecs, width, height, frameRate, audioSamplingRate, channel count and
     * SegmentTemplate duration are the defaults of its Representations. The type comes from
     * contentType, else from the mimeType (and codecs) of the set or of its first Representation.
     */
    private AdaptationSet parseAdaptationSet(XmlPullParser xpp) throws XmlPullParserException, IOException {
        int id = parseInt(xpp, "id", -1);
        String contentType = xpp.getAttributeValue(null, "contentType");
        String language = xpp.getAttributeValue(null, "lang");
        Format defaults = parseFormat(xpp, null, null, -1, language);
        long segmentDurationUs = -1;
        List<Representation> representations = new ArrayList<>();
        List<ContentProtection> contentProtections = new ArrayList<>();
        while (nextChild(xpp)) {
            switch (xpp.getName()) {
                case "ContentProtection":
                    contentProtections.add(new ContentProtection(xpp.getAttributeValue(null, "schemeIdUri")));
                    skip(xpp);
                    break;
                case "ContentComponent":
                    contentType = contentType != null ? contentType : xpp.getAttributeValue(null, "contentType");
                    skip(xpp);
                    break;
                case "AudioChannelConfiguration":
                    defaults = withChannels(defaults, parseInt(xpp, "value", -1));
                    skip(xpp);
                    break;
                case "SegmentTemplate":
                    segmentDurationUs = parseSegmentTemplate(xpp, segmentDurationUs);
                    break;
                case "Representation":
                    representations.add(parseRepresentation(xpp, defaults, segmentDurationUs, contentProtections));
                    break;
                default:
                    skip(xpp);
            }
        }
        int type = getType(contentType != null ? contentType : defaults.mimeType, defaults.codecs);
        if (type == AdaptationSet.TYPE_UNKNOWN && !representations.isEmpty()) {
            Format first = representations.get(0).format;
            type = getType(first.mimeType, first.codecs);
        }
        return new AdaptationSet(id, type, language, representations, contentProtections);
    }

    /** ContentProtection found here is added to the set's list. */
    private Representation parseRepresentation(XmlPullParser xpp, Format defaults, long segmentDurationUs,
            List<ContentProtection> contentProtections) throws XmlPullParserException, IOException {
        Format format = parseFormat(xpp, xpp.getAttributeValue(null, "id"), defaults, parseInt(xpp, "bandwidth", -1),
                defaults.language);
        while (nextChild(xpp)) {
            switch (xpp.getName()) {
                case "ContentProtection":
                    contentProtections.add(new ContentProtection(xpp.getAttributeValue(null, "schemeIdUri")));
                    skip(xpp);
                    break;
                case "AudioChannelConfiguration":
                    format = withChannels(format, parseInt(xpp, "value", -1));
                    skip(xpp);
                    break;
                case "SegmentTemplate":
                    segmentDurationUs = parseSegmentTemplate(xpp, segmentDurationUs);
                    break;
                default:
                    skip(xpp);
            }
        }
        return new Representation(format, segmentDurationUs);
    }

    private Format parseFormat(XmlPullParser xpp, String id, Format defaults, int bitrate, String language) {
        String mimeType = xpp.getAttributeValue(null, "mimeType");
        String codecs = xpp.getAttributeValue(null, "codecs");
        String frameRate = xpp.getAttributeValue(null, "frameRate");
        int width = parseInt(xpp, "width", defaults == null ? -1 : defaults.width);
        int height = parseInt(xpp, "height", defaults == null ? -1 : defaults.height);
        int samplingRate = parseInt(xpp, "audioSamplingRate", defaults == null ? -1 : defaults.audioSamplingRate);
        if (defaults != null) {
            mimeType = mimeType != null ? mimeType : defaults.mimeType;
            codecs = codecs != null ? codecs : defaults.codecs;
        }
        float fps = defaults == null ? -1 : defaults.frameRate;
        if (frameRate != null) {
            // "25" or a fraction such as "30000/1001".
            int slash = frameRate.indexOf('/');
            fps = slash == -1 ? Float.parseFloat(frameRate)
                    : Float.parseFloat(frameRate.substring(0, slash)) / Float.parseFloat(frameRate.substring(slash + 1));
        }
        return new Format(id, mimeType, width, height, fps, defaults == null ? -1 : defaults.audioChannels,
                samplingRate, bitrate, language, codecs);
    }

    private static Format withChannels(Format f, int channels) {
        return new Format(f.id, f.mimeType, f.width, f.height, f.frameRate, channels, f.audioSamplingRate,
                f.bitrate, f.language, f.codecs);
    }

    /** The duration attribute over the timescale (default 1) in microseconds, else the inherited one. */
    private static long parseSegmentTemplate(XmlPullParser xpp, long inheritedDurationUs)
            throws XmlPullParserException, IOException {
        String duration = xpp.getAttributeValue(null, "duration");
        long timescale = parseInt(xpp, "timescale", 1);
        // Skipping the template's children drops any SegmentTimeline, so a template with no
        // duration attribute keeps the inherited duration (or -1); ExoPlayer's parser reads
        // SegmentTimeline into per-segment start times and durations.
        skip(xpp);
        return duration == null ? inheritedDurationUs : Long.parseLong(duration) * 1000000L / timescale;
    }

    private static int getType(String contentOrMimeType, String codecs) {
        if (contentOrMimeType == null) {
            return AdaptationSet.TYPE_UNKNOWN;
        } else if (contentOrMimeType.startsWith("video")) {
            return AdaptationSet.TYPE_VIDEO;
        } else if (contentOrMimeType.startsWith("audio")) {
            return AdaptationSet.TYPE_AUDIO;
        } else if (contentOrMimeType.startsWith("text") || MimeTypes.APPLICATION_TTML.equals(contentOrMimeType)
                || (MimeTypes.APPLICATION_MP4.equals(contentOrMimeType) && codecs != null
                && (codecs.startsWith("stpp") || codecs.startsWith("wvtt")))) {
            return AdaptationSet.TYPE_TEXT;
        }
        return AdaptationSet.TYPE_UNKNOWN;
    }

    /** Moves to the next child element; false once the current element's end tag is reached. */
    private static boolean nextChild(XmlPullParser xpp) throws XmlPullParserException, IOException {
        int eventType;
        while ((eventType = xpp.next()) != XmlPullParser.START_TAG) {
            if (eventType == XmlPullParser.END_TAG) {
                return false;
            } else if (eventType == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document");
            }
        }
        return true;
    }

    /** Skips the rest of the current element, children included. */
    private static void skip(XmlPullParser xpp) throws XmlPullParserException, IOException {
        while (nextChild(xpp)) {
            skip(xpp);
        }
    }

    private static int parseInt(XmlPullParser xpp, String name, int defaultValue) {
        String value = xpp.getAttributeValue(null, name);
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    private static long parseDuration(XmlPullParser xpp, String name, long defaultValue) throws ParserException {
        String value = xpp.getAttributeValue(null, name);
        return value == null ? defaultValue : parseXsDuration(value);
    }

    private static long parseDateTime(XmlPullParser xpp, String name, long defaultValue) throws ParserException {
        String value = xpp.getAttributeValue(null, name);
        return value == null ? defaultValue : parseXsDateTime(value);
    }

    /** An xs:duration such as "PT1H2M3.5S" in milliseconds; a year counts 365 days, a month 30. */
    static long parseXsDuration(String value) throws ParserException {
        Matcher m = XS_DURATION.matcher(value.trim());
        if (!m.matches()) {
            throw new ParserException("Invalid duration: " + value);
        }
        double seconds = (group(m, 2) * 365 + group(m, 3) * 30 + group(m, 4)) * 86400.0
                + group(m, 5) * 3600 + group(m, 6) * 60 + (m.group(7) == null ? 0 : Double.parseDouble(m.group(7)));
        long ms = Math.round(seconds * 1000);
        return m.group(1) != null ? -ms : ms;
    }

    private static long group(Matcher m, int group) {
        return m.group(group) == null ? 0 : Long.parseLong(m.group(group));
    }

    /** An xs:dateTime (or ISO 8601) such as "2020-10-01T10:00:00.5+02:00" in UTC milliseconds. */
    static long parseXsDateTime(String value) throws ParserException {
        Matcher m = XS_DATE_TIME.matcher(value.trim());
        if (!m.matches()) {
            throw new ParserException("Invalid date/time: " + value);
        }
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set((int) group(m, 1), (int) group(m, 2) - 1, (int) group(m, 3), (int) group(m, 4),
                (int) group(m, 5), (int) group(m, 6));
        long ms = calendar.getTimeInMillis();
        if (m.group(7) != null) {
            ms += Math.round(Double.parseDouble("0" + m.group(7)) * 1000);
        }
        if (m.group(9) != null) {
            long offsetMs = (group(m, 10) * 60 + group(m, 11)) * 60000;
            ms -= "+".equals(m.group(9)) ? offsetMs : -offsetMs;
        }
        return ms;
    }
}
