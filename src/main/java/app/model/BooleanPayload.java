/*
 * Immutable payload of one boolean, set once and read through getFlag.
 */
package app.model;

public class BooleanPayload implements Payload {
    private final boolean flag;

    public BooleanPayload(final boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }
}
