/*
 * Builds the logical plan for a query that a single provider runs as pass-through. The original
 * SELECT statement is visited: its select clause becomes a ProjectionOp root listing the
 * user-facing columns, and a PassThroughScanOp leaf carrying the normalized statement and provider
 * is attached below it. Computed columns are resolved against the direct and function mappings
 * that PassthroughQueryNormalizer records in the pass-through query state, so normalization must
 * run before plan generation. A RETURN clause only changes the format stored on the generator,
 * which is copied into the finished plan.
 */
package com.telletix.data.query.logicalqueryplan;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.ParserException;
import com.telletix.data.query.IDataProvider;
import com.telletix.data.query.processor.PreProcessorState;
import com.telletix.data.swql.ReturnFormat;
import com.telletix.data.swql.ast.ColumnExpression;
import com.telletix.data.swql.ast.DefaultSwqlExpressionVisitorOfT;
import com.telletix.data.swql.ast.EntityExpression;
import com.telletix.data.swql.ast.PropertyRef;
import com.telletix.data.swql.ast.QualifiedName;
import com.telletix.data.swql.ast.ReturnClause;
import com.telletix.data.swql.ast.SelectClause;
import com.telletix.data.swql.ast.SelectStatement;
import com.telletix.data.swql.ast.SwqlExpression;
import com.telletix.data.util.Func;
import com.telletix.data.util.IterableUtils;

import java.util.ArrayList;

/**
 * <p>Logical query plan generator using pass-through execution.</p>
 */
final class PassThroughQueryPlanGenerator extends DefaultSwqlExpressionVisitorOfT<Node> {

    private IDataProvider provider;

    private SelectStatement passthroughStatement;

    private PreProcessorState statementProcessingState;

    private ReturnFormat returnFormat;

    private PassThroughQueryPlanGenerator(IDataProvider provider,
                                     SelectStatement passthroughStatement,
                                     PreProcessorState statementProcessingState) {
        // Stays Default when the statement has no RETURN clause, because only visit(ReturnClause)
        // changes it.
        returnFormat = ReturnFormat.Default;
        this.provider = provider;
        this.passthroughStatement = passthroughStatement;
        this.statementProcessingState = statementProcessingState;
    }

    /**
     * <p>Creates a plan for pass-through queries</p>
     * @param selectStatement The original SELECT statement.
     * @param passthroughStatement The SELECT statement that is sent to provider after normalization.
     * @param provider Data provider engine.
     * @param statementProcessingState Process state.
     * @return A query plan holding the logical operator tree.
     */
    static QueryPlan generateQueryPlan(SelectStatement selectStatement, SelectStatement passthroughStatement,
    		IDataProvider provider, PreProcessorState statementProcessingState) {
        // All four arguments are required; the constructor itself does not check them.
        if (selectStatement == null) throw new ArgumentNullException("selectStatement");
        if (passthroughStatement == null) throw new ArgumentNullException("passthroughStatement");
        if (provider == null) throw new ArgumentNullException("provider");
        if (statementProcessingState == null) throw new ArgumentNullException("statementProcessingState");

        PassThroughQueryPlanGenerator generator = new PassThroughQueryPlanGenerator(provider, passthroughStatement, statementProcessingState);

        // Java evaluates arguments left to right, so the visit finishes, and may set returnFormat,
        // before the field is read; the plan is marked as not to be optimized.
        return new QueryPlan(selectStatement.accept(generator), false, generator.returnFormat);
    }

    /**
     * Constructs pass-through query plan.
     */
    @Override
    public Node visit(SelectStatement statement) {
        // The projection comes from the original statement's columns, so users see their own
        // expressions and aliases, not the rewritten ones.
        Node head = statement.getSelectClause().accept(this);

        // Scan properties come from the normalized statement, because these are the columns the
        // provider actually returns; for a stripped function they name its argument's result, not
        // the original call.
        Iterable<PropertyRef> props = IterableUtils.select(passthroughStatement.getSelectClauseFull().getColumnsList(),
                new Func<ColumnExpression, PropertyRef>() {
                @Override
                public PropertyRef process(ColumnExpression item) { return item.getPropertyReference(); }
                }
        );
        PropertyRef[] properties = IterableUtils.toArray(props, PropertyRef.class);
        Node passThroughNode = new Node(new PassThroughScanOp(passthroughStatement, provider, properties));

        // The scan is the only child this method adds, so the projection reads solely from the
        // provider's result.
        head.addChild(passThroughNode);

        // Visited only for its side effect of setting returnFormat; the returned node is
        // discarded.
        if (statement.getReturn() != null) {
            statement.getReturn().accept(this);
        }

        return head;
    }

    /**
     * Handles the select clause.
     */
    @Override
    public Node visit(SelectClause select) {
        ArrayList<VarRef> outputs = new ArrayList<VarRef>(select.getColumnsList().size());

        for (ColumnExpression column : select.getColumnsList()) {
            switch (column.getPropertyReference().getKind()) {
                // Subquery and storage columns fall through to the same handling as a plain column
                // reference.
                case SubQuery:
                case StorageColumn: {
                    ColumnVarRef varRef = VarRefFactory.makeColumnVarRef(column.getPropertyReference());
                    varRef.setXmlPath(column.getXmlPath());
                    outputs.add(varRef);
                    break;
                }

                case ConceptualProperty: {
                    ColumnVarRef varRef = VarRefFactory.makeColumnVarRef(column.getPropertyReference());
                    varRef.setXmlPath(column.getXmlPath());
                    outputs.add(varRef);
                    break;
                }

                case ComputedExpression: {
                    SwqlExpression expression;
                    // A column the normalizer left unchanged is read back from the provider's
                    // result by its alias instead of being recomputed by the engine.
                    if (statementProcessingState.getPassThroughQueryState().getDirectMapping().contains(column.getPropertyRef())) {
                        expression = new EntityExpression(
                                new QualifiedName(column.getAlias()),
                                column.getResultType(),
                                column.getPropertyReference());
                    } else if (statementProcessingState.getPassThroughQueryState().getFunctionMapping().containsKey(column.getPropertyRef())) {
                        // For a column whose function was stripped, this is that function applied
                        // to the provider's result column; for F(x) where F cannot pass through,
                        // the provider returns x and the engine evaluates F on it.
                        SwqlExpression functionExpression = statementProcessingState.getPassThroughQueryState().getFunctionMapping().get(column.getPropertyReference());
                        expression = functionExpression;
                    } else {
                        // Otherwise the engine evaluates the full original expression.
                        expression = column.getExpressionFull();
                    }

                    ComputedVarRef varRef = VarRefFactory.makeComputedVarRef(column.getPropertyReference(), expression);
                    varRef.setXmlPath(column.getXmlPath());
                    outputs.add(varRef);
                    break;
                }

                // Any other property kind cannot be projected from a pass-through result, so
                // planning stops with a ParserException.
                default:
                    throw new ParserException(String.format("Not expecting expression %s for column %s",
                            column.getPropertyReference().getKind(), column.toString()));
            }
        }

        ProjectionOp projectionOp = new ProjectionOp(outputs);
        return new Node(projectionOp);
    }

    @Override
    public Node visit(ReturnClause returnClause) {
        // The format must be recorded here, since generateQueryPlan reads it only after the whole
        // visit returns.
        returnFormat = returnClause.getFormat();
        return super.visit(returnClause);
    }

}
