/*
 * Declares the factory methods that build SWQL tree nodes, from leaf expressions (constants,
 * parameters, entity paths) through clauses and select statements up to whole queries. Callers
 * assemble a tree bottom-up: inner expressions are made first and passed as arguments to the
 * clause and statement builders. An implementation picks the concrete node classes, so callers
 * depend only on these interfaces.
 */
package com.telletix.data.swql;

import com.telletix.data.entity.schemamodel.IEntityType;

public interface ISwqlExpressionFactory {
    IBinaryExpression makeBinaryExpression(ExpressionKind expressionKind, ISwqlExpression left, ISwqlExpression right);

    IConstantExpression makeConstantExpression(ValueType valueType, String value);

    /**
     * The varargs form suits a fixed argument list written in place; the Iterable overload below
     * takes a collection built at run time.
     */
    IFunctionCallExpression makeFunctionCallExpression(String functionName, ISwqlExpression... parameters);

    IFunctionCallExpression makeFunctionCallExpression(String functionName, Iterable<? extends ISwqlExpression> parameters);

    /**
     * The four overloads let the entity reference and the parameter-value arguments be given
     * together, alone or not at all.
     */
    ISourceExpression makeSourceExpression(
            ISwqlExpression expression, String alias);

    ISourceExpression makeSourceExpression(
            ISwqlExpression expression, String alias, IEntityReference entityRef);

    ISourceExpression makeSourceExpression(
            ISwqlExpression expression, String alias, Iterable<IParameterValueExpression> arguments);

    ISourceExpression makeSourceExpression(
            ISwqlExpression expression, String alias, IEntityReference entityRef, Iterable<IParameterValueExpression> arguments);

    IEntityExpression makeEntityExpression(String entity, String member);

    IEntityExpression makeEntityExpression(String entity, String member, IPropertyReference propertyRef);

    /**
     * The property reference comes first here because the member path that follows is varargs and
     * must be the last parameter.
     */
    IEntityExpression makeEntityExpression(IPropertyReference propertyRef, String... members);

    IEntityExpression makeEntityExpression(IQualifiedName qualifiedEntity);

    IEntityExpression makeEntityExpression(IQualifiedName qualifiedEntity, IPropertyReference propertyRef);

    IEntityReference makeEntityReference(IEntityType entityType);

    IEntityReference makeEntityReference(IEntityType entityType, String alias);

    IPropertyReference makePropertyReference(IEntityReference parent, String outputName, String alias);

    IJoinClause makeJoinClause(ISourceExpression source, JoinType type, ISwqlExpression onFragment);

    /**
     * A single statement carries every clause, plus its unions, WITH clauses, RETURN clause and a
     * tag, so one call builds the complete statement.
     */
    ISelectStatement makeSelectStatement(
            ISelectClause select,
            IFromClause from,
            IWhereClause where,
            IGroupByClause groupBy,
            IOrderByClause orderBy,
            Iterable<? extends IUnionClause> unions,
            Iterable<? extends IWithClause> withs,
            IReturnClause returnClause,
            String tag);

    ISelectClause makeSelectClause(ITopExpression top, boolean distinct, Iterable<IColumnExpression> columns);

    /**
     * Has an extra leading parameter for an existing column alongside the new expression and
     * alias; the overload below builds a column from expression and alias only.
     */
    IColumnExpression makeColumnExpression(IColumnExpression oldColumn, ISwqlExpression expression, String alias);

    IColumnExpression makeColumnExpression(ISwqlExpression expression, String alias);

    IFromClause makeFromClause(Iterable<ISourceExpression> sources, Iterable<IJoinClause> joins);

    IWhereClause makeWhereClause(ISwqlExpression expression);

    IOrderByClause makeOrderByClause(Iterable<? extends IOrderByColumn> columns, IWithRowWindowClause rowWindow);

    IOrderByColumn makeOrderByColumn(ISwqlExpression expression, SortDirection sortDirection);

    /**
     * Only a binary expression can be wrapped, so the top level of a HAVING condition must be a
     * binary comparison or logical operator.
     */
    IHavingExpression makeHavingExpression(IBinaryExpression binaryExpression);

    IGroupByClause makeGroupByClause(Iterable<ISwqlExpression> expressions, IHavingExpression having);

    IUnionClause makeUnionClause(ISelectStatement select, boolean distinct);

    /**
     * Query expressions are built from already made select statements, matching IQueryExpr, which
     * exposes only its statements.
     */
    IQueryExpr makeQueryExpr(Iterable<ISelectStatement> selectStatements);

    IExpressionListExpression makeExpressionListExpression(Iterable<ISwqlExpression> expressions);

    IUnaryExpression makeUnaryExpression(UnaryOperator operator, ISwqlExpression expression);

    /**
     * The arguments arrive as a single expression, so more than one argument is passed as one
     * expression; distinct marks a DISTINCT aggregate.
     */
    IAggregateExpression makeAggregateExpression(String functionName, ISwqlExpression arguments, boolean distinct);

    IParameterExpression makeParameterExpression(String parameterName);
}
