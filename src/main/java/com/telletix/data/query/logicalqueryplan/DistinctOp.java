/*
 * Marks a distinct step in the logical plan; it holds no data of its own, and each accept overload
 * rejects a null visitor or node before dispatching to the visitor's DistinctOp overload.
 */
package com.telletix.data.query.logicalqueryplan;

import com.telletix.data.ArgumentNullException;

//
// Op for distinct
//
	public class DistinctOp extends Op
	{
		/**
		 * Package-private, so only code in this package can create the op.
		 */
		DistinctOp()
		{
		}

		@Override
		public void accept(OpVisitor visitor, Node node)
		{
			if (visitor == null)
			{
				throw new ArgumentNullException("visitor");
			}

			if (node == null)
			{
				throw new ArgumentNullException("node");
			}

			visitor.visit(this, node);
		}

		@Override
		public <T> T accept(OpVisitorOfT<T> visitor, Node node)
		{
			if (visitor == null)
			{
				throw new ArgumentNullException("visitor");
			}

			if (node == null)
			{
				throw new ArgumentNullException("node");
			}

			return visitor.visit(this, node);
		}
	}
