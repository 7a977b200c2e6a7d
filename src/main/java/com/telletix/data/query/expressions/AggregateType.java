package com.telletix.data.query.expressions;

/**
 * Type of the aggregate.
 * 
 */
public enum AggregateType {
	/**
	 * Count
	 */
	Count,
	/**
	 * Sum
	 */
	Sum,
	/**
	 * Average
	 */
	Avg,
	/**
	 * Maximum
	 */
	Max,
	/**
	 * Minimum
	 */
	Min
}
