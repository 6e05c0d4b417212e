/*
 * Payload holding a single name string, set once, with no getter.
 */
package app.model;

public class NamePayload implements Payload {
    private final String name;

    public NamePayload(final String name) {
        this.name = name;
    }
}
