package app.model;

/**
 * Payload holding a single boolean that is set once and never exposed.
 */
public class FlagPayload implements Payload{
    private final boolean flag;

    public FlagPayload(final boolean flag) {
        this.flag = flag;
    }
}
