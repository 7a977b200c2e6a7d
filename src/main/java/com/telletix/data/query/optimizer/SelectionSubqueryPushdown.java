/*
 * Pushes one outer filter condition into the nodes beneath a subquery, rewriting column references
 * from the outer query's names to the inner nodes' outputs. The constructor indexes the root
 * projection's outputs by full name, ignoring case, so a reference can be mapped to the inner
 * output at the same position. process visits the subtree: the filter is ANDed onto a selection,
 * onto an inner join condition, or onto a selection found or created just below a projection, and
 * the aliases of rewritten entities are collected. For union arms after the first, the first arm's
 * op decides which parts of the condition apply, while each arm's own outputs supply the
 * replacement columns.
 */
package com.telletix.data.query.optimizer;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.query.logicalqueryplan.InnerJoinOp;
import com.telletix.data.query.logicalqueryplan.Node;
import com.telletix.data.query.logicalqueryplan.Op;
import com.telletix.data.query.logicalqueryplan.OpVisitorOfT;
import com.telletix.data.query.logicalqueryplan.ProjectionOp;
import com.telletix.data.query.logicalqueryplan.ScanOp;
import com.telletix.data.query.logicalqueryplan.SelectionOp;
import com.telletix.data.query.logicalqueryplan.SubqueryOp;
import com.telletix.data.query.logicalqueryplan.UnionOp;
import com.telletix.data.query.logicalqueryplan.VarRef;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.ast.BinaryExpression;
import com.telletix.data.swql.ast.EntityExpression;
import com.telletix.data.swql.ast.PropertyRef;
import com.telletix.data.swql.ast.QualifiedName;
import com.telletix.data.swql.ast.SwqlExpression;
import com.telletix.data.util.Func;
import com.telletix.data.util.IterableUtils;
import com.telletix.data.util.Predicate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * This class propagates filters down the query plan and rewrites expressions against inner query columns.
 */
class SelectionSubqueryPushdown extends OpVisitorOfT<Node> {
	final private SwqlExpression _condition;
	final private ProjectionOp _rootProjection;
	/**
	 * Column position of each root projection output, keyed by full name ignoring case; a later
	 * duplicate name overwrites the earlier index.
	 */
	final private Map<String, Integer> _mappings = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);
	/**
	 * Op of the first union arm once it has been visited; null outside union arms and while the
	 * first arm is visited.
	 */
	private Op unionProjection;
	/**
	 * Aliases of entities whose references were rewritten, handed to ExpressionFilter when process
	 * returns.
	 */
	final private HashSet<String> appliedExpressions = new HashSet<String>();

	public SelectionSubqueryPushdown(final SwqlExpression condition, final ProjectionOp rootProjection) {
		this._condition = condition;
		this._rootProjection = rootProjection;

		List<VarRef> columns = this._rootProjection.getOutputs();
		for (int index = 0; index < columns.size(); index++) {
			this._mappings.put(columns.get(index).getFullName(), index);
		}
	}

	SwqlExpression process(final Node node) {
		if (node == null) {
			throw new ArgumentNullException("node");
		}

		this.visitNode(node);

		// Uses the inclusion flag false, unlike the true passed in rewriteFilterForOp, against the
		// aliases recorded during the visit.
		return ExpressionFilter.filter(this._condition, false, this.appliedExpressions);
	}

	/**
	 * We need to handle unions in a special way here.
	 * We have to standardize outputs across union arms. All union arms are rewritten against the outputs of the first arm.
	 */
	@Override
	public Node visit(final UnionOp op, final Node node) {

		// Cleared before the first arm so that arm is rewritten against its own outputs.
		this.unionProjection = null;

		for (Node child : node.getChildren()) {
			child.getOp().accept(this, child);

			// Only the first visited arm's op is kept; later arms leave it unchanged.
			if (this.unionProjection == null) {
				this.unionProjection = child.getOp();
			}
		}

		// Reset after the last arm so nodes visited later are not treated as union arms.
		this.unionProjection = null;
		return node;
	}

	/**
	 * Attempts to push filter in selectionOp's parent to selectionOp. 
	 * <param name="op">
	 * Op which is visited.
	 * </param>
	 * <param name="node">
	 * Node which is visited.
	 * </param>
	 * <returns>
	 * Visited node.
	 * </returns>
	 */
	@Override
	public Node visit(final SelectionOp op, final Node node) {
		// Rewritten against the parent op's outputs, or the first union arm's; a null result means
		// no part of the condition applies and the node stays as is.
		SwqlExpression filterExpr = this.rewriteFilterForOp(node.getParent().getOp());
		if (filterExpr == null) {
			return node;
		}

		// The filter is ANDed after any existing condition: existing c1 and filter f give And(c1,
		// f).
		op.setCondition(applyFilter(op.getCondition(), filterExpr));

		return node; // children are not visited
	}

	private static SwqlExpression applyFilter(final SwqlExpression currentFilter, final SwqlExpression swqlExpression) {
		// A missing condition is replaced by the filter alone instead of being combined with null.
		return currentFilter == null ? swqlExpression : new BinaryExpression(ExpressionKind.And, currentFilter,
				swqlExpression);
	}

	/**
	 * Attempts to push filter into innerJoinOp's condition.
	 * <param name="op">
	 * Op which is visited.
	 * </param>
	 * <param name="node">
	 * Node which is visited.
	 * </param>
	 * <returns>
	 * Visited node.
	 * </returns>
	 */
	@Override
	public Node visit(final InnerJoinOp joinOp, final Node node) {

		SwqlExpression filterExpr = this.rewriteFilterForOp(joinOp);
		if (filterExpr == null) {
			return node;
		}

		// Children are not visited, so the filter stops at this join.
		joinOp.setCondition(applyFilter(joinOp.getCondition(), filterExpr));

		return node;
	}

	/**
	 * Attempts to push filter in ProjectionOp's parent to it's child.
	 * <param name="op">
	 * Op which is visited.
	 * </param>
	 * <param name="node">
	 * Node which is visited.
	 * </param>
	 * <returns>
	 * Visited node.
	 * </returns>
	 */
	@Override
	public Node visit(final ProjectionOp op, final Node node) {
		Op childOp = node.getChildren().get(0).getOp();
		Node opChildNode = node.getChildren().get(0);
		SelectionOp selectionOp = null;

		// Filters are placed only above a scan, subquery or inner join child; a selection or union
		// child is visited by the default visit, and any other child leaves the node unchanged.
		if (childOp instanceof ScanOp || childOp instanceof SubqueryOp || childOp instanceof InnerJoinOp) {
			SwqlExpression filterExpr = this.rewriteFilterForOp(op);
			if (filterExpr == null) {
				return node;
			}

			Node scanOpParent = opChildNode.getParent();
			// An existing selection on the child's parent is reused so the filter is ANDed in
			// rather than stacked in another node.
			if (scanOpParent.getOp() instanceof SelectionOp) {
				selectionOp = (SelectionOp) scanOpParent.getOp();
			} else {
				// Otherwise a new selection node is spliced in: it replaces the child in the
				// parent's list and then adopts the child.
				selectionOp = new SelectionOp();
				Node selectionOpchild = new Node(selectionOp);
				scanOpParent.replaceChild(opChildNode, selectionOpchild);
				selectionOpchild.addChild(opChildNode);
			}

			selectionOp.setCondition(applyFilter(selectionOp.getCondition(), filterExpr));
		} else if (childOp instanceof SelectionOp || childOp instanceof UnionOp) {
			return super.visit(op, node);
		}

		return node;
	}

	private SwqlExpression rewriteFilterForOp(final Op op) {
		// Within a union arm after the first, relation names come from the first arm, so every arm
		// selects the same parts of the condition.
		Op targetOp = this.unionProjection != null ? this.unionProjection : op;

		List<String> relationNames = new ArrayList<String>();
		for (VarRef varRef : targetOp.getOutputs()) {
			relationNames.add(varRef.getRelationName());
		}
		SwqlExpression swqlExpression;

		// Keeps the parts of the condition that ExpressionFilter matches to these relation names;
		// null means nothing applies.
		swqlExpression = ExpressionFilter.filter(this._condition, true, relationNames);

		if (swqlExpression == null) {
			return null;
		}

		// Replacements use the visited op's own outputs, not targetOp, so each union arm gets its
		// own columns.
		final Op scanOp = op;

		SwqlExpression expr = EntityExpressionRewriter.rewriteExpression(swqlExpression,
				new Func<EntityExpression, EntityExpression>() {
					@Override
					public EntityExpression process(final EntityExpression item) {
						return getReplacementExpression(scanOp, item);
					}

					private EntityExpression getReplacementExpression(
						final Op op,
						final EntityExpression inExpression) {

						String varRefName = inExpression.getPropertyRef().getIdentity();
						Integer index;
						// Positional mapping: a reference found at index i of the root projection
						// is replaced by this op's output at index i; e.g. root outputs [P.Name,
						// P.Id] map P.Id to 1 and so to the op's second output.
						index = _mappings.get(varRefName);
						VarRef varRef;
						if (index != null) {
							varRef = op.getOutputs().get(index);
						}
						else {
							// Without a mapping, the first output whose output name equals the
							// reference's output name is used.
							varRef = IterableUtils.firstOrDefault(op.getOutputs(), new Predicate<VarRef>() {
								@Override
								public boolean evaluate(final VarRef item) {
									return item.getOutputName().equals(inExpression.getPropertyRef().getOutputName());
								}
							});
						}

						String columnAlias = varRef.getOutputName();
						// The new reference is qualified by the chosen output's relation name and
						// output name, and keeps the original result type.
						EntityExpression newExpr = new EntityExpression(new QualifiedName(varRef
							.getRelationName(), columnAlias), inExpression.getResultType(), (PropertyRef) varRef.getPropertyRef());

						// The alias of the original reference's entity is recorded so process
						// passes it to ExpressionFilter.
						appliedExpressions.add(inExpression.getPropertyRef().getParentEntityRef().getAlias());

						return newExpr;
					}

				});

		return expr;
	}
}
