/*
 * Reports the Kotlin runtime version, or null when the Kotlin classes are absent at runtime.
 */
package app.heartbeat;

public final class LibraryVersions {

    public static String getVersion() {
        try {
            return kotlin.KotlinVersion.CURRENT.toString();
        } catch(NoClassDefFoundError ex) {
            return null;
        }
    }

}
