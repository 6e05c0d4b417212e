/*
 * Holds two integer constants in a final class for use elsewhere.
 */
package app.ids.primary;

public final class SecondaryResourceIds {
	public static final int firstDrawableId = 2131165979;
	public static final int secondDrawableId = 2131165980;
}
