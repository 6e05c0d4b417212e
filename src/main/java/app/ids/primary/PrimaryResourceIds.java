/*
 * Holds three integer constants in a final class for use elsewhere.
 */
package app.ids.primary;

public final class PrimaryResourceIds {
	public static final int firstId = 2130968631;
	public static final int secondId = 2130969300;
	public static final int thirdId = 2130969556;
}
