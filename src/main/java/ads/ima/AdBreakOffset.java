/*
 * Turns an ad break's position string into a millisecond offset and orders breaks by it.
 * calculateOffset must run on both objects before compareTo, which throws while either still holds
 * the -3 "not calculated" marker. Accepted forms are "pre" and "post" (stored as -1 and -2), a
 * whole-number percentage of the content duration, an h:m:s timecode with up to three fraction
 * digits, decimal seconds, and whole seconds. A string that fails to parse is logged and leaves
 * the previous offset in place.
 */
package ads.ima;

import android.util.Log;

import ads.model.AdBreak;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Calculates a JWAdBreak's raw offset value from position string and video duration.
 */
final class AdBreakOffset
        implements Comparable {

    /**
     * Used with find(), so the timecode may sit inside a longer string; the separator before the
     * fraction matches any single character, and the fraction group may be empty.
     */
    private static final Pattern TIMECODE_PATTERN = Pattern.compile("([0-9]+):([0-9]+):([0-9]+).?([0-9]{0,3})");
    AdBreak adBreak;
    // -3 while not calculated, -1 for "pre", -2 for "post"
    long offset = -3L;

    public AdBreakOffset(AdBreak adBreak) {
        this.adBreak = adBreak;
    }

    /**
     * Calculates the AdBreak's offset. Returns offset and stores it in this object.
     *
     * @param videoDuration Ms length of the content video
     * @return Offset as ms from beginning of content
     */
    public final long calculateOffset(long videoDuration) {
        String pos = adBreak.getOffset();
        // A null position is treated as empty, which falls through to the whole-seconds branch,
        // fails to parse and is logged.
        if (pos == null) {
            pos = "";
        }
        if (pos.equalsIgnoreCase("pre")) {
            offset = -1L;
        } else if (pos.equalsIgnoreCase("post")) {
            offset = -2L;
        } else {
            if (pos.contains("%")) {
                String percStr = pos.substring(0, pos.indexOf("%"));
                try {
                    long percentage = Long.parseLong(percStr);
                    // Divides before multiplying, so truncation to whole milliseconds happens
                    // first: 600000 ms at "25%" gives 6000 * 25 = 150000. Anything before "%" that
                    // is not a whole number, such as "12.5", is logged instead.
                    offset = videoDuration / 100 * percentage;
                } catch (NumberFormatException e) {
                    Log.e("JWPlayerSDK", "Invalid AdBreak offset: " + pos);
                }
            } else if (pos.contains(":")) {
                // Regex for parsing timecodes
                Matcher matcher = TIMECODE_PATTERN.matcher(pos);
                if (matcher.find()) {
                    String hours = matcher.group(1);
                    String minutes = matcher.group(2);
                    String seconds = matcher.group(3);
                    String fraction = matcher.group(4);
                    try {
                        // Fraction digits are a decimal fraction of a second: "01:02:03.250" gives 3000 +
                        // 250 + 120000 + 3600000 = 3723250.
                        offset =
                                1000 * Long.parseLong(seconds) + (fraction.isEmpty() ? 0 : Math.round(1000 * Double.parseDouble("0." + fraction)))
                                        + 1000 * 60 * Long.parseLong(minutes) + 60 * 1000 * 60 * Long.parseLong(hours);
                    } catch (NumberFormatException e) {
                        Log.e("JWPlayerSDK", "Invalid AdBreak offset timecode: " + pos);
                    }
                } else {
                    Log.e("JWPlayerSDK", "Invalid AdBreak offset timecode: " + pos);
                }
            } else if (pos.contains(".")) {
                // offsets like 2.5 for 2500ms
                int delim = pos.indexOf(".");
                String secondsStr = pos.substring(0, delim);
                String fractionStr = pos.substring(delim + 1, pos.length());
                try {
                    // The fraction is a decimal fraction of a second: "2.5" gives 2000 + 500 = 2500.
                    offset =
                            1000 * Long.parseLong(secondsStr) + Math.round(1000 * Double
                                    .parseDouble("0." + fractionStr));
                } catch (NumberFormatException e) {
                    Log.e("JWPlayerSDK", "Invalid AdBreak fractional offset: " + pos);
                }
            } else {
                try {
                    // Plain whole seconds: "30" gives 30000.
                    offset = 1000 * Long.parseLong(pos);
                } catch (NumberFormatException e) {
                    Log.e("JWPlayerSDK", "Invalid AdBreak offset: " + pos);
                }
            }
        }

        return offset;
    }

    @Override
    public final int compareTo(Object o) {
        AdBreakOffset other = (AdBreakOffset) o;
        if (offset == -3L || other.offset == -3L) {
            throw new UnsupportedOperationException("Cannot compare ImaAdBreaks when offset is unknown. "
                    + "Call ImaAdBreak.calculateOffset() first before comparing ImaAdBreaks");
        }
        if (Float.compare(offset, other.offset) == 0) {
            return 0;
        }
        // Preroll sorts before everything and postroll after everything: pre against 5000 returns
        // -1, 5000 against post returns -1, post against 5000 returns 1. Equal offsets, including
        // two prerolls, already returned 0 above.
        if (offset == -1L || other.offset == -2L) {
            return -1;
        } else if (offset == -2L || other.offset == -1L) {
            return 1;
        }
        // Ordinary offsets compare as float values of their milliseconds.
        return Float.compare(offset, other.offset);
    }
}
