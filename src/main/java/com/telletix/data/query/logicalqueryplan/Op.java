package com.telletix.data.query.logicalqueryplan;

import java.util.ArrayList;
import java.util.List;

/** 
 <see cref="Op" /> is top level abstract class for all logical query plan operators. It contains a list of
 <see cref="VarRef" />s produced as a result of execution of the logical query plan operator.
*/
	public abstract class Op
	{
		protected Op()
		{
			this.outputs = new ArrayList<VarRef>();
		}
		private ArrayList<VarRef> outputs;
		public List<VarRef> getOutputs()
		{
			return this.outputs;
		}
		public void setOutputs(ArrayList<VarRef> value)
		{
			this.outputs = value;
		}

		/** 
		 Executes the standard Visitor pattern, due to generic implementation of <see cref="OpVisitorOfT" /> it still retains strong typing.
		 
		 <param name="visitor">Instance of <see cref="OpVisitorOfT" /> which is visiting this node in the logical query plan.</param>
		 <param name="node">The <see cref="Node" /> which contains this operator.</param>
		 */
		public <T> T accept(OpVisitorOfT<T> visitor, Node node)
		{
			return visitor.visit(this, node);
		}

		/** 
		 Executes the standard Visitor pattern.
		 
		 <param name="visitor">Instance of <see cref="OpVisitor" /> which is visiting this node in the logical query plan.</param>
		 <param name="node">The <see cref="Node" /> which contains this operator.</param>
		 */
		public void accept(OpVisitor visitor, Node node)
		{
			visitor.visit(this, node);
		}
	}
