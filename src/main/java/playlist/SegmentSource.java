/*
 * Immutable holder of one alternative stream file; Segment keeps these in its sources list.
 */
package playlist;

/**
 * One more stream file a playlist item can be played from.
 */
public final class SegmentSource {
    private final String file;

    public SegmentSource(String file) {
        this.file = file;
    }

    public String getFile() {
        return file;
    }
}
