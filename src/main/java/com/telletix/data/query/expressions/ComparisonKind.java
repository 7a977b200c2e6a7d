package com.telletix.data.query.expressions;

/**
 * Comparison kinds allowed for expression
 */
public enum ComparisonKind {
	/**
	 * Strictly lower than - &lt;
	 */
	Lower(0),

	/**
	 * Not lower than (Lower operator with NOT) - !&lt;
	 */
	NotLower(1),

	/**
	 * Lower or equal - &lt;=
	 */
	LowerOrEqual(2),

	/**
	 * Equal - =
	 */
	Equal(3),

	/**
	 * Not equal - !=
	 */
	NotEqual(4),

	/**
	 * Greater or equal - >=
	 */
	GreaterOrEqual(5),

	/**
	 * Strictly greater than - >
	 */
	Greater(6),

	/**
	 * Not greater than (greater operator with NOT) - !>
	 */
	NotGreater(7),

	/**
	 * Equal to one of a list of values - IN
	 */
	In(8),

	/**
	 * Not equal to one of a list of values - NOT IN
	 */
	NotIn(9);

	private final int value;

	private ComparisonKind(final int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
