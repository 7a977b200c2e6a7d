/*
 * Runs the same depth-first double-dispatch walk over a logical query plan as the void visitor,
 * but each visit returns a T. The default overloads visit the children in order and return null,
 * dropping whatever the children returned. A subclass that needs child results must override the
 * overload and combine them itself, for example by calling visitNode on each child.
 */
package com.telletix.data.query.logicalqueryplan;

/** 
 Generic base class used to execute the Visitor pattern on the <see cref="Op" />'s in a
 logical query plan

 <typeparam name="T">
 Identifies the return type that each visit method returns.
 </typeparam>
*/
	public abstract class OpVisitorOfT<T>
	{
		/**
		 * Hit when accept calls back with the static type Op, as Op's base accept does; overloads
		 * are chosen at compile time, so an op type needs its own accept override to reach its
		 * typed visit.
		 */
		T visit(Op op, Node node)
		{
			throw new UnsupportedOperationException(String.format("Visit is not implemented for %s",op.getClass().getName()));
		}

		public T visit(SelectionOp op, Node node)
		{
			return visitDefault(node);
		}

		public T visit(UnionOp op, Node node)
		{
			return visitDefault(node);
		}

		public T visit(ProjectionOp op, Node node)
		{
			return visitDefault(node);
		}

		public T visit(ProductOp op, Node node)
		{
			return visitDefault(node);
		}

		public T visit(QueryPlan exp, Node node)
		{
			return visitDefault(node);
		}

		public T visit(ScanOp rel, Node node)
		{
			return visitDefault(node);
		}

		public T visit(PassThroughScanOp rel, Node node)
		{
			return visitDefault(node);
		}

		/**
		 * Every join kind goes through visitJoinOp, so overriding that one method handles inner,
		 * left, right and full joins alike.
		 */
		public T visit(InnerJoinOp joinOp, Node node)
		{
			return visitJoinOp(joinOp, node);
		}

		public T visit(LeftOuterJoinOp joinOp, Node node)
		{
			return visitJoinOp(joinOp, node);
		}

		public T visit(RightOuterJoinOp joinOp, Node node)
		{
			return visitJoinOp(joinOp, node);
		}

		public T visit(FullOuterJoinOp joinOp, Node node)
		{
			return visitJoinOp(joinOp, node);
		}

		public T visit(SortOp sortOp, Node node)
		{
			return visitDefault(node);
		}

		public T visit(RowPercentageOp percentageOp, Node node)
		{
			return visitDefault(node);
		}

		public T visit(RowWindowOp rowWindowOp, Node node)
		{
			return visitDefault(node);
		}

		public T visit(GroupByOp groupByOp, Node node)
		{
			return visitDefault(node);
		}

		public T visit(DistinctOp distinctOp, Node node)
		{
			return visitDefault(node);
		}

		/**
		 * Returns null after walking the children, so visitNode on an op type with no override
		 * yields null rather than a combined value.
		 */
		protected T visitDefault(Node node)
		{
			this.visitChildren(node);
			return null;
		}

		protected void visitChildren(Node node)
		{
			for (Node child : node.getChildren())
			{
				// The value each child's visit returns is dropped here.
				child.getOp().accept(this, child);
			}
		}

		protected T visitNode(Node node)
		{
			// Returns whatever the node's own typed visit produces.
			return node.getOp().accept(this, node);
		}

		protected T visitJoinOp(JoinOp joinOp, Node node)
		{
			return visitDefault(node);
		}

		public T visit(SubqueryOp subqueryOp, Node node) {
			return visitDefault(node);
		}

		public T visit(QuerySchemaEnumerationOp querySchemaEnumerationOp, Node node) {
			return visitDefault(node);
		}
	}
