package com.telletix.data.query.logicalqueryplan;

import com.telletix.data.ArgumentNullException;

/**
 * <p>
 * This class represents a product operator.
 * </p>
 */
public class ProductOp extends Op {
	/**
	 * Uses a visitor to visit a logical query plan.
	 * 
	 * @param visitor
	 *            the visitor
	 * @param node
	 *            the node
	 */
	@Override
	public void accept(OpVisitor visitor, Node node) {
		if (visitor == null)
			throw new ArgumentNullException("visitor");

		if (node == null)
			throw new ArgumentNullException("node");

		visitor.visit(this, node);
	}

	/**
	 * Uses a visitor to visit a logical query plan.
	 * 
	 * @param visitor
	 *            the visitor
	 * @param node
	 *            the node
	 */
	@Override
	public <T> T accept(OpVisitorOfT<T> visitor, Node node) {
		if (visitor == null)
			throw new ArgumentNullException("visitor");

		if (node == null)
			throw new ArgumentNullException("node");

		return visitor.visit(this, node);
	}
}
