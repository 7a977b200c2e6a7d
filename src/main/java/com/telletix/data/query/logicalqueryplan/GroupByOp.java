/*
 * Plan operator for grouping, holding the list of key expressions to group by; both accept
 * overloads reject a null visitor or node and then dispatch to the visitor's GroupByOp overload.
 */
package com.telletix.data.query.logicalqueryplan;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.swql.ast.SwqlExpression;

import java.util.List;

//
// Op for group bys
//
	public class GroupByOp extends Op
	{
		/**
		 * Kept as given: the list is stored and returned as the same reference, so changes made
		 * through getGroupByKeys reach this op.
		 */
		private List<SwqlExpression> groupByKeys;

		public List<SwqlExpression> getGroupByKeys()
		{
			return groupByKeys;
		}
		void setGroupByKeys(List<SwqlExpression> value)
		{
			groupByKeys = value;
		}

		/**
		 * The keys are not checked, so a null list is accepted and later returned as null.
		 */
		GroupByOp(List<SwqlExpression> groupByKeys)
		{
			this.setGroupByKeys(groupByKeys);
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
