package com.telletix.data.query.logicalqueryplan;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.ParserException;
import com.telletix.data.query.IDataProvider;
import com.telletix.data.query.expressions.FunctionInfo;
import com.telletix.data.query.expressions.IFunctionRegistry;
import com.telletix.data.query.processor.PreProcessorState;
import com.telletix.data.query.swql.ParseTreeDuplicator;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.ast.ColumnExpression;
import com.telletix.data.swql.ast.ComputedPropertyRef;
import com.telletix.data.swql.ast.EntityExpression;
import com.telletix.data.swql.ast.FunctionCallExpression;
import com.telletix.data.swql.ast.QualifiedName;
import com.telletix.data.swql.ast.SelectStatement;
import com.telletix.data.swql.ast.SwqlExpression;
import com.telletix.data.util.IterableUtils;

/**
 * <p>This class rewrites the SELECT statement to be passed through a data provider.</p>
 */
final class PassthroughQueryNormalizer extends ParseTreeDuplicator {
    /**
     * <p>The pre-processor state</p>
     */
    private final PreProcessorState queryProcessingState;

    private final IFunctionRegistry functionRegistry;

    /**
     * <p>
     * Creates a new instance of PassthroughQueryNormalizer class.
     * </p>
     *
     * @param queryProcessingState The query's state after pre-processing.
     * @param functionRegistry The registry used to look up function pass-through support.
     */
    private PassthroughQueryNormalizer(PreProcessorState queryProcessingState, IFunctionRegistry functionRegistry) {
        this.queryProcessingState = queryProcessingState;
        this.functionRegistry = functionRegistry;
    }

    /**
     * <p>Normalizes a SELECT statement for pass-through.</p>
     * @param selectStatement The query to be normalized.
     * @param queryProcessingState The query's state after pre-processing.
     * @param functionRegistry The registry used to look up function pass-through support.
     * @return A query normalized for pass-through.
     */
    static SelectStatement normalize(SelectStatement selectStatement, PreProcessorState queryProcessingState, IFunctionRegistry functionRegistry) {
        if (selectStatement == null) throw new ArgumentNullException("selectStatement");
        if (queryProcessingState == null) throw new ArgumentNullException("queryProcessingState");

        PassthroughQueryNormalizer normalizer = new PassthroughQueryNormalizer(queryProcessingState, functionRegistry);
        SelectStatement normalizedStatement = (SelectStatement) selectStatement.accept(normalizer);

        return normalizedStatement;
    }

    /**
     * Records columns that pass through unchanged; otherwise rebuilds the column and, for a stripped
     * function call, remembers the function so it can be applied to the provider's result.
     */
    @Override
    public SwqlExpression visit(ColumnExpression column) {
        // The clone already has unsupported functions replaced by visit(FunctionCallExpression),
        // so comparing it with the original shows whether the provider can run the column as
        // written.
        ColumnExpression clone = (ColumnExpression) super.visit(column);
        if (arePassthrough(column, clone)) {
            // Keyed by the original column's property reference, which the plan generator looks up
            // when it builds the projection.
            queryProcessingState.getPassThroughQueryState().getDirectMapping().add(column.getPropertyReference());
        } else {
            // A column that still computes something gets a new ComputedPropertyRef typed by the
            // rewritten expression, since stripping a function may change the result type.
            if (clone.getExpression().getExpressionKind() != ExpressionKind.Entity) {
                ComputedPropertyRef computedPropertyRef = new ComputedPropertyRef(clone.getPropertyRef().getFullName());
                computedPropertyRef.setConceptualPropertyType(clone.getExpression().getResultType());
                computedPropertyRef.setParentEntityRef(clone.getPropertyReference().getParentEntityRef());
                clone = new ColumnExpression(
                        clone.getExpressionFull(), clone.getAliasDefined() ? column.getAlias() : null, computedPropertyRef,
                        clone.getExpression().getResultType());
            } else {
                // A column reduced to a plain entity takes its result type from that entity.
                clone = new ColumnExpression(
                        clone.getExpressionFull(), clone.getAliasDefined() ? column.getAlias() : null,
                        clone.getExpressionFull().getResultType());
            }

            // Only a function at the top of the column is recorded. Its single argument refers to
            // the rewritten column by alias, and the call keeps the original column's result type.
            if (column.getExpression() instanceof FunctionCallExpression) {
                EntityExpression argument = new EntityExpression(new QualifiedName(clone.getAlias()),
                        clone.getResultType(), clone.getPropertyReference());

                FunctionCallExpression mappingFunction = new FunctionCallExpression(
                        ((FunctionCallExpression) column.getExpression()).getFunctionName(),
                        IterableUtils.singleton(argument), column.getResultType());

                queryProcessingState.getPassThroughQueryState().getFunctionMapping().put(column.getPropertyReference(), mappingFunction);
            }
        }

        return clone;
    }

    private static boolean arePassthrough(ColumnExpression column, ColumnExpression clone) {
        // A changed kind means the top-level function was stripped.
        if (column.getExpression().getExpressionKind() != clone.getExpression().getExpressionKind()) return false;
        if (column.getExpression().getExpressionKind() == ExpressionKind.FunctionCall
                && clone.getExpression().getExpressionKind() == ExpressionKind.FunctionCall) {
            FunctionCallExpression columnExpr = (FunctionCallExpression) column.getExpression();
            FunctionCallExpression cloneExpr = (FunctionCallExpression) clone.getExpression();
            // Same kind but a different name means the outer function was stripped and its
            // argument was itself a function call.
            return columnExpr.getFunctionName().equals(cloneExpr.getFunctionName());
        }
        return true;
    }

    @Override
    public SwqlExpression visit(FunctionCallExpression function) {
        if (isFunctionPassThrough(function.getFunctionName())) {
            return super.visit(function);
        }

        // A function the providers cannot run is replaced by its single argument
        if (IterableUtils.count(function.getParameters()) == 1) {
            // The argument is visited as well, so nested unsupported calls are stripped too.
            return IterableUtils.first(function.getParameters()).accept(this);
        }
        // Any other argument count, including zero, cannot be reduced to a single expression.
        throw new ParserException(String.format(
                "Function %s has more than 1 arguments. Passthrough query normalization does not support this construct.",
                function.getFunctionName()));
    }

    private boolean isFunctionPassThrough(String functionName) {
        // A function passes through only if every provider's registry entry supports it. With no
        // providers the loop never runs and the function counts as supported.
        for (IDataProvider dataProvider : queryProcessingState.getProviders()) {
            FunctionInfo funcInfo = functionRegistry.getFunction(dataProvider, functionName);
            if (funcInfo == null || !funcInfo.getSupportsPassthrough()) {
                return false;
            }
        }
        return true;
    }
}
