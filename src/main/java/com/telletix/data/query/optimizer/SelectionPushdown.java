/*
 * Rewrites a logical query plan so that filters sit closer to the scans they test.
 * processQueryPlan walks the tree from the root again and again, and stops after a pass that
 * changes nothing; the modified flag records whether a pass moved a selection. A selection over a
 * join whose condition names a single entity moves below the join onto the side that scans that
 * entity. A selection above a subquery is handed to SelectionSubqueryPushdown to be pushed inside
 * it. After their children are visited, projection, group-by and sort nodes drop child selections
 * left without a condition, and the insideUnion flag, saved and restored around unions and
 * subqueries, steers how getProject finds a subquery's projection.
 */
package com.telletix.data.query.optimizer;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.query.logicalqueryplan.GroupByOp;
import com.telletix.data.query.logicalqueryplan.JoinOp;
import com.telletix.data.query.logicalqueryplan.LeftOuterJoinOp;
import com.telletix.data.query.logicalqueryplan.Node;
import com.telletix.data.query.logicalqueryplan.Op;
import com.telletix.data.query.logicalqueryplan.OpVisitorOfT;
import com.telletix.data.query.logicalqueryplan.ProjectionOp;
import com.telletix.data.query.logicalqueryplan.QueryPlan;
import com.telletix.data.query.logicalqueryplan.RightOuterJoinOp;
import com.telletix.data.query.logicalqueryplan.ScanOp;
import com.telletix.data.query.logicalqueryplan.SelectionOp;
import com.telletix.data.query.logicalqueryplan.SortOp;
import com.telletix.data.query.logicalqueryplan.SubqueryOp;
import com.telletix.data.query.logicalqueryplan.UnionOp;
import com.telletix.data.swql.ast.DefaultSwqlExpressionVisitor;
import com.telletix.data.swql.ast.EntityExpression;
import com.telletix.data.swql.ast.EntityRef;
import com.telletix.data.swql.ast.SwqlExpression;

import java.util.ArrayList;
import java.util.List;

/**
 * Pushes selection operator nodes down the query plan tree.
 */
class SelectionPushdown extends OpVisitorOfT<Node> {
	/**
	 * Set by any rewrite in the current pass; processQueryPlan clears it before each pass and
	 * stops after a pass that leaves it false.
	 */
	private boolean modified;
	/**
	 * True while visiting beneath a union but not within a subquery below it; getProject then
	 * searches upward instead of downward.
	 */
	private boolean insideUnion;

	void processQueryPlan(final QueryPlan queryPlan) {
		if (queryPlan == null) {
			throw new ArgumentNullException("queryPlan");
		}

		// Passes repeat until a fixed point: for example, one pass turns Selection(Join(Scan A,
		// Scan B)) into Join(Selection(Scan A), Scan B), and the next pass changes nothing, so the
		// loop ends.
		do {
			this.modified = false;
			this.visitNode(queryPlan.getRoot());	
		} while (this.modified);		
	}

	@Override
	public Node visit(final ProjectionOp op, final Node node) {
		// Children are visited first so selections they leave without a condition are seen by the
		// cleanup below.
		Node result = super.visit(op, node);

		// remove new invalid selection ops after visiting subnodes
		removeInvalidSelectionOps(node);

		return result;
	}
	
	/**
	 * Only direct children are checked; a selection with no condition is spliced out by putting
	 * its first child in its place, and its own child list is cleared so the detached node no
	 * longer lists that child.
	 */
	private static void removeInvalidSelectionOps(final Node node) {
		for (int index = 0; index < node.getChildren().size(); index++) {
			Node selectionNode = node.getChildren().get(index); 
			Op op = selectionNode.getOp();
			SelectionOp selectionOp = op instanceof SelectionOp ? (SelectionOp) op : null;
			if (selectionOp != null && selectionOp.getCondition() == null) {
				// no condition -- replace the selection node by its child
				node.replaceChild(index, selectionNode.getChildren().get(0));
				selectionNode.clearChildren();
			}
		}
	}

	@Override
	public Node visit(final SelectionOp op, final Node node) {

		// Only a selection whose direct child is a join is considered; the entities its condition
		// names decide which side, if any, receives it.
		Op childOp = node.getChildren().get(0).getOp();
		JoinOp joinOp = childOp instanceof JoinOp ? (JoinOp) childOp : null;
		if (joinOp != null) {
			List<EntityRef> referencedEntities = findReferencedEntities(op.getCondition());
			// A condition naming two or more entities, or none, stays above the join.
			if (referencedEntities.size() == 1) {
				Node joinNode = node.getChildren().get(0);
				Node leftSide = joinNode.getChildren().get(0);
				Node rightSide = joinNode.getChildren().get(1);

				// getEntity yields null unless the side is a scan, so the selection moves only
				// onto a scan child.
				EntityRef leftEntity = getEntity(leftSide);
				EntityRef rightEntity = getEntity(rightSide);

				// Entities are compared by reference; pushing left is skipped for a right outer
				// join and pushing right for a left outer join, since filtering the null-supplying
				// side before the join would keep rows the filter should remove.
				if (leftEntity == referencedEntities.get(0) && !(joinOp instanceof RightOuterJoinOp)) {
					// The current node is reused to hold the join so its parent's link stays
					// valid, and the selection moves into a new node wrapping one input; left then
					// right child order is kept.
					node.clearChildren();
					node.setOp(joinOp);
					Node selectionNode = new Node(op);
					selectionNode.addChild(leftSide);
					node.addChild(selectionNode);
					node.addChild(rightSide);
					this.modified = true;
				} else {
					if (rightEntity == referencedEntities.get(0) && !(joinOp instanceof LeftOuterJoinOp)) {
						node.clearChildren();
						node.setOp(joinOp);
						node.addChild(leftSide);
						Node selectionNode = new Node(op);
						selectionNode.addChild(rightSide);
						node.addChild(selectionNode);
						this.modified = true;
					}
				}
			}
		}
		return super.visit(op, node);
	}

	@Override
	public Node visit(final UnionOp op, final Node node) {
		boolean prevValue = this.insideUnion;
		this.insideUnion = true;

		Node result = super.visit(op, node);

		this.insideUnion = prevValue;

		return result;
	}

	@Override
	public Node visit(final SubqueryOp subqueryOp, final Node node) {
		SelectionOp selectionOp = null;
		ProjectionOp projectionOp = null;
		// The filter to push comes from the parent when it is a selection, or from the grandparent
		// when the subquery sits directly under a join with a selection above it.
		Node grandParent = node.getParent().getParent();
		Op parentOp = node.getParent().getOp();
		if (parentOp instanceof SelectionOp) {
			selectionOp = (SelectionOp) parentOp;
		} else if (parentOp instanceof JoinOp && grandParent.getOp() instanceof SelectionOp) {
			selectionOp = (SelectionOp) grandParent.getOp();
		}

		// The projection supplies the column order SelectionSubqueryPushdown uses to map the outer
		// condition onto inner columns.
		projectionOp = getProject(node);
		if (selectionOp != null && projectionOp != null && selectionOp.getCondition() != null) {
			SelectionSubqueryPushdown push = new SelectionSubqueryPushdown(selectionOp.getCondition(), projectionOp);
			// The pushdown starts at the subquery's first child and changes the nodes below it in
			// place.
			push.process(node.getChildren().get(0));
		}

		// the subquery's own nodes are visited as not being inside a union
		boolean prevValue = this.insideUnion;
		this.insideUnion = false;
		Node result = super.visit(subqueryOp, node);
		this.insideUnion = prevValue;
		
		return result;
	}
	
	@Override
	public Node visit(final GroupByOp groupByOp, final Node node) {
		Node result = super.visit(groupByOp, node);

		// remove selection ops left without a condition after visiting subnodes
		SelectionPushdown.removeInvalidSelectionOps(node);

		return result;
	}
	
	@Override
	public Node visit(final SortOp sortOp, final Node node) {
		Node result = super.visit(sortOp, node);

		// remove selection ops left without a condition after visiting subnodes
		SelectionPushdown.removeInvalidSelectionOps(node);

		return result;
	}
	
	/**
	 * Inside a union, walks up parents from node until a projection is found; otherwise checks
	 * node, then searches its subtree depth first, returning the first projection met or null when
	 * there is none.
	 */
	private ProjectionOp getProject(final Node node) {
		if (this.insideUnion) {
			Node currentNode = node;
			while (!(currentNode.getOp() instanceof ProjectionOp)) {
				currentNode = currentNode.getParent();
			}

			return (ProjectionOp) currentNode.getOp();
		}
		if (node.getOp() instanceof ProjectionOp) {
			return (ProjectionOp) node.getOp();
		}

		for (Node child : node.getChildren()) {
			Op childOp = child.getOp();
			ProjectionOp projOp = childOp instanceof ProjectionOp ? (ProjectionOp) childOp : null;
			if (projOp != null) {
				return projOp;
			}
			projOp = getProject(child);
			if (projOp != null) {
				return projOp;
			}
		}
		return null;
	}

	/**
	 * Each distinct entity referenced in the condition appears once, in the order first met.
	 */
	private static List<EntityRef> findReferencedEntities(final SwqlExpression swqlExpression) {
		EntityFinder finder = new EntityFinder();
		swqlExpression.accept(finder);
		return finder.entities;
	}

	private static EntityRef getEntity(final Node node) {
		Op op = node.getOp();
		if (op instanceof ScanOp) {
			return ((ScanOp) op).getEntityRef();
		}

		return null;
	}

	/**
	 * internal class to find entity referenced in expression
	 */
	static class EntityFinder extends DefaultSwqlExpressionVisitor {
		/**
		 * Duplicates are skipped with contains, so the list size counts distinct entities.
		 */
		public List<EntityRef> entities = new ArrayList<EntityRef>();

		@Override
		public void visit(final EntityExpression entityExpression) {
			EntityRef entity = entityExpression.getPropertyRef().getParentEntityRef();
			if (!this.entities.contains(entity)) {
				this.entities.add(entity);
			}

			super.visit(entityExpression);
		}
	}
}
