/*
 * Immutable file and type pair; neither value is checked or normalised here.
 */
package app.source;

/**
 * One media source: its file URL and type.
 */
public final class Source {
    private final String file;
    private final String type;

    public Source(String file, String type) {
        this.file = file;
        this.type = type;
    }
}
