/*
 * Translates a parsed SWQL select statement into a tree of logical operator Nodes (scan, product,
 * join, selection, grouping, sort, projection, distinct, row window, union) that is wrapped in a
 * QueryPlan. Clause-level visit methods each build one operator node, and the private helpers put
 * the current root under that node and copy the root's output VarRefs onto it, so every node lists
 * the columns flowing up from below. A stack of PreProcessorState follows nesting: the outermost
 * statement uses the state passed in, and each nested select looks up its own state by tag among
 * the enclosing state's subqueries. When the pass-through evaluator accepts a statement, its plan
 * comes from the pass-through generator instead. The return format is recorded while visiting and
 * stored with the plan.
 */
package com.telletix.data.query.logicalqueryplan;

import com.telletix.data.ArgumentException;
import com.telletix.data.ArgumentNullException;
import com.telletix.data.InvalidOperationException;
import com.telletix.data.query.IDataProviderCatalog;
import com.telletix.data.query.processor.PreProcessorState;
import com.telletix.data.query.swql.ParseTreeDuplicator;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.ReturnFormat;
import com.telletix.data.swql.SortDirection;
import com.telletix.data.swql.ValueType;
import com.telletix.data.swql.ast.AggregateExpression;
import com.telletix.data.swql.ast.ColumnExpression;
import com.telletix.data.swql.ast.ComputedPropertyRef;
import com.telletix.data.swql.ast.ConstantExpression;
import com.telletix.data.swql.ast.DefaultSwqlExpressionVisitor;
import com.telletix.data.swql.ast.DefaultSwqlExpressionVisitorOfT;
import com.telletix.data.swql.ast.EntityExpression;
import com.telletix.data.swql.ast.EntityRef;
import com.telletix.data.swql.ast.FromClause;
import com.telletix.data.swql.ast.GroupByClause;
import com.telletix.data.swql.ast.JoinClause;
import com.telletix.data.swql.ast.OrderByClause;
import com.telletix.data.swql.ast.OrderByColumn;
import com.telletix.data.swql.ast.QualifiedName;
import com.telletix.data.swql.ast.ReturnClause;
import com.telletix.data.swql.ast.SelectClause;
import com.telletix.data.swql.ast.SelectStatement;
import com.telletix.data.swql.ast.SourceExpression;
import com.telletix.data.swql.ast.SwqlExpression;
import com.telletix.data.swql.ast.TopExpression;
import com.telletix.data.swql.ast.UnionClause;
import com.telletix.data.swql.ast.WhereClause;
import com.telletix.data.swql.ast.WithRowWindowClause;
import com.telletix.data.util.Func;
import com.telletix.data.util.IterableUtils;
import com.telletix.data.util.TypeInformation;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Visitor whose visit methods return the Node built for a clause. The constructor is private, so
 * instances come only from the static factories; each carries mutable state (stateStack,
 * returnFormat), so one generator serves one top-level statement.
 */
public final class QueryPlanGenerator extends DefaultSwqlExpressionVisitorOfT<Node> {
    /**
     * Consulted when deciding and building a pass-through plan.
     */
    private final IDataProviderCatalog catalog;
    private final PreProcessorState preProcessorState;
    /**
     * Pushed on entry to every visit(SelectStatement) and popped on exit; a size of 1 inside that
     * method means the outermost statement is being planned.
     */
    private final Stack<PreProcessorState> stateStack;
    /**
     * Stays Default unless a RETURN clause of the outermost statement is visited.
     */
    private ReturnFormat returnFormat = ReturnFormat.Default;

    /**
     * Produces a copy of a statement with its union clauses removed, by duplicating the tree and
     * answering null for each UnionClause.
     */
    private static class StripUnionProcessor extends ParseTreeDuplicator {
        static SelectStatement process(SelectStatement statement) {
            // With no unions the same instance is returned and no copy is made.
            if (!IterableUtils.any(statement.getUnions())) {
                return statement;
            }

            StripUnionProcessor stripper = new StripUnionProcessor();
            SwqlExpression res = statement.accept(stripper);

            // Any non-SelectStatement result from the duplicator yields null.
            if (res instanceof SelectStatement) {
                return (SelectStatement) res;
            }

            return null;
        }

        @Override
        public SwqlExpression visit(UnionClause clause) {
            // Null in place of a union clause is how the union is left out of the copy.
            return null;
        }
    }

    /**
     * Both arguments are required; the thrown exception names the missing parameter.
     */
    private QueryPlanGenerator(IDataProviderCatalog catalog, PreProcessorState preProcessorState) {
        if (catalog == null) {
            throw new ArgumentNullException("catalog");
        }
        if (preProcessorState == null) {
            throw new ArgumentNullException("preProcessorState");
        }

        stateStack = new Stack<PreProcessorState>();

        this.catalog = catalog;
        this.preProcessorState = preProcessorState;
    }

    static QueryPlan generateLogicalQueryPlan(SelectStatement selectStatement) {
        QueryPlanGenerator generator = new QueryPlanGenerator(null, null);
        return new QueryPlan(selectStatement.accept(generator), true, generator.returnFormat);
    }

    /**
     * Visits the statement first and only then reads returnFormat, so a RETURN clause seen during
     * the visit is already reflected in the plan.
     */
    public static QueryPlan generateLogicalQueryPlan(SelectStatement selectStatement, IDataProviderCatalog dataProviderCatalog, PreProcessorState preProcessorState) {
        QueryPlanGenerator generator = new QueryPlanGenerator(dataProviderCatalog, preProcessorState);
        return new QueryPlan(selectStatement.accept(generator), true, generator.returnFormat);
    }

    /**
     * Builds the plan bottom-up in a fixed order: FROM, WHERE, GROUP BY or implicit aggregation,
     * ORDER BY, projection, DISTINCT, HAVING filter, row window, TOP, then unions and finally
     * RETURN. The order decides which operator sees which columns, so moving a step changes the
     * plan's meaning.
     */
    public Node visit(SelectStatement statement) {
        PreProcessorState processorState;
        // An empty stack means this is the outermost statement, which owns the constructor's
        // state.
        if (stateStack.size() == 0) {
            processorState = preProcessorState;
            stateStack.push(processorState);
        } else {
            // nested select: use the processor state recorded for this subquery
            if (!stateStack.peek().getSubQueries().containsKey(statement.getTag())) {
                // The tag is the only link between a nested statement and its state; without an
                // entry planning cannot continue.
                throw new InvalidOperationException("Cannot find processor state for select statement");
            }

            processorState = stateStack.peek().getSubQueries().get(statement.getTag());
            stateStack.push(processorState);
        }

        // detect pass through
        Node root;
        // The check is given a clone of the state without unions, so it judges only this select;
        // unions are still planned below on either path.
        if (PassThroughEvaluator.canExecuteUsingPassThrough(catalog, processorState.cloneQueryStateWithoutUnions(), statement)) {
            SelectStatement noUnions = StripUnionProcessor.process(statement);
            SelectStatement passthroughStatement = PassthroughQueryNormalizer.normalize(noUnions, processorState, catalog);
            // The pass-through plan is built from the union-free copy and the normalized
            // statement, using the first provider in this statement's state.
            QueryPlan logicalQueryPlan = PassThroughQueryPlanGenerator.generateQueryPlan(noUnions, passthroughStatement, processorState.getProviders().get(0), processorState);
            root = logicalQueryPlan.getRoot();
        } else {
            // General path: the FROM clause yields the bottom of the tree, scans combined by
            // products and joins.
            root = visitFromClause(statement.getFromClauseFull());

            if (statement.getWhereClause() != null && statement.getWhereClause().getExpression() != null) {
                root = visitWhereClause(statement.getWhereClauseFull(), root);
            }

            ColumnExpression havingColumn = null;
            // An explicit GROUP BY adds a grouping operator above the filtered input.
            if (statement.getGroupBy() != null && statement.getGroupBy().isDefined()) {
                root = visitGroupBy(statement.getGroupByFull(), root);

                if (statement.getGroupBy().getHaving().isDefined()) {
                    // we need to handle having expressions, which are a special case of where clause to be run after
                    // group by is processed - for this we will extend the select clause with additional field:
                    // select "Sourcename", ... , "ExistingAggregates"
                    //:,  Sourcename Like @SourceFilter as _HavingClauseExpr
                    //  from Source
                    //  join Aggregate
                    //  where ...
                    //  group by "Sourcename"
                    //  having _HavingClauseExpr = 1
                    String havingAlias = "_HavingClauseExpr";
                    // The HAVING column is attached to the first FROM source's entity as a Boolean
                    // computed property.
                    EntityRef parentEntityRef = (EntityRef) IterableUtils.first(statement.getFromClause().getSources()).getEntityRef();
                    ComputedPropertyRef havingPropertyRef = new ComputedPropertyRef(havingAlias);
                    havingPropertyRef.setParentEntityRef(parentEntityRef);
                    havingPropertyRef.setConceptualPropertyType(TypeInformation.Boolean);

                    // The HAVING condition becomes an extra Boolean select column; visitSelect
                    // appends it after the user's columns so it is computed by the projection.
                    havingColumn = new ColumnExpression((SwqlExpression) statement.getGroupBy().getHaving().getExpression(), havingAlias, havingPropertyRef, TypeInformation.Boolean);
                }
            }
            else if (AggregateExpressionChecker.hasAggregates(statement.getSelectClauseFull())) {
                // Without GROUP BY, an aggregate in the select list still needs a grouping
                // operator; handleSelectAggregate builds one with an empty key list.
                root = handleSelectAggregate(root);
            }

            // Sorting sits below the projection only when there are no unions; with unions the
            // sort is added over the combined result further down.
            if (statement.getUnionList().size() == 0 && statement.getOrderBy() != null && statement.getOrderBy().isDefined()) {
                root = visitOrderBy(statement.getOrderByFull(), root);
            }

            root = visitSelect(statement.getSelectClauseFull(), root, havingColumn);

            // DISTINCT is placed above the projection, so rows are compared on the projected
            // columns, including the HAVING column when present.
            if (statement.getSelectClause().isDistinct()) {
                root = handleSelectDistinct(root);
            }

            // HAVING is applied after projection: a selection on the computed alias, then a
            // projection that drops that alias again.
            if (havingColumn != null) {
                // need to add another select operator to stripe the havingColumn and another Projection operator to
                // remove the extra column
                SelectionOp selectionOp = new SelectionOp();
                // The condition refers to the computed alias by name, reusing the HAVING column's
                // type and property reference.
                selectionOp.setCondition(new EntityExpression(new QualifiedName(havingColumn.getAlias()), havingColumn.getResultType(), havingColumn.getPropertyReference()));
                Node selectionNode = new Node(selectionOp);
                forwardOutputs(root.getOp(), selectionOp);
                selectionNode.addChild(root);
                root = selectionNode;

                ArrayList<VarRef> newVarRefs = new ArrayList<VarRef>(selectionOp.getOutputs().size());
                // The HAVING column was appended last, so subList drops exactly the final output;
                // for select A, B with HAVING the outputs A, B, _HavingClauseExpr become A, B.
                for (VarRef varRef : selectionOp.getOutputs().subList(0, selectionOp.getOutputs().size() - 1)) {
                    newVarRefs.add(VarRefFactory.makeSetOpVarRef(varRef));
                }
                Op projectOp = new ProjectionOp(newVarRefs);
                Node projectNode = new Node(projectOp);
                projectNode.addChild(root);
                root = projectNode;
            }

            if (statement.getUnionList().size() == 0 && statement.getOrderBy() != null && statement.getOrderBy().isDefined()) {
                // if we have any unions, we will visit this in the union clause, since the order by applies on the result
                // of the union clause and not by each select
                if (statement.getOrderBy().getRowWindow() != null) {
                    root = visitRowWindow(statement.getOrderByFull().getRowWindowFull(), root);
                }
            }

            // TOP is applied last on this path, above any row window.
            if (statement.getSelectClause().isTopDefined()) {
                root = handleSelectTop(statement.getSelectClauseFull().getTopFull(), root);
            }
        }

        // Unions chain left-deep: for A UNION B UNION C the first pass yields Union(A, B) and the
        // second Union(Union(A, B), C).
        if (statement.getUnionList().size() > 0) {
            for (UnionClause union : statement.getUnionList()) {
                root = visitUnion(union, root);
            }

            // A projection over the union's outputs gives the combined result one input for the
            // ORDER BY and row window that follow.
            ProjectionOp topLevelProjectionOp = new ProjectionOp(root.getOp().getOutputs());
            Node topLevelProjectionNode = new Node(topLevelProjectionOp);
            topLevelProjectionNode.addChild(root);
            root = topLevelProjectionNode;

            if (statement.getOrderBy().isDefined()) {
                root = visitOrderBy(statement.getOrderByFull(), root);

                if (statement.getOrderBy().getRowWindow() != null) {
                    root = visitRowWindow(statement.getOrderByFull().getRowWindowFull(), root);
                }
            }
        }

        // RETURN counts only on the outermost statement; a nested select's RETURN is not visited.
        if (stateStack.size() == 1 && statement.getReturn() != null) {
            visitReturn(statement.getReturnFull(), root);
        }

        // Popping restores the enclosing statement's state before control returns to the caller.
        stateStack.pop();
        return root;
    }

    private Node visitReturn(ReturnClause returnClause, Node inputNode) {
        returnClause.accept(this);
        return null;
    }

    /**
     * visit(UnionClause) returns a UnionOp node holding only the right-hand select, or a
     * DistinctOp wrapping it. The left input is inserted at index 0 so children run left then
     * right, and only the left input's columns, wrapped as SetOp var refs, become the union's
     * outputs.
     */
    private Node visitUnion(UnionClause union, Node inputNode) {
        Node unionNode = union.accept(this);

        // a distinct union wraps the union node; attach the input to the wrapped union node
        if (unionNode.getOp() instanceof DistinctOp) {
            // For a distinct union the left input goes under the inner UnionOp node, not under the
            // DistinctOp.
            unionNode.getChildren().get(0).insertChild(0, inputNode);
            for (VarRef inputVarRef : inputNode.getOp().getOutputs()) {
                unionNode.getChildren().get(0).getOp().getOutputs().add(VarRefFactory.makeSetOpVarRef(inputVarRef));
            }

            // Forwarding runs after the union's outputs are filled, so the DistinctOp receives the
            // complete column list.
            forwardOutputs(unionNode.getChildren().get(0).getOp(), unionNode.getOp());
        } else {
            unionNode.insertChild(0, inputNode);
            for (VarRef inputVarRef : inputNode.getOp().getOutputs()) {
                unionNode.getOp().getOutputs().add(VarRefFactory.makeSetOpVarRef(inputVarRef));
            }
        }

        return unionNode;
    }

    private Node visitFromClause(FromClause fromClause) {
        Node scanNode = fromClause.accept(this);

        return scanNode;
    }

    /**
     * The window node from visiting TOP goes above the input and exposes the input's columns
     * unchanged.
     */
    private Node handleSelectTop(TopExpression top, Node inputNode) {
        Node windowNode = top.accept(this);
        windowNode.addChild(inputNode);
        forwardOutputs(inputNode.getOp(), windowNode.getOp());
        return windowNode;
    }

    /**
     * A DistinctOp carries no columns of its own; it takes all of its input's outputs.
     */
    private Node handleSelectDistinct(Node inputNode) {
        Node distinctNode = new Node(new DistinctOp());
        distinctNode.addChild(inputNode);
        forwardOutputs(inputNode.getOp(), distinctNode.getOp());
        return distinctNode;
    }

    /**
     * When a HAVING column is given, it is appended to a select clause from addColumn before the
     * projection is built; without one the clause is used as is.
     */
    private Node visitSelect(SelectClause selectClause, Node inputNode, ColumnExpression extraColumn) {
        SelectClause modifiedSelectClause = extraColumn == null ? selectClause : selectClause.addColumn(extraColumn);
        Node projectionNode = modifiedSelectClause.accept(this);
        projectionNode.addChild(inputNode);

        // edge case: if inputNode was a SortOp, we need to fixup the sort keys to point to the same var refs as the outputs
        // to the projection (and otherwise unrelated computed var refs)
        if (inputNode.getOp() instanceof SortOp) {
            SortOp sortOp = (SortOp)inputNode.getOp();
            for (int index = 0; index < sortOp.getSortKeys().size(); ++index) {
                SortKey key = sortOp.getSortKeys().get(index);
                if (key.getExpression().getExpressionKind() == ExpressionKind.Entity) {
                    EntityExpression entityExpr = (EntityExpression)key.getExpression();
                    for (VarRef varRef: projectionNode.getOp().getOutputs()) {
                        // A sort key naming an entity is replaced by the expression of the
                        // computed output whose full name equals the property's identity, so sort
                        // and projection share one expression; if several outputs match, the last
                        // one sets the key.
                        if (varRef.getKind() == VarRefKind.Computed && varRef.getFullName().equals(entityExpr.getPropertyRef().getIdentity())) {
                            ComputedVarRef computedVarRef = (ComputedVarRef)varRef;
                            sortOp.getSortKeys().set(index, new SortKey(computedVarRef.getExpression(), key.isAscending()));
                        }
                    }
                }
            }
        }

        return projectionNode;
    }

    /**
     * Places the row-window node above the input and forwards its columns.
     */
    private Node visitRowWindow(WithRowWindowClause rowWindow, Node inputNode) {
        Node windowNode = rowWindow.accept(this);
        windowNode.addChild(inputNode);
        forwardOutputs(inputNode.getOp(), windowNode.getOp());

        return windowNode;
    }

    /**
     * The sort node keeps the input's columns; ordering changes rows only.
     */
    private Node visitOrderBy(OrderByClause orderBy, Node inputNode) {
        Node sortNode = orderBy.accept(this);
        sortNode.addChild(inputNode);
        forwardOutputs(inputNode.getOp(), sortNode.getOp());

        return sortNode;
    }

    /**
     * Grouping with an empty key list, used when aggregates appear without GROUP BY.
     */
    private Node handleSelectAggregate(Node inputNode) {
        Node groupByNode = new Node(new GroupByOp(new ArrayList<SwqlExpression>()));
        groupByNode.addChild(inputNode);
        forwardOutputs(inputNode.getOp(), groupByNode.getOp());
        return groupByNode;
    }

    /**
     * Outputs of the input are forwarded onto the grouping operator before the input is attached
     * as its child.
     */
    private Node visitGroupBy(GroupByClause groupBy, Node inputNode) {
        Node groupByNode = groupBy.accept(this);
        forwardOutputs(inputNode.getOp(), groupByNode.getOp());
        groupByNode.addChild(inputNode);
        return groupByNode;
    }

    /**
     * Appends the input's VarRef objects themselves, in order, after any outputs the target
     * already has; joins rely on this to list left columns before right ones.
     */
    private void forwardOutputs(Op inputOp, Op targetOp) {
        for (VarRef output : inputOp.getOutputs()) {
            targetOp.getOutputs().add(output);
        }
    }

    /**
     * Wraps the input in the selection built from the WHERE expression and forwards its columns.
     */
    private Node visitWhereClause(WhereClause whereClause, Node inputNode) {
        Node selectionNode = whereClause.accept(this);
        forwardOutputs(inputNode.getOp(), selectionNode.getOp());
        selectionNode.addChild(inputNode);
        return selectionNode;
    }

    /**
     * The right-hand select is visited as a nested statement, so its state must be registered by
     * tag among the current statement's subqueries.
     */
    public Node visit(UnionClause unionClause) {
        UnionOp union = new UnionOp();
        Node unionNode = new Node(union);
        unionNode.addChild(unionClause.getSelect().accept(this));

        // A distinct union puts a DistinctOp above the union node; visitUnion checks for this
        // shape.
        if (unionClause.isDistinct()) {
            DistinctOp distinctOp = new DistinctOp();
            Node distinctNode = new Node(distinctOp);
            distinctNode.addChild(unionNode);
            unionNode = distinctNode;
        }

        return unionNode;
    }

    public Node visit(SourceExpression tableSource) {
        // An entity source becomes a scan of the referenced entity, with no outputs set here.
        if (tableSource.getExpression().getExpressionKind() == ExpressionKind.Entity) {
            ScanOp scanOp = new ScanOp(tableSource.getEntityReference());
            return new Node(scanOp);
        }

        // A subquery source is planned recursively and sits under a SubqueryOp named by the source
        // alias.
        if (tableSource.getExpression().getExpressionKind() == ExpressionKind.Select) {
            SubqueryOp subQueryop = new SubqueryOp(tableSource.getAlias());
            Node subNode = new Node(subQueryop);
            Node inputNode = tableSource.getExpression().accept(this);
            subNode.addChild(inputNode);

            // Each subquery output is re-based onto the alias by its kind, so outer expressions
            // see the subquery columns under the alias; any other kind is rejected.
            for (VarRef varRef : inputNode.getOp().getOutputs()) {
                VarRef newVarRef;
                switch (varRef.getKind()) {
                    case Column:
                        newVarRef = VarRefFactory.changeRelationName((ColumnVarRef) varRef, tableSource.getAlias());
                        break;
                    case Computed:
                        newVarRef = VarRefFactory.changeRelationName((ComputedVarRef) varRef, tableSource.getAlias());
                        break;
                    case SetOp:
                        newVarRef = VarRefFactory.changeRelationName((SetOpVarRef) varRef, tableSource.getAlias());
                        break;
                    default:
                        throw new InvalidOperationException(String.format("Unsupported varRef kind %s", varRef.getKind().toString()));
                }

                subQueryop.getOutputs().add(newVarRef);
            }
            return subNode;
        }

        // Sources that are neither entities nor selects are rejected.
        throw new ArgumentException(String.format("Unknown source expression type %s", tableSource.getExpression().getExpressionKind().toString()));
    }

    /**
     * Several FROM sources form a product of all of them; joins then stack left-deep, so FROM A, B
     * JOIN C gives Join(Product(A, B), C).
     */
    public Node visit(FromClause from) {
        Node node;
        if (from.getSourcesList().size() == 1) {
            node = from.getSourcesList().get(0).accept(this);
        } else {
            ProductOp productOp = new ProductOp();
            Node productOpNode = new Node(productOp);

            for (SwqlExpression child : from.getSourcesList()) {
                Node inputNode = child.accept(this);
                productOpNode.addChild(inputNode);

                // forward
                forwardOutputs(inputNode.getOp(), productOp);
            }
            node = productOpNode;
        }

        for (JoinClause join : from.getJoinsList()) {
            JoinOp joinOp;
            // Only inner and left outer joins are supported; the ON expression is carried into the
            // operator unchanged.
            switch (join.getType()) {
                case Inner:
                    joinOp = new InnerJoinOp(join.getOnFragmentExpression());
                    break;
                case Left:
                    joinOp = new LeftOuterJoinOp(join.getOnFragmentExpression());
                    break;
                default:
                    throw new InvalidOperationException(String.format("Unsupported join type %s", join.getType()));
            }

            Node joinNode = new Node(joinOp);
            joinNode.addChild(node);
            // Left columns are forwarded before the right side is visited, keeping left outputs
            // ahead of right ones.
            forwardOutputs(node.getOp(), joinNode.getOp());

            Node rightNode = join.getSource().accept(this);
            joinNode.addChild(rightNode);
            forwardOutputs(rightNode.getOp(), joinNode.getOp());

            node = joinNode;
        }

        return node;
    }

    public Node visit(WhereClause where) {
        // Without an expression no selection is built and the default visit result is returned.
        if (where.getExpression() != null) {
            SelectionOp selectionOp = new SelectionOp();
            selectionOp.setCondition(where.getExpressionFull());
            return new Node(selectionOp);
        }
        return super.visit(where);
    }

    public Node visit(SelectClause select) {
        // Sized to the column count, since each column yields exactly one output.
        List<VarRef> outputs = new ArrayList<VarRef>(IterableUtils.count(select.getColumns()));

        for (ColumnExpression column : select.getColumnsList()) {
            // All four supported property kinds are handled the same way: the column becomes a
            // computed var ref over its expression, keeping its XML path; any other kind aborts.
            switch (column.getPropertyReference().getKind()) {
                case ConceptualProperty:
                case StorageColumn:
                case SubQuery:
                case ComputedExpression:
                    VarRef varRef = VarRefFactory.makeComputedVarRef(column.getPropertyReference(), column.getExpressionFull());
                    varRef.setXmlPath(column.getXmlPath());
                    outputs.add(varRef);
                    continue;
                default:
                    throw new InvalidOperationException(String.format("unsupported PropertyRef kind: %s", column.getPropertyReference().getKind().toString()));
            }
        }

        ProjectionOp projectionOp = new ProjectionOp(outputs);
        return new Node(projectionOp);
    }

    public Node visit(ColumnExpression column) {
        // A column's node is whatever its inner expression yields.
        return column.getExpression().accept(this);
    }

    public Node visit(EntityExpression entity) {
        // The default traversal runs first; a navigation property still present here means
        // preprocessing did not rewrite it.
        super.visit(entity);
        if (entity.getNavigationPropertyRef() != null) {
            throw new InvalidOperationException("This should have been handled at the pre-processor level");
        }

        return null;
    }

    public Node visit(OrderByClause orderBy) {
        // Sort keys keep the ORDER BY column order.
        Iterable<SortKey> items = IterableUtils.select(orderBy.getColumnList(), new Func<OrderByColumn, SortKey>() {
            @Override
            public SortKey process(OrderByColumn item) {
                return getSortKey(item);
            }
        });
        SortOp sort = new SortOp(IterableUtils.toList(items));
        return new Node(sort);
    }

    private SortKey getSortKey(OrderByColumn column) {
        // The expression is visited only for the checks the visit performs; its return value is
        // ignored.
        column.getExpression().accept(this);
        return new SortKey(column.getExpressionFull(), column.getSortDirection() == SortDirection.Ascending);
    }

    public Node visit(GroupByClause groupBy) {
        // The GROUP BY expressions become the operator's grouping keys in order.
        return new Node(new GroupByOp(groupBy.getExpressionList()));
    }

    public Node visit(ReturnClause returnClause) {
        // Records the format as a side effect; the null result is never used as a node.
        this.returnFormat = returnClause.getFormat();
        return null;
    }

    public Node visit(TopExpression topExpression) {
        Op op;

        // A percentage uses RowPercentageOp when the count is not a constant or is at most 100, so
        // TOP 50 PERCENT keeps that form. TOP 150 PERCENT and plain TOP counts fall through to a
        // row window, so TOP 10 takes rows 1 to 10.
        if (topExpression.isPercentage() && (!(topExpression.getCount() instanceof ConstantExpression) || Integer.parseInt(((ConstantExpression) topExpression.getCount()).getValue()) <= 100)) {
            op = new RowPercentageOp(topExpression.getCountFull());
        } else {
            op = new RowWindowOp(new ConstantExpression(ValueType.Int, "1"), topExpression.getCountFull(), false);
        }

        return new Node(op);
    }

    public Node visit(WithRowWindowClause withRowWindowClause) {
        // Maps the clause directly to a window with its from and to row expressions and the
        // total-rows flag.
        return new Node(new RowWindowOp(withRowWindowClause.getFromRowNumberFull(), withRowWindowClause.getToRowNumberFull(), withRowWindowClause.getWithTotalRows()));
    }

    /**
     * Tells whether an expression contains an aggregate by setting a flag when any
     * AggregateExpression is visited.
     */
    static class AggregateExpressionChecker extends DefaultSwqlExpressionVisitor {
        private boolean hasAggregates;

        private AggregateExpressionChecker() {
        }

        public static boolean hasAggregates(SwqlExpression expression) {
            AggregateExpressionChecker finder = new AggregateExpressionChecker();
            expression.accept(finder);
            return finder.hasAggregates;
        }

        /**
         * Only the flag matters, so the aggregate's arguments are not visited.
         */
        public void visit(AggregateExpression aggregateExpression) {
            this.hasAggregates = true;
        }

        public void visit(SelectStatement statement) {
            // Once an aggregate is found, nested statements are skipped; otherwise the default
            // traversal continues.
            if (this.hasAggregates) {
                return;
            }

            super.visit(statement);
        }
    }
}
