/*
 * Rewrites a parsed query so that each entity source with union clauses attached is replaced by a
 * subquery that selects all of that entity's columns and carries those unions, then points the
 * outer statement's references at the subquery's alias. A visitor built by process walks only the
 * from clause: the first source and every join source are visited, and each wrapped source records
 * a ReWriteInfo in a map keyed by the original entity reference. EntityAliasRewriter then copies
 * the whole statement using that map, re-qualifying column and entity expressions whose parent
 * entity was wrapped. The preprocessor states of the union selects are moved from the outer state
 * into the new subquery's state.
 */
package com.telletix.data.query.processor;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.query.swql.ParseTreeDuplicator;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.ast.ColumnExpression;
import com.telletix.data.swql.ast.DefaultSwqlExpressionVisitorOfT;
import com.telletix.data.swql.ast.EntityExpression;
import com.telletix.data.swql.ast.EntityRef;
import com.telletix.data.swql.ast.FromClause;
import com.telletix.data.swql.ast.GroupByClause;
import com.telletix.data.swql.ast.JoinClause;
import com.telletix.data.swql.ast.OrderByClause;
import com.telletix.data.swql.ast.OrderByColumn;
import com.telletix.data.swql.ast.PropertyRef;
import com.telletix.data.swql.ast.PropertyRefKind;
import com.telletix.data.swql.ast.QualifiedName;
import com.telletix.data.swql.ast.SelectClause;
import com.telletix.data.swql.ast.SelectStatement;
import com.telletix.data.swql.ast.SourceExpression;
import com.telletix.data.swql.ast.SubQueryPropertyRef;
import com.telletix.data.swql.ast.SubqueryEntityRef;
import com.telletix.data.swql.ast.SwqlExpression;
import com.telletix.data.swql.ast.UnionClause;
import com.telletix.data.swql.ast.WhereClause;
import com.telletix.data.util.CastUtils;
import com.telletix.data.util.Enumerable;
import com.telletix.data.util.Func;
import com.telletix.data.util.Predicate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PartitionProcessor extends DefaultSwqlExpressionVisitorOfT<SwqlExpression> {

    private final PreProcessorState _state;
    private final SelectStatement _statement;
    /**
     * Union clauses per entity reference; a source whose entity reference is not a key here is
     * returned untouched.
     */
    private final Map<EntityRef, List<UnionClause>> _unions;

    /**
     * Filled while the from clause is visited and read by the rewriter afterwards, so rewriting
     * must run only after every source has been visited.
     */
    private final Map<EntityRef, ReWriteInfo> _selectedProperties = new java.util.HashMap<EntityRef, ReWriteInfo>();

    private PartitionProcessor(PreProcessorState state,
                               SelectStatement statement,
                               Map<EntityRef, List<UnionClause>> unions) {
        _unions = unions;
        _state = state;
        _statement = statement;
    }

    @Override
    public SwqlExpression visit(final SelectStatement statement) {
        // process from clause
        final FromClause fromClause = CastUtils.as(statement.getFromClauseFull().accept(this), FromClause.class);

        final SelectStatement selectStatement = new SelectStatement(statement.getSelectClauseFull(), fromClause, statement.getWhereClauseFull(), statement.getGroupByFull(),
                statement.getOrderByFull(), statement.getUnionList(), statement.getWithList(), statement.getReturnFull(), statement.getTag());

        return EntityAliasRewriter.rewriteExpression(selectStatement, _selectedProperties);
    }

    @Override
    public SwqlExpression visit(final FromClause from) {
        // Only the first source is visited, and the rebuilt clause holds just that source plus the
        // visited joins.
        final SwqlExpression source = from.getSourcesList().get(0).accept(this);

        final List<JoinClause> joins = Enumerable.fromIterable(from.getJoinsList())
                .select(new Func<JoinClause, JoinClause>() {
                    @Override
                    public JoinClause process(JoinClause joinClause) {
                        return (JoinClause) joinClause.accept(PartitionProcessor.this);
                    }
                }).<JoinClause>toList();

        return new FromClause(Enumerable.singleton(CastUtils.as(source, SourceExpression.class)), joins);
    }

    @Override
    public SwqlExpression visit(final JoinClause joinClause) {
        SourceExpression source = (SourceExpression) joinClause.getSourceExpression().accept(this);

        // Identity check: when the source was not wrapped, the original join is returned rather
        // than a copy.
        if (source == joinClause.getSourceExpression()) {
            return joinClause;
        }
        return new JoinClause(source, joinClause.getType(), joinClause.getOnFragmentExpression(), joinClause.getTag());
    }

    @Override
    public SwqlExpression visit(SourceExpression tableSource) {

        // Only plain entity sources can be wrapped; subqueries and other source kinds pass
        // through.
        if (tableSource.getExpressionFull().getExpressionKind() != ExpressionKind.Entity) {
            return tableSource;
        }


        if (!_unions.containsKey(tableSource.getEntityReference())) {
            // no union so lets leave it alone
            return tableSource;
        }

        List<UnionClause> unions = _unions.get(tableSource.getEntityReference());

        // Every column of the entity is pushed into the subquery, so any outer reference to it can
        // later be found by alias.
        final List<ColumnExpression> columnsToPushDown = enumerateColumns(tableSource.getEntityReference());

        SelectClause selectClause = new SelectClause(columnsToPushDown);

        FromClause from = new FromClause(Enumerable.singleton(tableSource));

        // The generated tag names the subquery and keys its preprocessor state.
        String subQueryTag = _state.generateInternalAlias("");

        // The subquery has empty where and group-by clauses, no with list or return clause, and
        // only the order-by columns that belong to this source.
        SelectStatement subquery = new SelectStatement(
                selectClause,
                from,
                new WhereClause(),
                new GroupByClause(),
                filter(_statement.getOrderByFull(), from.getSourcesList().get(0)),
                unions,
                null,
                null,
                subQueryTag
        );

        String storageAlias = _state.makeStorageAlias();

        // The subquery state inherits the outer root entity so later processing sees the same
        // root.
        PreProcessorState subqueryState = _state.makeSubQueryState(subQueryTag, true);
        subqueryState.setRootEntity(_state.getRootEntity());

        // Must run before the statement is returned so the union selects' states live under the
        // subquery's state, not the outer one.
        processUnions(subquery, _state, subqueryState);

        // The outer storage entry for the source alias is copied under the new storage alias,
        // keeping its name and storage.
        StorageReference storageReference = _state.getStorage().get(tableSource.getAlias());
        subqueryState.getStorage().put(storageAlias, new StorageReference(storageReference.getName(), storageAlias, storageReference.getStorage()));

        // Wraps the original entity reference under the storage alias; its property map is filled
        // below with one entry per pushed-down column, keyed by column alias.
        SubqueryEntityRef subqueryEntityRef = new SubqueryEntityRef(storageAlias,
                subquery.getFromClauseFull().getSourcesList().get(0).getEntityReference(), new HashMap<String, PropertyRef>());

        for (ColumnExpression x : columnsToPushDown) {
            subqueryEntityRef.getPropertyRefs().put(x.getAlias(), new SubQueryPropertyRef(x.getAlias(), x.getPropertyReference(), subqueryEntityRef));
        }

        SourceExpression sourceExpression = new SourceExpression(subquery, storageAlias, subqueryEntityRef);

        ReWriteInfo rwi = new ReWriteInfo();
        rwi.selectedProperties = subqueryEntityRef.getPropertyRefs();
        rwi.storageAlias = storageAlias;
        rwi.subqueryEntityRef = subqueryEntityRef;


        // The subquery's only source is tableSource, so the key is the original entity reference
        // that outer expressions still point at.
        _selectedProperties.put(subquery.getFromClauseFull().getSourcesList().get(0).getEntityReference(), rwi);

        return sourceExpression;
    }

    /**
     * Per wrapped entity: the pushed-down property refs by alias, the storage alias outer
     * references must use, and the subquery entity ref that new property refs attach to.
     */
    private class ReWriteInfo {
        Map<String, PropertyRef> selectedProperties;
        String storageAlias;
        SubqueryEntityRef subqueryEntityRef;
    }

    /**
     * Entry point: builds a visitor for one statement and returns the rewritten statement.
     */
    static SelectStatement process(PreProcessorState state,
                                   SelectStatement statement,
                                   Map<EntityRef, List<UnionClause>> unions) {
        PartitionProcessor processor = new PartitionProcessor(state, statement, unions);
        return CastUtils.as(statement.accept(processor), SelectStatement.class);
    }


    /**
     * Keeps only order-by columns that are entity expressions whose property's parent entity
     * equals this source's; for ORDER BY a.X, b.Y with source a, only a.X stays, and with no match
     * a new empty clause is returned.
     */
    private static OrderByClause filter(OrderByClause orderBy, final SourceExpression sourceExpression) {
        final List<OrderByColumn> columns = Enumerable.<OrderByColumn>fromIterable(orderBy.getColumnList()).
                where(new Predicate<OrderByColumn>() {
                    @Override
                    public boolean evaluate(OrderByColumn col) {
                        return col.getExpressionFull().getExpressionKind() == ExpressionKind.Entity
                                && ((EntityExpression) col.getExpressionFull()).getPropertyRef().getParentEntityRef().equals(sourceExpression.getEntityReference());
                    }
                }).toList();

        if (columns.isEmpty())
            return new OrderByClause();
        OrderByClause clause = new OrderByClause(columns);

        return clause;
    }

    /**
     * For each union, the state stored under its select's tag is removed from the outer state and
     * put into the subquery state under the same tag; a tag missing from the outer map puts null.
     */
    private static void processUnions(SelectStatement subQuery, PreProcessorState state, PreProcessorState subqueryState) {
        for (UnionClause union : subQuery.getUnionList()) {
            String tag = union.getSelect().getTag();
            PreProcessorState subState = state.getSubQueries().get(tag);
            state.getSubQueries().remove(tag);
            subqueryState.getSubQueries().put(tag, subState);
        }
    }

    /**
     * For each column ref, builds an expression qualified by the entity alias and the property
     * name, selected under the ref's alias, so outer lookups by alias match the subquery output.
     */
    private static List<ColumnExpression> enumerateColumns(EntityRef entityRef) {
        List<ColumnExpression> columns = new ArrayList<ColumnExpression>();
        for (PropertyRef propertyRef : entityRef.getColumns()) {
            EntityExpression entityExpression = new EntityExpression(new QualifiedName(entityRef.getAlias(), propertyRef.getProperty().getName()),
                    null, propertyRef.getConceptualPropertyType(), propertyRef);

            ColumnExpression column = new ColumnExpression(entityExpression, propertyRef.getAlias(), propertyRef.getConceptualPropertyType());
            columns.add(column);

        }
        return columns;
    }

    /**
     * Duplicates the statement while re-qualifying references to wrapped entities with their
     * storage alias.
     */
    private static class EntityAliasRewriter extends ParseTreeDuplicator {
        private EntityAliasRewriter(Map<EntityRef, ReWriteInfo> reWriteInfo) {
            _reWriteInfo = reWriteInfo;
        }

        private final Map<EntityRef, ReWriteInfo> _reWriteInfo;

        /**
         * False until the first statement is visited; later nested statements, including the new
         * subqueries and unions, are returned unchanged so they keep referring to the original
         * entity.
         */
        private boolean inSubquery;

        @Override
        public SwqlExpression visit(ColumnExpression column) {

            final ReWriteInfo rewriteInfo = _reWriteInfo.get(column.getPropertyReference().getParentEntityRef());
            // A column is rebuilt when its parent entity was wrapped and its alias was pushed
            // down, or when it is a computed expression; any other column is returned as is.
            if ((rewriteInfo != null && rewriteInfo.selectedProperties.containsKey(column.getPropertyReference().getAlias())) || column.getPropertyReference().getKind() == PropertyRefKind.ComputedExpression) {
                SwqlExpression newEntityExpr = column.getExpressionFull().accept(this);
                return new ColumnExpression(newEntityExpr,
                        column.getAlias(),
                        newEntityExpr.getExpressionKind() == ExpressionKind.Entity ? null : column.getPropertyReference(),
                        column.getXmlPath(),
                        column.getProcessingState());

            }

            return column;

        }

        @Override
        public SwqlExpression visit(EntityExpression entityExpression) {
            if (entityExpression.getPropertyReference() != null) {
                if (_reWriteInfo.containsKey(entityExpression.getPropertyReference().getParent())) {

                    final ReWriteInfo rewriteInfo = _reWriteInfo.get(entityExpression.getPropertyReference().getParent());

                    // Reuses the pushed-down ref when the alias was selected; otherwise creates a
                    // new subquery property ref attached to the wrapped entity.
                    PropertyRef propertyRef = rewriteInfo.selectedProperties.containsKey(entityExpression.getPropertyReference().getAlias())
                            ? rewriteInfo.selectedProperties.get(entityExpression.getPropertyReference().getAlias())
                            : new SubQueryPropertyRef(entityExpression.getPropertyReference().getAlias(), entityExpression.getPropertyRef(), rewriteInfo.subqueryEntityRef);

                    // The name becomes storage alias plus property alias: with storage alias S1
                    // and property alias Name, the expression reads S1.Name.
                    return new EntityExpression(new QualifiedName(rewriteInfo.storageAlias,
                            entityExpression.getPropertyRef().getAlias()),
                            entityExpression.getResultType(),
                            propertyRef);
                }
            }
            return entityExpression;
        }

        @Override
        public SwqlExpression visit(SelectStatement statement) {
            // Only the top-level statement is duplicated; see inSubquery.
            if (inSubquery == false) {
                inSubquery = true;
                return super.visit(statement);
            }
            return statement;
        }

        static SelectStatement rewriteExpression(SelectStatement expression, Map<EntityRef, ReWriteInfo> reWriteInfo) {
            // Both arguments are required; null throws ArgumentNullException naming the argument.
            if (expression == null) {
                throw new ArgumentNullException("expression");
            }
            if (reWriteInfo == null) {
                throw new ArgumentNullException("reWriteInfo");
            }

            EntityAliasRewriter rewriter = new EntityAliasRewriter(reWriteInfo);
            return CastUtils.as(expression.accept(rewriter), SelectStatement.class);
        }
    }
}
