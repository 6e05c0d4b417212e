/*
 * Walks a playlist's tag lines once, in order, keeping a running playback time so that each date
 * tag is stamped with the offset at which it occurs. EXTINF lines only advance that clock.
 * PROGRAM-DATE-TIME lines become point entries, and DATERANGE lines become ranges that carry their
 * full attribute map. Malformed numbers and dates fall back instead of throwing, so one bad line
 * never drops the entries around it.
 */
package parsing;

import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.model.HeadersDurationRange;
import app.model.ProgramDateTime;
import app.model.TimedPayload;

/**
 * Reads the timed entries of an HLS media playlist's tags: each EXT-X-PROGRAM-DATE-TIME and each
 * EXT-X-DATERANGE, placed at the playlist time (seconds, summed from EXTINF) where it appears.
 */
public final class TagParser {
    private static final String PROGRAM_DATE_TIME = "#EXT-X-PROGRAM-DATE-TIME:";
    private static final String DATE_RANGE = "#EXT-X-DATERANGE:";
    private static final String INF = "#EXTINF:";
    /**
     * Captures NAME=value pairs, where a value is either a whole double-quoted string with its
     * commas kept or everything up to the next comma; ID="a,b",DURATION=30 yields ID with the
     * quoted "a,b" and DURATION with 30.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

    private TagParser() { }

    public static List<TimedPayload> parseTags(List<String> tags) {
        List<TimedPayload> entries = new ArrayList<>();
        // Seconds from the playlist start; a tag is stamped with the sum of the EXTINF durations
        // seen before it.
        double time = 0;
        for (String tag : tags) {
            if (tag.startsWith(INF)) {
                String duration = tag.substring(INF.length());
                int comma = duration.indexOf(',');
                // EXTINF:9.5,Title adds 9.5; a bad or empty duration adds 0, so later stamps are
                // not pushed off.
                time += parseDouble(comma >= 0 ? duration.substring(0, comma) : duration, 0);
            } else if (tag.startsWith(PROGRAM_DATE_TIME)) {
                Date date = parseDate(tag.substring(PROGRAM_DATE_TIME.length()));
                if (date != null) {
                    // Start and end are the same time, so the entry marks an instant.
                    entries.add(new ProgramDateTime("PROGRAM-DATE-TIME", time, time, date));
                }
            } else if (tag.startsWith(DATE_RANGE)) {
                Map<String, String> attributes = new LinkedHashMap<>();
                Matcher matcher = ATTRIBUTE.matcher(tag.substring(DATE_RANGE.length()));
                while (matcher.find()) {
                    String value = matcher.group(2);
                    if (value.startsWith("\"")) {
                        // Strips the surrounding quotes; the pattern only matches a quoted value
                        // when both quotes are present.
                        value = value.substring(1, value.length() - 1);
                    }
                    // A repeated attribute name overwrites the earlier value while keeping its
                    // first position in the map.
                    attributes.put(matcher.group(1), value);
                }
                String startDate = attributes.get("START-DATE");
                Date date = startDate == null ? null : parseDate(startDate);
                double duration = parseDouble(attributes.get("DURATION"), 0);
                // Added even without START-DATE or DURATION, in which case date is null and the
                // range ends where it starts; at time 12 with DURATION=30 the range spans 12 to
                // 42.
                entries.add(new HeadersDurationRange(attributes, attributes.get("ID"), time,
                        time + duration, tag, date, duration));
            }
        }
        return entries;
    }

    private static Date parseDate(String value) {
        try {
            // Any exception from the xs:dateTime parse yields null, so the caller skips a
            // PROGRAM-DATE-TIME tag and keeps a DATERANGE without a date.
            return new Date(Util.parseXsDateTime(value.trim()));
        } catch (Exception e) {
            return null;
        }
    }

    private static double parseDouble(String value, double fallback) {
        try {
            return value == null ? fallback : Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
