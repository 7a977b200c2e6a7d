package com.telletix.data.query.logicalqueryplan;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.swql.ast.SwqlExpression;

/** 
 Represents an inner join of the expression nodes on each side.
*/
	public class InnerJoinOp extends JoinOp
	{
		/** 
		 Construct a new inner join with the specified condition.
		 
		 <param name="condition">Condition used as the ON clause of the join. Must not be null.
		 </param>
		 */
		public InnerJoinOp(SwqlExpression condition)
		{
			super(condition);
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
