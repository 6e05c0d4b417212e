/*
 * Holds one integer constant in a final class for use elsewhere.
 */
package app.ids.secondary;

public final class TertiaryResourceIds {
    public static final int themeId = 2130969645;
}
