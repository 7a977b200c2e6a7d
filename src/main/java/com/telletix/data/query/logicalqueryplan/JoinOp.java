package com.telletix.data.query.logicalqueryplan;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.swql.ast.SwqlExpression;

/** 
 Represents an abstract base class for all join operations, contains a condition property
 that contains the predicate used to identify the join.
*/
	public abstract class JoinOp extends Op
	{
		/** 
		 Construct a new join operation
		 
		 <param name="condition">Condition used as the ON clause of the join. Must not be null.
		 </param>
		 */
		protected JoinOp(SwqlExpression condition)
		{
			if (condition == null)
			{
				throw new ArgumentNullException("condition");
			}

			this.condition = condition;
		}

		/** 
		 Condition used as the ON clause of the join
		 */
		private SwqlExpression condition;
		public SwqlExpression getCondition()
		{
			return this.condition;
		}
		public void setCondition(SwqlExpression value)
		{
			this.condition = value;
		}
	}
