/*
 * Validates a parsed SWQL SELECT statement against the schema and rebuilds it with each source,
 * column and property name bound to schema-backed references. The FROM clause is visited first, so
 * its sources are registered in the shared PreProcessorState before names in the select list,
 * WHERE, GROUP BY, ORDER BY and RETURN are resolved against them. Each nested SELECT, FROM
 * subquery and UNION branch is checked by its own SemanticChecker over a child state. Resolving a
 * name records a PropertyRef, ComputedPropertyRef or NavigationPropertyRef on the owning
 * EntityRef's maps, and once the whole statement is visited, sources left with no such reference
 * are dropped. Instance flags such as processingSource, processingSelect and currentAlias are set
 * and cleared around nested visits to steer how entity expressions are resolved.
 */
package com.telletix.data.query.processor;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.ParserException;
import com.telletix.data.XmlPath;
import com.telletix.data.XmlPathEntity;
import com.telletix.data.XmlPathProperty;
import com.telletix.data.entity.schemamodel.EntityType;
import com.telletix.data.entity.schemamodel.IEntityArgument;
import com.telletix.data.entity.schemamodel.IEntityType;
import com.telletix.data.entity.schemamodel.IProperty;
import com.telletix.data.entity.schemamodel.ISchema;
import com.telletix.data.entity.schemamodel.InheritedProperty;
import com.telletix.data.entity.schemamodel.NavigationProperty;
import com.telletix.data.entity.schemamodel.Property;
import com.telletix.data.query.EntityNotFoundException;
import com.telletix.data.query.SystemEntityArguments;
import com.telletix.data.query.processor.prepostconditions.AllEntityExpressionsHavePropertyRefsOrNavPropRefs;
import com.telletix.data.query.processor.prepostconditions.AllSourceExpressionsHaveEntityRefs;
import com.telletix.data.query.processor.prepostconditions.NoEntityExpressionsHavePropertyRefs;
import com.telletix.data.query.swql.ParseTreeDuplicator;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.IParameterValueExpression;
import com.telletix.data.swql.IUnionClause;
import com.telletix.data.swql.IWithClause;
import com.telletix.data.swql.ast.ColumnExpression;
import com.telletix.data.swql.ast.ComputedPropertyRef;
import com.telletix.data.swql.ast.EntityExpression;
import com.telletix.data.swql.ast.EntityRef;
import com.telletix.data.swql.ast.FromClause;
import com.telletix.data.swql.ast.GroupByClause;
import com.telletix.data.swql.ast.JoinClause;
import com.telletix.data.swql.ast.NavigationPropertyRef;
import com.telletix.data.swql.ast.OrderByClause;
import com.telletix.data.swql.ast.OrderByColumn;
import com.telletix.data.swql.ast.PropertyRef;
import com.telletix.data.swql.ast.QualifiedName;
import com.telletix.data.swql.ast.ReturnClause;
import com.telletix.data.swql.ast.SelectClause;
import com.telletix.data.swql.ast.SelectStatement;
import com.telletix.data.swql.ast.SourceExpression;
import com.telletix.data.swql.ast.SubQueryPropertyRef;
import com.telletix.data.swql.ast.SubqueryEntityRef;
import com.telletix.data.swql.ast.SwqlExpression;
import com.telletix.data.swql.ast.UnionClause;
import com.telletix.data.swql.ast.WhereClause;
import com.telletix.data.swql.ast.WithClause;
import com.telletix.data.util.IterableUtils;
import com.telletix.data.util.Predicate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Acts as one pre-processor step: checkPreConditions, process and checkPostConditions run around
 * the visit, and each visit override returns the rebuilt node for its part of the tree.
 */
class SemanticChecker extends ParseTreeDuplicator implements IPreProcessorStep {
    private final ISchema schema;
    /**
     * Holds the sources, root entity, selected properties and subquery states this checker reads
     * and writes; child checkers get a state made from it through makeSubQueryState.
     */
    private final PreProcessorState state;
    /**
     * True only while a source expression is being visited, so visit(EntityExpression) returns
     * entity names in FROM and JOIN unresolved instead of treating them as property references.
     */
    private boolean processingSource;
    /**
     * Set by the first visit(SelectStatement) and cleared in its finally block; a SelectStatement
     * met while it is true is a nested query and is handed to a separate checker.
     */
    private boolean processingSelect;
    /**
     * Aliases already given to entity columns by HandleColumnEntity; a repeated explicit alias is
     * an error, while a repeated inferred one is replaced by a generated "Col" alias.
     */
    private final HashSet<String> columnAliases = new HashSet<String>();;
    /**
     * Explicit alias of the entity column being visited, or empty; property lookups use it as the
     * key so the bound reference is registered under the column's alias.
     */
    private String currentAlias = StringUtils.EMPTY;
    /**
     * Tag to put on the rebuilt statement; null keeps the statement's own tag. Subquery checkers
     * receive their generated subquery tag here.
     */
    private String newStatementTag;
    /**
     * Statement whose select list the ORDER BY ambiguity check reads.
     */
    private SelectStatement currentSelect;

    /**
     * Both collaborators are required; the state is passed in so a parent checker can hand over a
     * child state.
     */
    SemanticChecker(PreProcessorState state, ISchema schema) {
        if (state == null) {
            throw new ArgumentNullException("state");
        }

        if (schema == null) {
            throw new ArgumentNullException("schema");
        }

        this.state = state;
        this.schema = schema;
    }

    @Override
    public void checkPreConditions(SelectStatement processedStatement) {
        // Runs before binding: the input must not yet carry property references on its entity
        // expressions, and visit(EntityExpression) also rejects an expression that already has
        // one.
        processedStatement.accept(new NoEntityExpressionsHavePropertyRefs());
    }

    @Override
    public SelectStatement process(SelectStatement statement) {
        // Passing null keeps the input statement's tag on the result.
        return process(statement, null);
    }

    public SelectStatement process(SelectStatement statement,
        String replaceStatementTagWith) {
        if (statement == null) {
            throw new ArgumentNullException("statement");
        }

        // Stored before visiting because visit(SelectStatement) reads it when it builds the
        // result.
        newStatementTag = replaceStatementTagWith;
        return (SelectStatement)statement.accept(this);
    }

    @Override
    public void checkPostConditions(SelectStatement processedStatement) {
        // After processing, every entity expression should be bound to a property or navigation
        // reference and every source expression should carry an EntityRef.
        processedStatement.accept(new AllEntityExpressionsHavePropertyRefsOrNavPropRefs());
        processedStatement.accept(new AllSourceExpressionsHaveEntityRefs());
    }

    @Override
    public SwqlExpression visit(SelectStatement statement) {
        // processingSelect is only set by an outer statement, so this branch covers nested SELECTs
        // other than FROM subqueries, which visit(SourceExpression) handles itself.
        if (processingSelect) {
            // sub-query
            return HandleSubQuery(statement, false);
        }
        processingSelect = true;

        try {
            currentSelect = statement;

            // FROM goes first: every later clause resolves names through state.getSources(), which
            // the source visits fill, and the first source becomes the root entity that computed
            // columns attach to.
            FromClause fromClause = (FromClause)statement.getFromClause().accept(this);

            // The select list is visited before WHERE, GROUP BY and ORDER BY, so column aliases
            // and computed property refs it registers can be found when those clauses refer to
            // them by alias.
            SelectClause selectClause = (SelectClause)statement.getSelectClause().accept(this);

            WhereClause whereClause = null;
            if (statement.getWhereClause() != null) {
                whereClause = (WhereClause)statement.getWhereClause().accept(this);
            }

            GroupByClause groupByClause = null;
            if (statement.getGroupBy() != null) {
                groupByClause = (GroupByClause)statement.getGroupBy().accept(this);
            }

            // Runs on the input statement after GROUP BY has been visited; only statements whose
            // select list defines an aggregate are checked.
            if (selectClause.isAggregateDefined()) {
                checkAggregates(statement);
            }

            OrderByClause orderByClause = null;
            if (statement.getOrderBy() != null) {
                orderByClause = (OrderByClause)statement.getOrderBy().accept(this);
            }

            ReturnClause returnClause = null;
            if (statement.getReturn() != null) {
                returnClause = (ReturnClause)statement.getReturn().accept(this);
            }

            List<UnionClause> unions = null;
            if (statement.getUnions() != null) {
                unions = new ArrayList<UnionClause>();
                for (IUnionClause union : statement.getUnions()) {
                    UnionClause checkedUnion = (UnionClause)union.accept(this);

                    // Column counts are compared on the rebuilt branches; for example a two-column
                    // statement unioned with a three-column branch fails here.
                    if (IterableUtils.count(checkedUnion.getSelect()
                        .getSelectClause()
                        .getColumns()) != IterableUtils.count(selectClause.getColumns())) {
                        throw new ParserException(
                            "All queries combined using a UNION operator "
                                + "must have an equal number of expressions in their target lists.");
                    }

                    unions.add(checkedUnion);
                }
            }

            // WITH clauses go through the normal overrides with this checker's state, unlike UNION
            // branches, which get their own checker.
            List<WithClause> withs = null;
            if (statement.getWiths() != null) {
                withs = new ArrayList<WithClause>();
                for (IWithClause with : statement.getWiths()) {
                    withs.add((WithClause)with.accept(this));
                }
            }

            // Done last because only after every clause has been visited are all property,
            // navigation and computed references known; a source none of them touched is removed
            // from both the FROM clause and the state.
            fromClause = RemoveUnreferencedEntities(fromClause);

            SelectStatement clone =
                new SelectStatement(selectClause, fromClause, whereClause,
                    groupByClause, orderByClause, unions, withs, returnClause,
                    newStatementTag != null ? newStatementTag : statement.getTag());

            return clone;
        } finally {
            // Reset even when a clause throws, so the same instance treats its next statement as a
            // top-level one.
            processingSelect = false;
        }
    }

    /**
     * Compares entity columns only: select items whose expression is not of Entity kind, such as
     * aggregate calls, are filtered out, and so are non-entity GROUP BY items. A column passes
     * when some GROUP BY member equals, ignoring case, either the column alias or the column's own
     * member. For SELECT Name, COUNT(ID) AS C ... GROUP BY Name the Name column matches; adding a
     * Caption column without GROUP BY Caption raises the error below.
     */
    private void checkAggregates(SelectStatement statement) {
        // If any of the column expressions in the SELECT list is an aggregate
        // then each column expression must either be an aggregate or appear in
        // the GROUP BY list. If that isnt the case then this is an invalid
        // query and must be detected.
        Iterable<ColumnExpression> columns =
            IterableUtils.where(statement.getSelectClauseFull()
                .getColumnsList(), new Predicate<ColumnExpression>() {
                    @Override
                    public boolean evaluate(ColumnExpression item) {
                        return item.getExpression().getExpressionKind() == ExpressionKind.Entity;
                    }
                });

        Iterable<SwqlExpression> groupByExpressions =
            IterableUtils.where(statement.getGroupByFull().getExpressionList(),
                new Predicate<SwqlExpression>() {
                    @Override
                    public boolean evaluate(SwqlExpression item) {
                        return item.getExpressionKind() == ExpressionKind.Entity;
                    }
                });

        for (ColumnExpression column : columns) {
            boolean found = false;

            for (SwqlExpression expression : groupByExpressions) {
                // The filter above keeps only Entity kind items, so this cast matches the
                // expression kind.
                EntityExpression e = (EntityExpression)expression;
                if (StringUtils.equalsIgnoreCase(e.getMember(), column.getAlias())
                    || StringUtils.equalsIgnoreCase(e.getMember(),
                        ((EntityExpression)column.getExpressionFull())
                            .getMember())) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                throw new ParserException(String.format(
                    "Column %s is invalid in the select list because it is "
                        + "not contained in either an aggregate function or the "
                        + "GROUP BY clause",
                    ((EntityExpression)column.getExpressionFull()).getFullName()));
            }
        }
    }

    /**
     * Gives the nested statement a fresh internal "SUB" tag and a child state built from it, then
     * runs a new checker over it so its sources and aliases stay apart from this query's. The flag
     * passed to makeSubQueryState is true for nested SELECTs and false for UNION branches.
     */
    private SelectStatement HandleSubQuery(SelectStatement statement,
        boolean isUnion) {
        String subQueryTag = state.generateInternalAlias("SUB");
        PreProcessorState subQueryState =
            state.makeSubQueryState(subQueryTag, !isUnion);
        SemanticChecker subquerySemanticChecker =
            new SemanticChecker(subQueryState, schema);
        return subquerySemanticChecker.process(statement, subQueryTag);
    }

    /**
     * Keeps each FROM source and JOIN whose EntityRef HasReferences reports as used; the rest are
     * removed from the state by entity type name and left out of the rebuilt clause. Kept sources
     * and joins stay in their original order.
     */
    private FromClause RemoveUnreferencedEntities(FromClause fromClause) {
        List<SourceExpression> sources = new ArrayList<SourceExpression>();
        List<JoinClause> joins = new ArrayList<JoinClause>();
        for (SourceExpression sourceExpression : fromClause.getSourcesList()) {
            if (HasReferences(sourceExpression.getEntityReference())) {
                sources.add(sourceExpression);
            } else {
                state.removeSource(sourceExpression.getEntityReference()
                    .getEntityType()
                    .getName());
            }
        }

        for (JoinClause joinClause : fromClause.getJoinsList()) {
            if (HasReferences(joinClause.getSourceExpression()
                .getEntityReference())) {
                joins.add(joinClause);
            } else {
                state.removeSource(joinClause.getSourceExpression()
                    .getEntityReference().getEntityType().getName());
            }
        }

        return new FromClause(sources, joins);

    }

    /**
     * Because && binds tighter than ||, the last term reads (instanceof SubqueryEntityRef && ...),
     * so the inner state is only consulted for subquery refs with no direct references; such a ref
     * still counts as used when any inner source holds a navigation reference.
     */
    private boolean HasReferences(EntityRef entityRef) {
        return entityRef.getPropertyRefs().size() > 0
            || entityRef.getNavigationPropertyRefs().size() > 0 ||
            entityRef.getComputedPropertyRefs().size() > 0 || entityRef instanceof SubqueryEntityRef &&
            SubQueryEntityRefHasNavProperties(entityRef);
    }

    /**
     * Looks up the child state registered for the subquery under the ref's alias and reports
     * whether any of its sources holds a navigation property reference.
     */
    private boolean SubQueryEntityRefHasNavProperties(EntityRef entityRef) {
        PreProcessorState preProcessorState =
            state.getSubQueries().get(entityRef.getAlias());
        for (EntityRef source : preProcessorState.getSources()) {
            if (source.getNavigationPropertyRefs().size() > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public SwqlExpression visit(SourceExpression sourceExpression) {
        try {
            // Set before either branch, including the subquery branch, and cleared in finally, so
            // entity names inside the source are not bound as properties.
            processingSource = true;
            if (sourceExpression.getExpression().getExpressionKind() == ExpressionKind.Select) {
                // The inferred alias doubles as the child state's tag, which is the key later used
                // with getSubQueries for this source.
                String subQueryTag = state.inferAlias(sourceExpression);
                PreProcessorState subQueryState =
                    state.makeSubQueryState(subQueryTag, true);

                SemanticChecker subQuerySemanticChecker =
                    new SemanticChecker(subQueryState, schema);
                SelectStatement subQuery =
                    subQuerySemanticChecker.process(
                        (SelectStatement)sourceExpression.getExpressionFull(),
                        subQueryTag);

                // An inferred alias is not stored on the rebuilt expression;
                // HandleSourceSubQueryExpression infers it again.
                SourceExpression clone =
                    new SourceExpression(subQuery,
                        sourceExpression.getAliasDefined() ?
                            sourceExpression.getAlias() :
                            null,
                        sourceExpression.getArgumentsList());
                return HandleSourceSubQueryExpression(clone, subQueryState);
            } else if (sourceExpression.getExpression().getExpressionKind() == ExpressionKind.Entity) {
                // Entity sources are first rebuilt by the base visitor and then bound to a schema
                // entity.
                return HandleSourceEntityExpression((SourceExpression)super.visit(sourceExpression));
            } else {
                throw new ParserException(
                    String.format(
                        "Unsupported expression type [%s] as a source expression",
                        sourceExpression.getExpression().getExpressionKind()));
            }
        } finally {
            processingSource = false;
        }
    }

    /**
     * Binds a checked FROM subquery as a source. An alias clash is an error only when the user
     * wrote the alias; an inferred one is swapped for a generated "Src" alias. The
     * SubqueryEntityRef takes its root entity and selected properties from the child state, so the
     * outer query sees the subquery's select list as its columns.
     */
    private SourceExpression HandleSourceSubQueryExpression(
        SourceExpression sourceExpression, PreProcessorState subQueryState) {
        String alias = state.inferAlias(sourceExpression);
        if (state.containsSource(alias)) {
            if (sourceExpression.getAliasDefined()) {
                throw new ParserException(String.format(
                    "Alias [%s] already used", sourceExpression.getAlias()));
            } else {
                alias = state.generateInternalAlias("Src");
            }
        }

        SubqueryEntityRef entityRef =
            new SubqueryEntityRef(alias, subQueryState.getRootEntity(),
                subQueryState.getSelectedProperties());
        SourceExpression aliasedSourceExpression =
            new SourceExpression(sourceExpression.getExpressionFull(), alias,
                sourceExpression.getArgumentsList(),
                sourceExpression.getBaseEntityExpansionRequired(), entityRef);

        state.addSource(entityRef.getAlias(), entityRef);

        // The first source registered, subquery or entity, becomes the root entity.
        if (state.getRootEntity() == null) {
            state.setRootEntity(entityRef);
        }
        return aliasedSourceExpression;
    }

    /**
     * Binds a FROM or JOIN entity name: it must not be bound yet and must exist in the schema. The
     * expression is rebuilt from the schema entity's full name when they differ, and the alias
     * follows the same clash rule as subquery sources before the new EntityRef is registered.
     */
    private SourceExpression HandleSourceEntityExpression(
        SourceExpression sourceExpression) {
        EntityExpression entityExpression =
            (EntityExpression)sourceExpression.getExpressionFull();
        if (sourceExpression.getEntityReference() != null) {
            throw new ParserException(String.format(
                "Source entity [%s] already bound.",
                entityExpression.getFullName()));
        }

        IEntityType entityType = schema.getEntity(entityExpression.getFullName());
        if (entityType == null) {
            throw new EntityNotFoundException(
                entityExpression.getFullName(), String.format(
                    "Source entity [%s] not found in catalog",
                    entityExpression.getFullName()));
        }

        if (entityExpression.getFullName() != entityType.getFullName()) {
            entityExpression =
                new EntityExpression(
                    QualifiedName.ParseName(entityType.getFullName()));
        }

        String alias = state.inferAlias(sourceExpression);
        if (state.containsSource(alias)) {
            if (sourceExpression.getAliasDefined()) {
                throw new ParserException(String.format(
                    "Alias [%s] already used", sourceExpression.getAlias()));
            } else {
                alias = state.generateInternalAlias("Src");
            }
        }

        // Arguments are checked when the source passes any or the entity declares any, so an
        // entity with declared arguments given none still reports them missing.
        if (sourceExpression.getArgumentsList() != null ||
            entityType.getArguments().count() > 0) {
            ValidateArguments(entityType, sourceExpression.getArguments());
        }

        EntityRef entityRef = new EntityRef(entityType);
        entityRef.setAlias(alias);
        SourceExpression aliasedSourceExpression =
            new SourceExpression(entityExpression, alias,
                sourceExpression.getArgumentsList(),
                sourceExpression.getBaseEntityExpansionRequired(), entityRef);

        state.addSource(
            alias, aliasedSourceExpression.getEntityReference());

        // The first source becomes the root entity
        if (state.getRootEntity() == null) {
            state.setRootEntity(aliasedSourceExpression.getEntityReference());
        }

        return aliasedSourceExpression;
    }

    /**
     * Runs two passes over the passed arguments. The first collects names that are neither system
     * entity arguments nor declared by the entity, compared ignoring case, and fails listing them
     * joined by ", ". The second collects declared arguments not passed. For an entity declaring A
     * and B, passing (a, C) fails on unknown C; passing only (a) fails on missing B. The iterable
     * is walked more than once, so it must be re-iterable.
     */
    private static void ValidateArguments(IEntityType entityType,
        Iterable<? extends IParameterValueExpression> iterable) {
        if (iterable == null) {
            // A null argument list is treated as empty, so only the missing-argument pass can
            // fail.
            iterable = Collections.emptyList();
        }

        List<String> unknownArgs = new ArrayList<String>();
        for (IParameterValueExpression arg : iterable) {
            if (SystemEntityArguments.getArguments()
                .contains(arg.getName())) {
                continue;
            }

            boolean found = false;
            for (IEntityArgument expectedArg : entityType.getArguments()) {
                if (arg.getName()
                    .equalsIgnoreCase(expectedArg.getName())) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                unknownArgs.add(arg.getName());
            }
        }

        if (unknownArgs.size() > 0) {
            String msg =
                String.format(
                    "Unknown parameter(s) '%s' passed to %s",
                    StringUtils.join(unknownArgs.iterator(), ", "),
                    entityType.getIdentity());
            throw new ParserException(msg);
        }

        List<String> missingArgs = new ArrayList<String>();
        for (IEntityArgument expectedArg : entityType.getArguments()) {
            boolean found = false;
            for (IParameterValueExpression arg : iterable) {
                if (arg.getName()
                    .equalsIgnoreCase(expectedArg.getName())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                missingArgs.add(expectedArg.getName());
            }
        }

        if (missingArgs.size() > 0) {
            String msg =
                String.format(
                    "The parameter(s) '%s' are missing for entity %s",
                    StringUtils.join(missingArgs.iterator(), ", "),
                    entityType.getIdentity());
            throw new ParserException(msg);
        }
    }

    /**
     * Binds one select-list column. Entity columns are bound by HandleColumnEntity; any other
     * expression must be aliased and becomes a ComputedPropertyRef named by that alias and
     * attached to the root entity.
     */
    @Override
    public SwqlExpression visit(ColumnExpression column) {
        // currentAlias is set before the base visitor walks the column's expression, so the
        // property lookup in visit(EntityExpression) uses the column alias as its key.
        if (column.getExpression().getExpressionKind() == ExpressionKind.Entity &&
            column.getAliasDefined()) {
            currentAlias = column.getAlias();
        }

        try {
            ColumnExpression clone = (ColumnExpression)super.visit(column);

            if (clone.getExpression()
                .getExpressionKind() == ExpressionKind.Entity) {
                return HandleColumnEntity(clone);
            } else {
                if (!clone.getAliasDefined()) {
                    throw new ParserException("Unnamed columns cannot be used when the "
                        + "column is an expression. Name the unnamed column using "
                        + "AS in the select statement");
                }

                IProperty property = null;
                // For a scalar subquery column, the property comes from the first column of the
                // already checked subquery, whose property reference the child checker bound;
                // other expressions leave it null.
                if (clone.getExpression()
                    .getExpressionKind() == ExpressionKind.Select) {
                    property =
                        ((ColumnExpression)((SelectStatement)clone.getExpressionFull())
                            .getSelectClauseFull()
                            .getColumnsList()
                            .get(0)).getPropertyRef()
                            .getProperty();
                }

                ComputedPropertyRef computedProperty =
                    new ComputedPropertyRef(column.getAlias(), property);

                computedProperty.setOutputName(column.getAlias());

                EntityRef rootEntity = state.getRootEntity();
                computedProperty.setParentEntityRef(rootEntity);

                // The XmlPath is built only when the state's restart count is zero and the column
                // has none; otherwise the existing path is carried over.
                if (state.getRestartCount() == 0 &&
                    clone.getXmlPath() == null) {
                    XmlPathEntity xmlPathEntity =
                        new XmlPathEntity(computedProperty.getParent()
                            .getAlias(), computedProperty.getParentEntityRef()
                            .getEntity()
                            .getIdentity());
                    xmlPathEntity.setIsDynamic(computedProperty.getParentEntityRef()
                        .getEntity()
                        .isDynamic());
                    XmlPathProperty xmlPathProperty =
                        new XmlPathProperty(computedProperty.getOutputName());

                    XmlPath xmlPath = new XmlPath(xmlPathEntity, xmlPathProperty);

                    clone =
                        new ColumnExpression(clone.getExpressionFull(),
                            clone.getAlias(), computedProperty, xmlPath);
                } else {
                    clone =
                        new ColumnExpression(clone.getExpressionFull(),
                            clone.getAlias(), computedProperty,
                            clone.getXmlPath());
                }

                // Registering under the alias lets an unqualified name in WHERE or ORDER BY
                // resolve to this computed column through the root entity's computed property
                // refs.
                rootEntity.getComputedPropertyRefs()
                    .put(clone.getAlias(), computedProperty);

                return clone;
            }
        } finally {
            // Cleared in finally so an alias never carries over into the next column or clause.
            currentAlias = StringUtils.EMPTY;
        }
    }

    /**
     * Settles the column's alias and moves its bound reference under it. The inferred alias stays
     * the output name even when a clash swaps in a generated "Col" alias: if two unaliased columns
     * both infer X, the second gets an internal alias but both keep output name X. Property and
     * computed references are re-keyed in their parent EntityRef's maps, navigation references in
     * their parent's navigation map, and only property references are added to the state's
     * selected properties.
     */
    private ColumnExpression HandleColumnEntity(ColumnExpression column) {
        String alias, inferredAlias;
        alias = inferredAlias = state.inferAlias(column);

        if (columnAliases.contains(alias)) {
            if (column.getAliasDefined()) {
                throw new ParserException(String.format(
                    "Alias [%s] already defined", alias));
            } else {
                alias = state.generateInternalAlias("Col");
            }
        }

        columnAliases.add(alias);

        ColumnExpression aliasedColumnExpression =
            new ColumnExpression(column.getExpressionFull(), alias, column.getXmlPath(), column.getProcessingState());
        EntityExpression entityExpression =
            (EntityExpression)aliasedColumnExpression.getExpressionFull();

        if (entityExpression.getPropertyRef() != null) {
            // When the reference sits in the parent's property refs, its old entry is removed only
            // when the new alias equals its current alias; otherwise the old key stays and the
            // same reference is also stored under the new alias.
            if (entityExpression.getPropertyRef()
                .getParentEntityRef()
                .getPropertyRefs()
                .containsKey(
                    entityExpression.getPropertyRef().getAlias())) {
                if (alias.equals(entityExpression.getPropertyRef().getAlias())) {
                    entityExpression.getPropertyRef()
                        .getParentEntityRef()
                        .getPropertyRefs()
                        .remove(entityExpression.getPropertyRef().getAlias());
                }
                entityExpression.getPropertyRef().setAlias(alias);
                entityExpression.getPropertyRef().setOutputName(inferredAlias);
                entityExpression.getPropertyRef()
                    .getParentEntityRef()
                    .getPropertyRefs()
                    .put(alias,
                        entityExpression.getPropertyRef());
            } else if (entityExpression.getPropertyRef()
                .getParentEntityRef()
                .getComputedPropertyRefs()
                .containsKey(
                    entityExpression.getPropertyRef().getAlias())) {
                // Computed references always drop their old key before being stored under the new
                // alias.
                entityExpression.getPropertyRef()
                    .getParentEntityRef()
                    .getComputedPropertyRefs()
                    .remove(entityExpression.getPropertyRef().getAlias());

                entityExpression.getPropertyRef().setAlias(alias);

                entityExpression.getPropertyRef().setOutputName(inferredAlias);

                entityExpression.getPropertyRef()
                    .getParentEntityRef()
                    .getComputedPropertyRefs()
                    .put(alias,
                        entityExpression.getPropertyRef());
            } else {
                // A bound property reference found in neither map cannot be re-keyed, so it is
                // rejected.
                throw new ParserException(
                    String.format(
                        "entity %s not found in either PropertyRefs or "
                            + "ComputedPropertyRefs",
                        entityExpression.getPropertyRef().getAlias()));
            }

            // As for computed columns, a path is built only on the first pass and when none
            // exists, from the parent's alias, entity identity and dynamic flag plus the output
            // name and the property's default value.
            if (state.getRestartCount() == 0 &&
                aliasedColumnExpression.getXmlPath() == null) {
                XmlPathEntity xmlPathEntity =
                    new XmlPathEntity(entityExpression.getPropertyRef()
                        .getParent()
                            .getAlias(), entityExpression.getPropertyRef()
                        .getParentEntityRef()
                        .getEntity()
                        .getIdentity(), entityExpression.getPropertyRef()
                        .getParentEntityRef()
                        .getEntity()
                        .isDynamic());
                IProperty property =
                    entityExpression.getPropertyRef().getProperty();
                XmlPathProperty xmlPathProperty =
                    new XmlPathProperty(entityExpression.getPropertyRef()
                        .getOutputName(),
                        property == null ? null : property.getDefaultValue());

                XmlPath xmlPath = new XmlPath(xmlPathEntity, xmlPathProperty);

                // The rebuilt column passes no property reference when its expression is of Entity
                // kind; the binding stays on the EntityExpression.
                aliasedColumnExpression =
                    new ColumnExpression(
                        aliasedColumnExpression.getExpressionFull(),
                        aliasedColumnExpression.getAlias(), aliasedColumnExpression.getExpressionFull().getExpressionKind() ==
                            ExpressionKind.Entity ?
                            null :
                            aliasedColumnExpression.getPropertyReference(),
                        xmlPath);

            }

            // Selected properties are what a SubqueryEntityRef exposes to an enclosing query,
            // keyed by this final alias.
            state.addSelectedProperty(alias,
                entityExpression.getPropertyRef());
        } else if (entityExpression.getNavigationPropertyRef() != null) {
            // Navigation references are moved from their old alias to the new one, and their
            // output name is set to the inferred alias.
            entityExpression.getNavigationPropertyRef()
                .getParent()
                .getNavigationPropertyRefs()
                .remove(
                    entityExpression.getNavigationPropertyRef().getAlias());
            entityExpression.getNavigationPropertyRef().setAlias(alias);
            entityExpression.getNavigationPropertyRef().setOutputName(
                inferredAlias);
            entityExpression.getNavigationPropertyRef()
                .getParent()
                .getNavigationPropertyRefs()
                .put(
                    alias, entityExpression.getNavigationPropertyRef());
        }

        return aliasedColumnExpression;
    }

    /**
     * Binds a property name outside sources. An unqualified member searches all sources, a single
     * qualifier such as "S.Name" names a source alias, and a dotted qualifier such as "S.A.B" with
     * member C names source S and the navigation path A then B.
     */
    @Override
    public SwqlExpression visit(EntityExpression entityExpression) {
        EntityExpression clone = (EntityExpression)super.visit(entityExpression);

        if (!processingSource) {
            if (clone.getPropertyRef() != null) {
                throw new ParserException("entity expression already has a property reference");
            }

            if (!entityExpression.isEntityDefined()) {
                return handleNonQualifiedPropertyName(clone);
            }

            String[] parts = StringUtils.split(entityExpression.getEntity(), '.');

            if (parts.length == 1) {
                return handleQualifiedPropertyName(clone);
            } else {
                // IterableUtils.skip drops the source alias, leaving only the navigation property
                // names.
                return handleNavigationProperty(clone, parts[0],
                    IterableUtils.skip(Arrays.asList(parts), 1));
            }
        }

        // Inside a source the name is an entity name, which HandleSourceEntityExpression binds.
        return clone;
    }

    @Override
    public SwqlExpression visit(UnionClause unionClause) {
        // A UNION branch is checked as an independent query by its own checker; its column count
        // is compared against this statement by visit(SelectStatement).
        SelectStatement select = HandleSubQuery(unionClause.getSelectFull(), true);
        return new UnionClause(select, unionClause.isDistinct());
    }

    @Override
    public SwqlExpression visit(OrderByColumn sortColumn) {
        // Only unqualified names can collide with select-list aliases, so only those are checked
        // before the base visitor resolves the column.
        if (sortColumn.getExpression().getExpressionKind() == ExpressionKind.Entity) {
            EntityExpression entityExpr =
                (EntityExpression)sortColumn.getExpressionFull();
            if (!entityExpr.isEntityDefined()) {
                checkIfAmbiguousColumnReference(entityExpr.getMember());
            }
        }

        return super.visit(sortColumn);
    }

    /**
     * Counts select-list columns whose alias equals the name ignoring case; zero or one match is
     * accepted and a second match throws. For SELECT A.Name AS X, B.Caption AS X ... ORDER BY X,
     * the name X is ambiguous.
     */
    private void checkIfAmbiguousColumnReference(String member) {
        boolean hasMatch = false;
        for (ColumnExpression column : currentSelect.getSelectClauseFull()
            .getColumnsList()) {
            if (StringUtils.equalsIgnoreCase(member, column.getAlias())) {
                if (hasMatch) {
                    throw new ParserException(String.format(
                        "Ambiguous column name %s.", member));
                } else {
                    hasMatch = true;
                }
            }
        }
    }

    /**
     * Binds "Source.Member" where Source is a FROM alias. For entity sources the lookup tries
     * schema property names before existing aliases, keyed by currentAlias inside an aliased
     * column. For subquery sources it first looks for a navigation reference the subquery exposes,
     * then for a subquery column whose alias matches the key, wrapped in a SubQueryPropertyRef.
     */
    private EntityExpression handleQualifiedPropertyName(
        EntityExpression entityExpression) {
        EntityRef candidateEntityRef =
            state.tryGetSource(entityExpression.getEntity());

        if (candidateEntityRef == null) {
            throw new ParserException(
                String.format(
                    "Entity %s not found in FROM clause for property %s",
                    entityExpression.getEntity(),
                    entityExpression.getFullName()));
        }

        boolean referencesSubquery =
            candidateEntityRef instanceof SubqueryEntityRef;

        String key;
        // For subquery sources the key is always the requested member, never the outer column
        // alias.
        if (currentAlias.length() > 0 && !referencesSubquery) {
            key = currentAlias;
        } else {
            key = entityExpression.getMember();
        }

        PropertyRef propertyRef;

        if (referencesSubquery) {
            NavigationPropertyRef navRef =
                getSubQueryNavigationProperty(key, candidateEntityRef);
            if (navRef != null) {
                String alias =
                    StringUtils.isEmpty(currentAlias) ?
                        navRef.getAlias() :
                        currentAlias;
                // The navigation reference is added to the outer ref only under an alias not yet
                // in use; an existing entry under that alias is left in place.
                if (!candidateEntityRef.getNavigationPropertyRefs()
                    .containsKey(alias)) {
                    candidateEntityRef.getNavigationPropertyRefs()
                        .put(alias, navRef);
                }
                return new EntityExpression(entityExpression, navRef);
            }

            propertyRef =
                tryGetPropertyByAlias(key, candidateEntityRef, referencesSubquery);

            if (propertyRef == null) {
                throw new ParserException(String.format(
                    "Subquery %s does not contain requested column %s",
                    candidateEntityRef.getAlias(),
                    entityExpression.getMember()));
            }

            // Track references to sub-query columns through a SubQueryPropertyRef
            if (state.getSources().contains(candidateEntityRef)) {
                // Keyed by the expression's full name, so repeated references to the same subquery
                // column reuse one SubQueryPropertyRef, which is also stored on the subquery ref
                // under its alias when that key is free.
                SubQueryPropertyRef subQueryPropertyRef =
                    state.getSubQueryPropertyRefs().get(entityExpression.getFullName());
                if (subQueryPropertyRef == null) {
                    String alias =
                        StringUtils.isEmpty(currentAlias) ?
                            propertyRef.getAlias() :
                            currentAlias;
                    subQueryPropertyRef =
                        new SubQueryPropertyRef(
                            alias, propertyRef, (SubqueryEntityRef)candidateEntityRef);
                    state.getSubQueryPropertyRefs().put(
                        entityExpression.getFullName(),
                        subQueryPropertyRef);
                    if (!candidateEntityRef.getPropertyRefs()
                        .containsKey(alias)) {
                        candidateEntityRef.getPropertyRefs().put(alias,
                            subQueryPropertyRef);
                    }
                }
                propertyRef = subQueryPropertyRef;
            }
        } else {
            // In this branch referencesSubquery is false, so computed refs are not searched and
            // schema names are matched before aliases.
            propertyRef =
                tryGetProperty(candidateEntityRef, key,
                    entityExpression.getMember(), referencesSubquery, referencesSubquery);

            if (propertyRef == null) {
                throw new ParserException(String.format(
                    "Entity %s does not contain requested property %s",
                    candidateEntityRef.getEntityType().getFullName(),
                    entityExpression.getMember()));
            }
        }

        return new EntityExpression(entityExpression, propertyRef);
    }

    private EntityExpression handleNonQualifiedPropertyName(
        EntityExpression entityExpression) {
        /*
         * We don't know the Source entity so enumerate all of them and see if we find this property.
         * If we find one then great--we've found the Source. If we find more than one then report
         * this ambiguous reference.
         */

        EntityRef candidateEntityRef = null;
        boolean alreadyHaveExplicitMatch = false;
        // True when the chosen source matched through an alias that is not its property name, such
        // as a column alias from the select list.
        boolean isRefToColumnAlias = false;
        for (EntityRef entityRef : state.getSources()) {
            boolean isExplicitMatch = false;
            boolean tempRefToColumnAlias = false;
            // check for an exact match first and track it
            boolean isSubqueryRef =
                entityRef instanceof SubqueryEntityRef;
            for (PropertyRef pRef : IterableUtils.concat(
                entityRef.getPropertyRefs().values(),
                entityRef.getComputedPropertyRefs().values())) {
                // Alias matching here is case-sensitive, unlike tryGetPropertyByAlias.
                boolean matchesAlias =
                    StringUtils.equals(pRef.getAlias(),
                        entityExpression.getMember());
                // Subquery sources can match only by alias; their refs are never compared by
                // schema property name.
                boolean matchesPropertyName =
                    !isSubqueryRef &&
                        pRef.getProperty() != null &&
                        pRef.getProperty().getName()
                            .equals(entityExpression.getMember());
                isExplicitMatch = matchesAlias || matchesPropertyName;
                tempRefToColumnAlias = matchesAlias && !matchesPropertyName;

                if (isExplicitMatch) {
                    break;
                }
            }

            // A source qualifies when its schema type declares the member, when it holds a
            // computed ref keyed exactly by the member, or when one of its refs matched above.
            if (entityRef.getEntityType().GetProperty(entityExpression.getMember(), true) != null ||
                entityRef.getComputedPropertyRefs().containsKey(entityExpression.getMember()) ||
                isExplicitMatch) {
                if (candidateEntityRef != null &&
                    (alreadyHaveExplicitMatch && isExplicitMatch || // both have exact name match
                        !alreadyHaveExplicitMatch && !isExplicitMatch)) // neither has exact name match
                {
                    throw new ParserException(String.format(
                        "Ambiguous column name %s between entities %s and %s.",
                        entityExpression.getMember(),
                        candidateEntityRef.getEntityType().getFullName(),
                        entityRef.getEntityType().getFullName()));
                }

                if (candidateEntityRef == null ||
                    (isExplicitMatch && !alreadyHaveExplicitMatch)) // choose alias match over implict property reference if we havent already found an exact match
                {
                    candidateEntityRef = entityRef;
                    isRefToColumnAlias = tempRefToColumnAlias;
                }
                if (isExplicitMatch) {
                    alreadyHaveExplicitMatch = true; // found exact name or alias match
                }
            }
        }

        if (candidateEntityRef == null) {
            throw new ParserException(String.format(
                "Cannot resolve property %s", entityExpression.getMember()));
        }

        boolean referencesSubquery =
            candidateEntityRef instanceof SubqueryEntityRef;

        String key;
        // Unlike the qualified path, currentAlias is used as the key for subquery sources too.
        if (!currentAlias.isEmpty()) {
            key = currentAlias;
        } else {
            key = entityExpression.getMember();
        }

        // A computed ref keyed exactly by the member wins first; otherwise aliases are tried
        // before names, with computed refs included.
        PropertyRef propertyRef =
            candidateEntityRef.getComputedPropertyRefs()
                .get(entityExpression.getMember());
        if (propertyRef == null) {
            propertyRef =
                tryGetProperty(candidateEntityRef, key,
                    entityExpression.getMember(), referencesSubquery, true);
            if (propertyRef == null) {
                throw new ParserException(String.format(
                    "Entity %s does not contain requested property %s",
                    candidateEntityRef.getEntityType().getFullName(),
                    entityExpression.getMember()));
            }
        }

        // Each unqualified subquery reference gets a new SubQueryPropertyRef; it is not cached in
        // the state as qualified ones are.
        if (referencesSubquery) {
            propertyRef =
                new SubQueryPropertyRef(propertyRef.getAlias(),
                    propertyRef, (SubqueryEntityRef)candidateEntityRef);
        }

        // A column-alias reference keeps the name as written; otherwise the name is rewritten as
        // "ParentAlias.Member", so later steps see which source it came from.
        if (isRefToColumnAlias) {
            return new EntityExpression(entityExpression, propertyRef);
        } else {
            return new EntityExpression(new QualifiedName(
                propertyRef.getParent().getAlias(),
                entityExpression.getMember()), null,
                entityExpression.getResultType(),
                entityExpression.getProcessingState(),
                propertyRef,
                entityExpression.getNavigationPropertyRef()
            );
        }
    }

    /**
     * Walks the navigation path from the source's entity type: each name must be a navigation
     * property of the current type, and the next type is the relationship end opposite the current
     * one. The reference is stored on the source under the names joined with "_" plus "_" and the
     * member, so path A, B with member C gives "A_B_C", and an existing reference under that alias
     * is reused.
     */
    private EntityExpression handleNavigationProperty(
        EntityExpression entityExpression, String srcEntityName,
        Iterable<String> navigationPropertyNames) {
        EntityRef srcEntityRef = state.tryGetSource(srcEntityName);
        if (srcEntityRef == null) {
            throw new ParserException(
                String.format(
                    "Entity %s not found in FROM clause for navigation property %s",
                    srcEntityName,
                    entityExpression.getFullName()));
        }

        EntityType entity = srcEntityRef.getEntityType();
        List<NavigationProperty> navigationProperties =
            new ArrayList<NavigationProperty>();
        for (String navigationPropertyName : navigationPropertyNames) {
            NavigationProperty navigationProperty =
                findNavigationProperty(entity, navigationPropertyName);
            if (navigationProperty == null) {
                throw new ParserException(String.format(
                    "Entity %s does not contain requested navigation property %s",
                    entity.getFullName(), navigationPropertyName));
            }

            navigationProperties.add(navigationProperty);
            // Ends are compared by reference; when the current type is the source end, including a
            // relationship whose two ends are the same type, the walk moves to the target end.
            if (entity == navigationProperty.getRelationship()
                .getSource()
                .getEntityType()) {
                entity =
                    navigationProperty.getRelationship()
                        .getTarget()
                        .getEntityType();
            } else {
                entity =
                    navigationProperty.getRelationship()
                        .getSource()
                        .getEntityType();
            }
        }

        // navigationPropertyNames is iterated again here and handed to the reference, so the
        // caller must pass a re-iterable sequence.
        String alias =
            StringUtils.join(navigationPropertyNames.iterator(), "_") + "_" +
                entityExpression.getMember();

        NavigationPropertyRef navigationPropertyRef =
            srcEntityRef.getNavigationPropertyRefs().get(alias);

        if (navigationPropertyRef == null) {
            navigationPropertyRef =
                new NavigationPropertyRef(srcEntityRef, navigationPropertyNames,
                    navigationProperties);
            navigationPropertyRef.setAlias(alias);
            navigationPropertyRef.setOutputName(alias);
            srcEntityRef.getNavigationPropertyRefs().put(alias,
                navigationPropertyRef);
        }

        return new EntityExpression(entityExpression, navigationPropertyRef);
    }

    /**
     * Returns null when the entity has no property by that name, which the caller reports as a
     * missing navigation property. Inherited properties are unwrapped to their original property
     * before the cast.
     */
    private static NavigationProperty findNavigationProperty(
        EntityType entity, String navPropertyName) {
        Property property = entity.GetProperty(navPropertyName, true);

        NavigationProperty navProperty;
        if (property instanceof InheritedProperty) {
            Property temp =
                (Property)(((InheritedProperty)property).getOriginalProperty());
            navProperty = (NavigationProperty)temp;
        } else {
            navProperty = (NavigationProperty)property;
        }

        return navProperty;
    }

    /**
     * Looks a reference up by alias and by schema name in the order matchAliasesFirst picks,
     * returning the first hit or null. Aliases first reuses a reference the select list already
     * named; names first binds the schema property, creating a reference when needed.
     */
    private static PropertyRef tryGetProperty(EntityRef entityRef, String key,
        String propertyName, boolean includeComputedPropertyRefs,
        boolean matchAliasesFirst) {
        if (key == null) {
            throw new ArgumentNullException("key");
        }

        PropertyRef propertyRef;

        if (matchAliasesFirst) {
            propertyRef =
                tryGetPropertyByAlias(key, entityRef, includeComputedPropertyRefs);
            if (propertyRef == null) {
                propertyRef =
                    tryGetPropertyByName(key, entityRef, propertyName);
            }
        } else {
            propertyRef =
                tryGetPropertyByName(key, entityRef, propertyName);
            if (propertyRef == null) {
                propertyRef =
                    tryGetPropertyByAlias(key, entityRef, includeComputedPropertyRefs);
            }
        }

        return propertyRef;
    }

    /**
     * The first match wins: plain property refs are searched before computed ones, comparing
     * aliases ignoring case, and null is returned when nothing matches.
     */
    private static PropertyRef tryGetPropertyByAlias(String key,
        EntityRef entityRef, boolean includeComputedPropertyRefs) {
        for (PropertyRef definedPropertyRef : entityRef.getPropertyRefs()
            .values()) {
            if (StringUtils.equalsIgnoreCase(definedPropertyRef.getAlias(), key)) {
                return definedPropertyRef;
            }
        }

        if (includeComputedPropertyRefs) {
            for (PropertyRef definedPropertyRef : entityRef.getComputedPropertyRefs()
                .values()) {
                if (StringUtils.equalsIgnoreCase(definedPropertyRef
                    .getAlias(), key)) {
                    return definedPropertyRef;
                }
            }
        }

        return null;
    }

    /**
     * Binds a schema property for an entity source. An existing ref under key is reused only when
     * it points to the same property; otherwise a new ref named "EntityFullName.property" is made.
     * If key is held by a different property, numeric suffixes are tried, so "Name" becomes
     * "Name1", or "Name2" if that is taken too, and the final key becomes the ref's alias and
     * output name. For subquery refs nothing is created, and whatever sits under key, possibly
     * null, is returned.
     */
    private static PropertyRef tryGetPropertyByName(String key,
        EntityRef entityRef, String propertyName) {
        if (entityRef.getEntityType() != null) {
            Property property =
                entityRef.getEntityType().GetProperty(propertyName, true);
            if (property != null) {
                PropertyRef propertyRef = entityRef.getPropertyRefs().get(key);

                if (!(entityRef instanceof SubqueryEntityRef) && (propertyRef == null ||
                    !propertyRef.getProperty()
                        .equals(property))) {
                    propertyRef =
                        new PropertyRef(entityRef, property,
                            entityRef.getEntityType().getFullName() + "." +
                                propertyName);

                    // there is an alias conflict so adjust the requested alias
                    if (entityRef.getPropertyRefs().containsKey(key)) {
                        int suffix = 1;
                        while (entityRef.getPropertyRefs()
                            .containsKey(key + suffix)) {
                            suffix++;
                        }

                        key += suffix;
                    }

                    propertyRef.setAlias(key);
                    propertyRef.setOutputName(key);
                    entityRef.getPropertyRefs().put(key, propertyRef);
                }
                return propertyRef;
            }
        }
        return null;
    }

    /**
     * Returns null when no child state is registered under the ref's alias; otherwise the first
     * navigation reference stored under exactly this key among the child's sources, in source
     * order.
     */
    private NavigationPropertyRef getSubQueryNavigationProperty(String key,
        EntityRef entityRef) {
        PreProcessorState preProcessorState =
            state.getSubQueries().get(entityRef.getAlias());
        if (preProcessorState == null) {
            return null;
        }

        for (EntityRef source : preProcessorState.getSources()) {
            NavigationPropertyRef result =
                source.getNavigationPropertyRefs().get(key);

            if (result != null) {
                return result;
            }
        }

        return null;
    }
}
