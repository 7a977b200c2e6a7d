package com.telletix.data.query.logicalqueryplan;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.swql.ReturnFormat;

/**
 * <p>
 * The query plan after the pre-processor rewrote the original SQL statement.
 * </p>
 */
public class QueryPlan {
	/**
	 * <p>
	 * The root of the logical operator tree.
	 * </p>
	 */
	private final Node root;

	/**
	 * <p>
	 * Whether the plan should be optimized.
	 * </p>
	 */
	private final boolean shouldBeOptimized;

	/**
	 * The return format of the query.
	 */
	private final ReturnFormat returnFormat;

	/**
	 * Creates a new instance of the <c>QueryPlan</c> class.
	 * 
	 * @param root
	 *            the root node
	 * @param shouldBeOptimized
	 *            flag if optimized
	 * @param returnFormat
	 *            the return format of the query
	 * @exception ArgumentNullException
	 *                when root is null
	 */
	public QueryPlan(Node root, boolean shouldBeOptimized, ReturnFormat returnFormat) {
		if (root == null) {
			throw new ArgumentNullException("root");
		}

		this.root = root;
		this.shouldBeOptimized = shouldBeOptimized;
		this.returnFormat = returnFormat;
	}

	/**
	 * Get the root node.
	 * 
	 * @return the root node
	 */
	public Node getRoot() {
		return this.root;
	}

	/**
	 * Check if the plan should be optimized.
	 * 
	 * @return flag should be optimized
	 */
	public boolean shouldBeOptimized() {
		return this.shouldBeOptimized;
	}

	/**
	 * Get the return format.
	 * 
	 * @return the return format
	 */
	public ReturnFormat getReturnFormat() {
		return returnFormat;
	}
}
