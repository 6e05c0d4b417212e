/*
 * Immutable payload of one boolean flag, set once and read through getFlag.
 */
package app.model;

public class FlagValue implements Payload {
    private final boolean flag;

    public FlagValue(final boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }
}
