/*
 * Checks how AdBreakOffset turns an ad break position string into a millisecond offset and how
 * calculated offsets sort. offsetOf wraps each position in an IMA AdBreak and returns the value
 * that calculateOffset gives for a content duration. Sorting and comparing need calculateOffset to
 * have run first on every offset involved.
 */
package ads.ima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ads.model.AdBreak;
import app.media.Owner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The ad break offset rules the break schedule rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdBreakOffsetTest {

    /**
     * The tag URL plays no part in the offset, so any string does here.
     */
    private static long offsetOf(String position, long duration) {
        return new AdBreakOffset(new AdBreak(position, Owner.IMA, "https://ads.example/tag")).calculateOffset(duration);
    }

    @Test
    public void parsesEachOffsetForm() {
        assertEquals(-1L, offsetOf("PRE", 60000));
        assertEquals(-2L, offsetOf("post", 60000));
        assertEquals(45250L, offsetOf("50%", 90550));
        // The clock form is read as hours, minutes, seconds and milliseconds: 3600000 + 120000 +
        // 3000 + 250 = 3723250, with the duration unused.
        assertEquals(3723250L, offsetOf("01:02:03.250", 0));
        assertEquals(30000L, offsetOf("30", 0));
        assertEquals(2500L, offsetOf("2.5", 0));
        assertEquals(2250L, offsetOf("2.25", 0));
    }

    @Test
    public void unparsableOffsetStaysUnknown() {
        // A fractional percentage and a null position both give the unknown marker −3 rather than
        // throwing.
        assertEquals(-3L, offsetOf("50.5%", 60000));
        assertEquals(-3L, offsetOf(null, 60000));
    }

    @Test
    public void sortsPreFirstAndPostLast() {
        List<AdBreakOffset> breaks = new ArrayList<>();
        for (String position : Arrays.asList("post", "00:01:00", "pre", "10")) {
            AdBreakOffset offset = new AdBreakOffset(new AdBreak(position, Owner.IMA, "t"));
            // Each offset must be calculated before sorting, or compareTo throws as in the last
            // test.
            offset.calculateOffset(120000);
            breaks.add(offset);
        }
        // Post is −2 yet sorts after the positive offsets 10000 and 60000, so the ordering handles
        // the pre and post markers apart from their numbers.
        Collections.sort(breaks);
        assertEquals("pre", breaks.get(0).adBreak.getOffset());
        assertEquals("10", breaks.get(1).adBreak.getOffset());
        assertEquals("00:01:00", breaks.get(2).adBreak.getOffset());
        assertEquals("post", breaks.get(3).adBreak.getOffset());
    }

    @Test(expected = UnsupportedOperationException.class)
    public void comparingUncalculatedOffsetsFails() {
        AdBreakOffset calculated = new AdBreakOffset(new AdBreak("pre", Owner.IMA, "t"));
        calculated.calculateOffset(0);
        // The argument was never calculated, so comparing against it throws.
        calculated.compareTo(new AdBreakOffset(new AdBreak("post", Owner.IMA, "t")));
    }
}
