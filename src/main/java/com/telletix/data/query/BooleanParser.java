package com.telletix.data.query;

/**
 * Parses the text of a SWQL boolean literal.
 */
public final class BooleanParser {

	private BooleanParser() {
	}

	/**
	 * @param value "true" or "false" in any case, or a number (non-zero is true).
	 * @return The boolean value.
	 * @throws NumberFormatException when the text is not a boolean.
	 */
	public static boolean Parse(String value) {
		if (value == null)
			throw new NumberFormatException("null is not a boolean value");
		String text = value.trim();
		if ("true".equalsIgnoreCase(text))
			return true;
		if ("false".equalsIgnoreCase(text))
			return false;
		return Long.parseLong(text) != 0;
	}
}
