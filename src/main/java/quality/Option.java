/*
 * Quality level shown by the page, ordered ascending by bitrate and then by height. index and
 * trackIndex are set after construction; size, bitrate and label are fixed.
 */
package quality;

/**
 * One quality level the page lists: its place in the list, the video track it selects (-1 for
 * automatic), its size, bitrate and label. Sorted by bitrate, then height.
 */
public final class Option implements Comparable<Option> {
    private int index;
    /**
     * Stays -1, meaning the automatic choice, until setTrackIndex is called.
     */
    private int trackIndex = -1;
    private final int width;
    private final int height;
    private final int bitrate;
    private final String label;

    public Option(int width, int height, int bitrate, String label) {
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.label = label;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public int compareTo(Option other) {
        int byBitrate = Integer.compare(bitrate, other.bitrate);
        // Example: two levels at bitrate 1000000 with heights 720 and 480 tie on bitrate, so 480
        // sorts first.
        return byBitrate != 0 ? byBitrate : Integer.compare(height, other.height);
    }
}
