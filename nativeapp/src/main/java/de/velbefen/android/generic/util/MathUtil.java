/*
 * Clamps value into min..max; for example, 15 with 0..10 gives 10.
 */
package de.velbefen.android.generic.util;

public class MathUtil {

	public static int minMaxIn(int value, int min, int max) {

		return Math.max(min, Math.min(value, max));
	}
}
