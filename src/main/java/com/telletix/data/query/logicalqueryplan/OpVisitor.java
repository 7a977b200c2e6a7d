/*
 * Walks a logical query plan tree depth-first by double dispatch: each node's Op calls back the
 * visit overload for its own type, and every default overload just recurses into the node's
 * children in order. Subclasses override only the overloads they care about, and the four join
 * kinds share one join hook.
 */
package com.telletix.data.query.logicalqueryplan;

/** 
 Abstract base class used to execute the Visitor pattern on the <see cref="Op" />'s in a
 logical query plan
*/
	abstract class OpVisitor
	{
		/**
		 * Reached when an Op's accept calls back with its static type still Op, as Op's own accept
		 * does; only op types that override accept reach their typed overload.
		 */
		void visit(Op op, Node node)
		{
			throw new UnsupportedOperationException(String.format("Visit is not implemented for %s",op.getClass().getName()));
		}

		void visit(SelectionOp op, Node node)
		{
			this.visitDefault(node);
		}

		void visit(UnionOp op, Node node)
		{
			this.visitDefault(node);
		}

		void visit(ProjectionOp op, Node node)
		{
			this.visitDefault(node);
		}

		void visit(ProductOp op, Node node)
		{
			this.visitDefault(node);
		}

		void visit(QueryPlan exp, Node node)
		{
			this.visitDefault(node);
		}

		void visit(ScanOp rel, Node node)
		{
			this.visitDefault(node);
		}

		void visit(PassThroughScanOp rel, Node node)
		{
			this.visitDefault(node);
		}

		/**
		 * All four join overloads go through visitJoinOp, so one override there covers every join
		 * kind.
		 */
		void visit(InnerJoinOp joinOp, Node node)
		{
			this.visitJoinOp(joinOp, node);
		}

		void visit(LeftOuterJoinOp joinOp, Node node)
		{
			this.visitJoinOp(joinOp, node);
		}

		void visit(RightOuterJoinOp joinOp, Node node)
		{
			this.visitJoinOp(joinOp, node);
		}

		void visit(FullOuterJoinOp joinOp, Node node)
		{
			this.visitJoinOp(joinOp, node);
		}

		void visit(SortOp sortOp, Node node)
		{
			this.visitDefault(node);
		}

		void visit(RowWindowOp rowWindowOp, Node node)
		{
			this.visitDefault(node);
		}

		void visit(RowPercentageOp rowPercentageOp, Node node)
		{
			this.visitDefault(node);
		}

		void visit(GroupByOp groupByOp, Node node)
		{
			this.visitDefault(node);
		}

		void visit(DistinctOp distinctOp, Node node)
		{
			this.visitDefault(node);
		}

		void visit(QuerySchemaEnumerationOp querySchemaEnumerationOp, Node node)
		{
			this.visitDefault(node);
		}

		protected void visitDefault(Node node)
		{
			this.visitChildren(node);
		}

		/**
		 * Dispatches through each child's own Op so the child's accept picks the overload;
		 * children are visited in their list order.
		 */
		protected void visitChildren(Node node)
		{
			for (Node child : node.getChildren())
			{
				child.getOp().accept(this, child);
			}
		}

		/**
		 * Unlike visitChildren, this dispatches on the node itself, so an override can re-enter
		 * the walk at any node.
		 */
		protected void visitNode(Node node)
		{
			node.getOp().accept(this, node);
		}

		protected void visitJoinOp(JoinOp joinOp, Node node)
		{
			this.visitDefault(node);
		}

		void visit(SubqueryOp subqueryOp, Node node) {
			this.visitDefault(node);
		}
	}
