/*
 * Immutable payload of one boolean value, set once, read back through getFlag.
 */
package app.model;

public class BooleanValue implements Payload {
    private final boolean flag;

    public BooleanValue(final boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }
}
