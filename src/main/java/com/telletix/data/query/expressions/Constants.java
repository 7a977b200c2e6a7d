/*
 * Holds one shared string constant as a static final field.
 */
package com.telletix.data.query.expressions;

public class Constants {
	public static final String SplitStringToArrayFunctionSeparator = ("|§|§|");
}
