package app.model;

/**
 * Title and label are set once and have no getters.
 */
public class TitledPayload implements Payload{
    private final String title;
    private final String label;

    public TitledPayload(final String title, final String label) {
        this.title = title;
        this.label = label;
    }
}
