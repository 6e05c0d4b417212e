/*
 * Static helpers that build Option instances with generated or given labels.
 */
package quality;

/**
 * Builds the page's quality options.
 */
public final class OptionFactory {
    private OptionFactory() {
    }

    /**
     * The automatic choice; it sorts above every real level.
     */
    public static Option auto() {
        // An Integer.MAX_VALUE bitrate puts it last in ascending order.
        return new Option(0, 0, Integer.MAX_VALUE, "Auto");
    }

    public static Option forFormat(int width, int height, int bitrate) {
        // Height 720 gives "720p". Height 0 with bitrate 1234567 gives "1234 kbps", truncated by
        // integer division.
        return new Option(width, height, bitrate, height > 0 ? height + "p" : (bitrate / 1000) + " kbps");
    }

    public static Option create(int width, int height, int bitrate, String label) {
        return new Option(width, height, bitrate, label);
    }
}
