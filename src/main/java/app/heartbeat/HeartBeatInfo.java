/*
 * Immutable name and version pair. equals is not overridden, so a HashSet keeps two infos with
 * equal fields as separate entries.
 */
package app.heartbeat;

/**
 * One library's name and version, shown as "name/version" in the user agent.
 */
public final class HeartBeatInfo {
    private final String name;
    private final String version;

    public HeartBeatInfo(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
