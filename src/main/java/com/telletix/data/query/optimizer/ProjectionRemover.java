/*
 * Removes ProjectionOp nodes that sit directly under a union when every one of their outputs is a
 * non-computed variable. Each removed projection is replaced in the union by its own first child.
 * Processing starts from the plan root through ProcessQueryPlan.
 */
package com.telletix.data.query.optimizer;

import com.telletix.data.query.logicalqueryplan.Node;
import com.telletix.data.query.logicalqueryplan.OpVisitorOfT;
import com.telletix.data.query.logicalqueryplan.ProjectionOp;
import com.telletix.data.query.logicalqueryplan.QueryPlan;
import com.telletix.data.query.logicalqueryplan.UnionOp;
import com.telletix.data.query.logicalqueryplan.VarRef;
import com.telletix.data.query.logicalqueryplan.VarRefKind;
import com.telletix.data.util.ArgumentCheck;
import com.telletix.data.util.ReadOnlyCollection;

class ProjectionRemover extends OpVisitorOfT<Node> {

	void ProcessQueryPlan(QueryPlan queryPlan) {
		ArgumentCheck.notNull(queryPlan, "queryPlan");

		visitNode(queryPlan.getRoot());
	}

	@Override
	public Node visit(UnionOp unionOp, Node unionNode) {

		ReadOnlyCollection<Node> nodes = unionNode.getChildren();

		int index = 0;
		// `index` tracks the current child's position so replaceChild targets the same slot.
		for (Node childNode : nodes) {
			if (childNode.getOp() instanceof ProjectionOp) {
				if (CanProjectionBeRemoved((ProjectionOp) childNode.getOp()))
					unionNode.replaceChild(index, childNode.getChildren().get(0));
			}
			index = index + 1;
		}

		return unionNode;
	}

	private boolean CanProjectionBeRemoved(ProjectionOp projectionOp) {
		// A single Computed output keeps the projection; a projection with no outputs counts as
		// removable.
		for (VarRef output : projectionOp.getOutputs()) {
			if (output.getKind() == VarRefKind.Computed) {
				return false;
			}
		}
		return true;
	}
}
