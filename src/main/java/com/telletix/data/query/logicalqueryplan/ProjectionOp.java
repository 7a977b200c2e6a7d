package com.telletix.data.query.logicalqueryplan;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.util.ArgumentCheck;

import java.util.List;

/**
 * <p>
 * This class represents a projection operator.
 * </p>
 */
public class ProjectionOp extends Op {
	/**
	 * Creates a new instance of the <c>ProjectionOp</c> class.
	 * 
	 * @param outputs
	 *            the outputs list
	 */
	ProjectionOp(List<VarRef> outputs) {
		ArgumentCheck.notNull(outputs, "outputs");
		super.getOutputs().addAll(outputs);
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
