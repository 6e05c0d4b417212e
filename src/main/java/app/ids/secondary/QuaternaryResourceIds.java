/*
 * Holds three integer constants in a final class for use elsewhere.
 */
package app.ids.secondary;

public final class QuaternaryResourceIds {
	public static final int firstDimenId = 2131166039;
	public static final int secondDimenId = 2131166040;
	public static final int thirdDimenId = 2131166041;
}
