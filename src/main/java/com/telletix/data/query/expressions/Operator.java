/*
 * Lists the arithmetic operators, each with a fixed code from 0 to 4.
 */
package com.telletix.data.query.expressions;

/**
 * Arithmetic operators.
 */
public enum Operator {
	Add(0),
	Sub(1),
	Mult(2),
	Div(3),
	Mod(4);

	private final int value;

	private Operator(final int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
