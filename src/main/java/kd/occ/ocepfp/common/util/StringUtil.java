/*
 * Tells whether a string is null or empty; text made only of spaces counts as present.
 */
package kd.occ.ocepfp.common.util;

public class StringUtil {

	public static boolean isNull(String value) {
		return value == null || value.isEmpty();
	}
}
