package com.taldetec.ngs.dataaccess.org.util;

/**
 * Field checks used when an organization and its administrator are validated.
 */
public class ValidationUtils {

	/**
	 * Null, empty or blank.
	 */
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.trim().isEmpty();
	}

	/**
	 * Null counts as too short.
	 */
	public static boolean hasMinimumCharacterLength(String str, int minLength) {
		return str != null && str.length() >= minLength;
	}

	public static boolean isExceedingAllowedMaximumLength(String str, int maxLength) {
		return str != null && str.length() > maxLength;
	}

	/**
	 * Letters with spaces, dots, apostrophes and hyphens.
	 */
	public static boolean isAlphabetWithAllowedSpChr(String str) {
		return str != null && str.matches("[\\p{L} .'\\-]+");
	}
}
