/*
 * Applies entity limitations for the given identity to a SELECT statement as one pre-processor
 * step. The provider rewrites the statement, and the step returns it unchanged if the shared state
 * says limitations were already applied or the provider does not support entity limitation. When
 * the rewrite differs from the input, the step marks the shared state as limited and as needing a
 * restart. It then runs the rewritten tree through a ParseTreeDuplicatorNoState visitor before
 * returning it.
 */
package com.telletix.data.query.processor;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.entity.schemamodel.ISchema;
import com.telletix.data.query.ILimitationProvider;
import com.telletix.data.query.swql.ParseTreeDuplicator;
import com.telletix.data.query.swql.ParseTreeDuplicatorNoState;
import com.telletix.data.swql.ast.DefaultSwqlExpressionVisitorOfT;
import com.telletix.data.swql.ast.SelectStatement;
import com.telletix.data.swql.ast.SwqlExpression;
import com.telletix.data.util.Log;

import java.security.Principal;

/// <summary>
/// Single responsibility:
/// Apply limitations to matching entities.
/// </summary>
public class LimitationApplicator extends ParseTreeDuplicator implements IPreProcessorStep
{
    private static final Log log = new Log();
    
    /**
     * Shared across steps; its limitation-applied flag is read and set here, and its restart flag
     * is set here.
     */
    private final PreProcessorState state;
    private final ISchema schema;
    private final ILimitationProvider limitationProvider;
    private final Principal identity;

    /**
     * Each dependency is rejected with ArgumentNullException naming the parameter, so the fields
     * are never null.
     */
    LimitationApplicator(
        PreProcessorState state,
        ISchema schema,
        ILimitationProvider limitationProvider,
        Principal identity)
    {
        if (state == null)
        {
            throw new ArgumentNullException("state");
        }

        if (schema == null)
        {
            throw new ArgumentNullException("schema");
        }

        if (limitationProvider == null)
        {
            throw new ArgumentNullException("limitationProvider");
        }

        if (identity == null)
        {
            throw new ArgumentNullException("identity");
        }

        this.state = state;
        this.schema = schema;
        this.limitationProvider = limitationProvider;
        this.identity = identity;
    }

    @Override
    public void checkPreConditions(SelectStatement processedStatement)
    {
    }

    @Override
    public SelectStatement process(SelectStatement statement)
    {
        if (statement == null)
        {
            throw new ArgumentNullException("statement");
        }

        // Once a change has set this flag, later calls on the same state pass statements through
        // untouched.
        if (state.isLimitationApplied())
        {
            return statement;
        }

        if (!limitationProvider.supportsEntityLimitation())
        {
            return statement;
        }

        // The cast requires the provider to return a SelectStatement; any other expression type
        // throws ClassCastException.
        SelectStatement result = (SelectStatement)limitationProvider.applyLimitationsToEntities(schema, statement, identity);

        log.Debug("After entity limitation:");
        log.Debug(result.toString());
        log.Debug("");

        // State flags change only when the provider altered the statement, judged by equals, so an
        // unchanged result leaves this step free to run again.
        if (!statement.equals(result))
        {
            state.setLimitationApplied(true);
            DefaultSwqlExpressionVisitorOfT<SwqlExpression> visitor = new ParseTreeDuplicatorNoState();
            result = (SelectStatement)result.accept(visitor);
            state.setRestart(true);
        }

        return result;
    }

    @Override
    public void checkPostConditions(SelectStatement processedStatement)
    {
    }

}
