package com.telletix.data.query.optimizer;

import com.telletix.data.query.logicalqueryplan.JoinOp;
import com.telletix.data.query.logicalqueryplan.LeftOuterJoinOp;
import com.telletix.data.query.logicalqueryplan.Node;
import com.telletix.data.query.logicalqueryplan.OpVisitorOfT;
import com.telletix.data.query.logicalqueryplan.ProductOp;
import com.telletix.data.query.logicalqueryplan.QueryPlan;
import com.telletix.data.query.logicalqueryplan.ScanOp;
import com.telletix.data.query.logicalqueryplan.XmlDumper;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.ast.BinaryExpression;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.lang.NotImplementedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Removes duplicate relations for the same alias from a logical plan, making at most one change
 * per pass and repeating passes until nothing changes.
 */
class RelationElimination extends OpVisitorOfT<Node> {
	 private static Logger log = LoggerFactory.getLogger(RelationElimination.class);
	
	/**
	 * Maps alias to plan nodes in visit order: the scan node itself when it stands alone, or the
	 * join node whose direct child scans that alias.
	 */
	private Map<String, List<Node>> entities = new HashMap<String, List<Node>>();

	enum State {
		None, StandAlone, InJoin
	};

	void ProcessQueryPlan(QueryPlan queryPlan)	{
		
		int step = 1;
		// Each pass rebuilds the map from scratch because a change leaves the nodes collected
		// earlier out of date.
		do
		{
			entities.clear();
			super.visitNode(queryPlan.getRoot());

			// The removal of elements is done as a post processing step
			// after the visit rather than inside the visitor.
			boolean needMoreWork = PostProcessTree();
			
			// Dumps after every pass, including the final pass that changes nothing; steps count
			// from 1.
			DumpQueryPlan(queryPlan, step++);

			if (!needMoreWork)
				break;

		} while (true);
	}
	
	private void DumpQueryPlan(QueryPlan queryPlan, int step) {
		 // The XML is built only when debug logging is on.
		 if(log.isDebugEnabled()){
			try {
				StringWriter stringWriter = new StringWriter();
				XMLStreamWriter writer = XMLOutputFactory.newFactory().createXMLStreamWriter(stringWriter);
				stringWriter.write(String.format("Optimizer step %s:\n", Integer.toString(step)));
				XmlDumper dumper = new XmlDumper(writer);
				dumper.dump(queryPlan.getRoot());
							
				writer.close();
				log.debug(stringWriter.toString());
			} catch (XMLStreamException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Analyzes the tree and removes scans that can be removed. Something like
	 * this:
	 * 
	 ***** **Original Query Tree**** 
	 * +JoinOp (Inner)
	 *	  -JoinOp (LeftOuter)
	 *	    -ScanOp (links) 
	 * 	    -ScanOp (nodes)
	 *	  -ScanOp (links) << DUPLICATE >	 
	 *	***** **Optimized Query Tree**** 
	 *  +JoinOp (Inner) 
	 *	  -JoinOp (LeftOuter)			  
	 *	    -ScanOp (links) 
	 *	    -ScanOp (nodes) 
	 *	***** **Original Query Tree**** 
	 * +ProductOp  
	 *	   -JoinOp (LeftOuter) 
	 *	    -ScanOp (links)			   
	 *		  -ScanOp (nodes) 
	 *		  -ScanOp (nodes) << DUPLICATE >
	 *	***** **Optimized Query Tree**** 
	 * +ProductOp  
	 *	   -JoinOp (LeftOuter) 
	 *	    -ScanOp (links) 
	 * 	    -ScanOp (nodes) 
	 * 	***** **Original Query Tree**** 
	 * +ProductOp (Cross) 
	 *	   -ScanOp (links) 
	 *	   -ScanOp (links) << DUPLICATE >
	 *	***** **Optimized Query Tree**** 
	 * +ScanOp (links)
	 * 
	 * @return True if the tree was modified, false otherwise.
	 */
	private boolean PostProcessTree() {
		for (Map.Entry<String, List<Node>> pair : entities.entrySet()) {
			// An alias seen once has nothing to eliminate.
			if (pair.getValue().size() == 1)
				continue;

			// Only the first two join or scan nodes for an alias matter. The first sets the state
			// and the second decides what is removed.
			State state = State.None;
			Node lastStandalone = null;
			Node lastJoin = null;

			for (Node node : pair.getValue()) {
				switch (state) {
				case None:
					if (node.getOp() instanceof JoinOp) {
						lastJoin = node;
						state = State.InJoin;
					} else if (node.getOp() instanceof ScanOp) {
						lastStandalone = node;
						state = State.StandAlone;
					}
					break;
				case InJoin:
					if (node.getOp() instanceof JoinOp) {
						// See the examples in the documentation of this method
						// for these 2 join nodes we are "merging"
						MergeJoins(lastJoin, node);
						// Returns right after one change because the map no longer matches the
						// tree.
						return true;
					} else if (node.getOp() instanceof ScanOp) {
						RemoveStandAloneRelation(node);
						return true;
					}
					break;
				// A standalone scan followed by a join drops the earlier scan. Two standalone
				// scans drop the later one.
				case StandAlone:
					if (node.getOp() instanceof JoinOp) {
						RemoveStandAloneRelation(lastStandalone);
						return true;
					} else if (node.getOp() instanceof ScanOp) {
						RemoveStandAloneRelation(node);
						return true;
					}
					break;
				}
			}
		}

		return false;
	}

	private void MergeJoins(Node lastJoin, Node node) {
		// First make sure its 2 left-outer joins (the only thing supported at
		// the moment)
		if ((lastJoin.getOp() instanceof LeftOuterJoinOp) && (node.getOp() instanceof LeftOuterJoinOp)) {
			// Matches the two joins by entity full name, not alias, on child 0 and then child 1.
			// The child at each compared index must be a ScanOp or the cast fails. Any other shape
			// is rejected.
			int childIndex = 0;
			if (((ScanOp) ((node.getChildren().get((0))).getOp())).getEntityRef().getEntity()
					.getFullName().equals(((ScanOp) (lastJoin.getChildren().get(0)).getOp()).getEntityRef().getEntity().getFullName()))
				childIndex = 0;
			else if (((ScanOp) (node.getChildren().get(1)).getOp()).getEntityRef().getEntity().getFullName()
					.equals(((ScanOp) (lastJoin.getChildren().get(1)).getOp()).getEntityRef().getEntity().getFullName()))
				childIndex = 1;
			else
				throw new NotImplementedException();

			// Now rip "node" out and place it inside the chosen child of
			// lastJoin
			Node previousParent = node.getParent();
			// Detaches node first so it never hangs under two parents once it replaces lastJoin's
			// child.
			node.getParent().removeChild(node);
			lastJoin.replaceChild(childIndex, node);

			// Check if there's a single child, meaning the parent needs to be
			// "promoted".

			// Think about the example in the header:
			// +JoinOp (Inner)
			//	-JoinOp (LeftOuter)
			//	  -ScanOp (links)
			//	  -ScanOp (nodes)
			//	-ScanOp (links) << DUPLICATE
			// They see that links is duplicated, and prune out the actual JoinOp.
			// However that's not valid to do when links is on both sides of the
			// join,
			// it's not the same as eliminating the outer product of links to
			// links.
			// So... the rules that allow for this optimization are a little
			// tricky.
			// Ok... but if we have this tree:
			// +JoinOp (Inner)
			//	-JoinOp (LeftOuter)// This one prunes
			//   -ScanOp (links)
			//	  -ScanOp (nodes)
			//	-ScanOp (links)
			//   -ScanOp (nodes)
			
			// After it looks like this
			// +JoinOp (Inner)
			//   -JoinOp (LeftOuter)
			//	   -ScanOp(links)
			//	   -ScanOp(nodes)
			if (previousParent.getChildren().size() == 1) {
				// Now since there was a JoinOp, and we're removing that
				// JoinOp,
				// we need to fix the join condition. We do that by
				// making an Or expression of the child and parent. In theory
				// the parent
				// should always be a JoinOp
				Node child = previousParent.getChildren().get(0);

				// Joins the surviving child's condition with Or to the removed parent's. The child
				// must itself be a JoinOp here.
				if (previousParent.getOp() instanceof JoinOp) {
					JoinOp parentJoinOp = (JoinOp) previousParent.getOp();
					JoinOp childOp = (JoinOp) child.getOp();
					childOp.setCondition(new BinaryExpression(ExpressionKind.Or, childOp.getCondition(),
							parentJoinOp.getCondition()));
				}

				// Promotes by copying the child's op and children into the parent, so the parent
				// Node object keeps its place in the tree.
				previousParent.setOp(child.getOp());
				previousParent.clearChildren();
				previousParent.addChildren(child.getChildren());
			}
		} else
			throw new NotImplementedException();
	}

	private void RemoveStandAloneRelation(Node node) {
		Node previousParent = node.getParent();
		node.getParent().removeChild(node);

		// Now test the parent. If there's only 1 left it needs to be promoted
		if ((previousParent.getOp() instanceof ProductOp) && (previousParent.getChildren().size() == 1)) {
			Node child = previousParent.getChildren().get(0);
			previousParent.setOp(child.getOp());
			previousParent.clearChildren();
			previousParent.addChildren(child.getChildren());
		}
	}

	@Override
	public Node visit(ProductOp op, Node node) {
		return super.visit(op, node);
	}

	@Override
	protected Node visitJoinOp(JoinOp joinOp, Node node) {
		// Joins works just like products, except there could be 3 cases here.
		// One where the left child is a scanop, one where the right
		// child is a scanop, and one where both are scanops (rare, but possible, ie "Router LEFT JOIN Node ON Router.NodeID = Node.NodeID")

		// Handle the 3 cases
		if (node.getChildren().get(0).getOp() instanceof ScanOp) {
			// A scan child registers this join node, not the scan, which later marks the alias
			// InJoin. A join over two scans of one alias is registered twice.
			ScanOp leftOp = (ScanOp) node.getChildren().get(0).getOp();

			// Add the child to the dictionary
			String alias = leftOp.getEntityRef().getAlias();
			if (!entities.containsKey(alias))
				entities.put(alias, new ArrayList<Node>());

			entities.get(alias).add(node);
		} else
			// Not a scan op, need to visit the child
			visitNode(node.getChildren().get(0));

		if (node.getChildren().get(1).getOp() instanceof ScanOp) {
			ScanOp rightOp = (ScanOp) node.getChildren().get(1).getOp();

			// Add the child to the dictionary
			String alias = rightOp.getEntityRef().getAlias();
			if (!entities.containsKey(alias))
				entities.put(alias, new ArrayList<Node>());

			entities.get(alias).add(node);
		} else
			// Not a scan op, need to visit the child
			visitNode(node.getChildren().get(1));

		// The return value is unused. All results are gathered in entities.
		return null;
	}

	@Override
	public Node visit(ScanOp rel, Node node) {
		// Reached only for scans outside a join's direct children, so these count as standalone.
		String alias = rel.getEntityRef().getAlias();
		if (!entities.containsKey(alias))
			entities.put(alias, new ArrayList<Node>());

		entities.get(alias).add(node);

		return null;
	}
}
