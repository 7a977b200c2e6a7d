/*
 * Rewrites a parsed select statement so that dotted navigation references in expressions become
 * plain property references on extra sources, with a LEFT join added for each relationship
 * crossed. As a ParseTreeDuplicator it copies the tree: visit(SelectStatement) copies every other
 * clause first, and any entity expression outside a source goes through handleNavigationProperty.
 * That method registers target sources in the shared PreProcessorState and queues joins in
 * additionalJoins. The FROM clause is visited last, so the queued joins can be merged into it.
 * Nested selects get fresh expanders with their own sub-query state. When a queued join cannot
 * simply be inserted, or expansion happens inside a sub-query, mustCleanAndRestart makes process
 * rewrite aliases, duplicate the tree again and flag the pipeline to restart.
 */
package com.telletix.data.query.processor;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.InvalidOperationException;
import com.telletix.data.ParserException;
import com.telletix.data.XmlPath;
import com.telletix.data.XmlPathEntity;
import com.telletix.data.XmlPathNavigationProperty;
import com.telletix.data.XmlPathProperty;
import com.telletix.data.XmlPathSegment;
import com.telletix.data.entity.schemamodel.EndType;
import com.telletix.data.entity.schemamodel.ISchema;
import com.telletix.data.entity.schemamodel.NavigationProperty;
import com.telletix.data.entity.schemamodel.PrimaryKeyMappingElement;
import com.telletix.data.entity.schemamodel.Property;
import com.telletix.data.entity.schemamodel.RelationshipEnd;
import com.telletix.data.query.processor.prepostconditions.AllEntityExpressionsHavePropertyRefs;
import com.telletix.data.query.swql.ParseTreeDuplicator;
import com.telletix.data.query.swql.ParseTreeDuplicatorNoState;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.JoinType;
import com.telletix.data.swql.ast.BinaryExpression;
import com.telletix.data.swql.ast.ColumnExpression;
import com.telletix.data.swql.ast.ComputedPropertyRef;
import com.telletix.data.swql.ast.EntityExpression;
import com.telletix.data.swql.ast.EntityRef;
import com.telletix.data.swql.ast.FromClause;
import com.telletix.data.swql.ast.GroupByClause;
import com.telletix.data.swql.ast.JoinClause;
import com.telletix.data.swql.ast.NavigationPropertyRef;
import com.telletix.data.swql.ast.OrderByClause;
import com.telletix.data.swql.ast.PropertyRef;
import com.telletix.data.swql.ast.QualifiedName;
import com.telletix.data.swql.ast.ReturnClause;
import com.telletix.data.swql.ast.SelectClause;
import com.telletix.data.swql.ast.SelectStatement;
import com.telletix.data.swql.ast.SourceExpression;
import com.telletix.data.swql.ast.SubQueryPropertyRef;
import com.telletix.data.swql.ast.SwqlExpression;
import com.telletix.data.swql.ast.UnionClause;
import com.telletix.data.swql.ast.WhereClause;
import com.telletix.data.swql.ast.WithClause;
import com.telletix.data.util.CastUtils;
import com.telletix.data.util.Enumerable;
import com.telletix.data.util.Func;
import com.telletix.data.util.IterableUtils;
import com.telletix.data.util.Pair;
import com.telletix.data.util.Predicate;
import com.telletix.data.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Instance fields carry traversal state between the clause visits of one statement level.
 * additionalJoins and propertyAliases are only ever added to, never cleared, so their contents
 * last for the life of the instance.
 */
public class NavigationPropertyExpander extends ParseTreeDuplicator implements IPreProcessorStep {

    /**
     * Read only when building the expanders for nested selects, which receive it unchanged.
     */
    private final ISchema schema;

    /**
     * Supplies the named sources, the root entity, the outer query and the sub-query states.
     * Sources are added to it during expansion, and the restart and navigationExpanderVisited
     * flags are set on it.
     */
    private final PreProcessorState state;

    /**
     * Joins queued by the relationship handlers while SELECT, WHERE and the other clauses are
     * visited, and consumed by visit(FromClause). The handlers search this list by alias or entity
     * type so that the same link is not joined twice.
     */
    private List<JoinClause> additionalJoins = new ArrayList<JoinClause>();

    /**
     * True while this instance is visiting its own top-level statement. A SelectStatement met
     * while it is true is a nested query and is delegated to a new expander.
     */
    private boolean processingSelect = false;

    /**
     * Raised only for the duration of visit(SourceExpression), so that entity expressions naming a
     * source are copied as they are and not expanded as navigation paths.
     */
    private boolean inSource = false;

    /**
     * Set when a join had to be wrapped in a subquery, or when a navigation reference was expanded
     * while an outer query exists. It is also set when a nested expander reports it. Once set, it
     * triggers alias rewriting, a second stateless duplication and the restart flag.
     */
    private boolean mustCleanAndRestart;

    /**
     * For each property ref that was moved inside a wrapping subquery, holds the expression that
     * now reaches it: the wrapped join's alias plus a generated column alias. ExpressionRewriter
     * uses it to redirect references in the copied statement.
     */
    private final Map<PropertyRef, EntityExpression> propertyAliases = new HashMap<PropertyRef, EntityExpression>();

    /**
     * Both arguments are required; a null throws ArgumentNullException before any field is set.
     */
    NavigationPropertyExpander(PreProcessorState state, ISchema schema) {
        super();
        if (state == null) {
            throw new ArgumentNullException("state");
        }
        if (schema == null) {
            throw new ArgumentNullException("schema");
        }
        this.state = state;
        this.schema = schema;
    }

    public void checkPreConditions(SelectStatement processedStatement) {
    }

    /**
     * Returns a copy of the statement with navigation references expanded; the input tree is not
     * modified by this method itself. If a restart is needed, the copy is passed once more through
     * ParseTreeDuplicatorNoState and the state is told to restart. navigationExpanderVisited is
     * set in every case, and visit(ColumnExpression) reads it to build XML paths only on the first
     * pass.
     */
    public SelectStatement process(SelectStatement selectStatement) {
        if (selectStatement == null) {
            throw new ArgumentNullException("selectStatement");
        }
        SelectStatement expandedStatement = (SelectStatement) selectStatement.accept(this);
        if (this.mustCleanAndRestart) {
            ParseTreeDuplicatorNoState duplicator = new ParseTreeDuplicatorNoState();
            expandedStatement = (SelectStatement) expandedStatement.accept(duplicator);
            this.state.setRestart(true);
        }
        this.state.setNavigationExpanderVisited(true);
        return expandedStatement;
    }

    /**
     * Runs the AllEntityExpressionsHavePropertyRefs visitor over the processed statement.
     */
    public void checkPostConditions(SelectStatement processedStatement) {
        processedStatement.accept(new AllEntityExpressionsHavePropertyRefs());
    }

    @Override
    public SwqlExpression visit(SelectStatement statement) {
        // A nested select is handled with the PreProcessorState registered under its tag. It
        // therefore gets its own sources, joins and aliases, and only the restart request is
        // carried back to this level.
        if (this.processingSelect) {
            PreProcessorState subQueryProcessingState = this.state.getSubQueries()
                    .get(statement.getTag());
            NavigationPropertyExpander subQueryExpander = new NavigationPropertyExpander(subQueryProcessingState,
                    this.schema);
            SelectStatement subquery = (SelectStatement) statement.accept(subQueryExpander);
            if (subQueryExpander.mustCleanAndRestart) {
                this.mustCleanAndRestart = true;
            }
            return subquery;
        }
        // Set before any clause is visited so that selects met inside the clauses are recognised
        // as nested.
        this.processingSelect = true;
        // Every clause that may hold navigation references is visited before the FROM clause. This
        // order lets additionalJoins be complete when the FROM clause is rebuilt; moving the FROM
        // visit earlier would drop the joins those clauses queue.
        SelectClause selectClause = CastUtils.as(statement.getSelectClause().accept(this), SelectClause.class);

        WhereClause whereClause = null;
        if (statement.getWhereClause() != null) {
            whereClause = CastUtils.as(statement.getWhereClause().accept(this), WhereClause.class);
        }

        GroupByClause groupByClause = null;
        if (statement.getGroupBy() != null) {
            groupByClause = CastUtils.as(statement.getGroupBy().accept(this), GroupByClause.class);
        }

        OrderByClause orderByClause = null;
        if (statement.getOrderBy() != null) {
            orderByClause = CastUtils.as(statement.getOrderBy().accept(this), OrderByClause.class);
        }

        ReturnClause returnClause = null;
        if (statement.getReturn() != null) {
            returnClause = CastUtils.as(statement.getReturn().accept(this), ReturnClause.class);
        }

        List<UnionClause> unions = null;
        if (statement.getUnions() != null) {
            unions = new ArrayList<UnionClause>();
            for (UnionClause union : statement.getUnionList()) {
                unions.add(CastUtils.as(union.accept(this), UnionClause.class));
            }
        }

        List<WithClause> withs = null;
        if (statement.getWiths() != null) {
            withs = new ArrayList<WithClause>();
            for (WithClause with : statement.getWithList()) {
                withs.add(CastUtils.as(with.accept(this), WithClause.class));
            }
        }

        // Visited last, so that the joins queued by all the other clauses are merged here.
        FromClause fromClause = CastUtils.as(statement.getFromClause().accept(this), FromClause.class);

        SelectStatement clone = new SelectStatement(selectClause, fromClause, whereClause, groupByClause, orderByClause,
                unions, withs, returnClause, statement.getTag());
        // Joins wrapped into subqueries renamed the columns of their properties. The copied
        // statement is therefore rewritten through propertyAliases so that outer references point
        // at the subquery columns.
        if (this.mustCleanAndRestart) {
            clone = (SelectStatement) ExpressionRewriter.RewriteExpression(clone, this.propertyAliases);
        }
        this.processingSelect = false;
        return clone;
    }

    @Override
    public SwqlExpression visit(FromClause from) {
        // Sources are copied first. Each is visited through visit(SourceExpression), so their
        // entity expressions are not expanded.
        List<SourceExpression> sources = new ArrayList<SourceExpression>();
        for (SourceExpression source : from.getSourcesList()) {
            sources.add(CastUtils.as(source.accept(this), SourceExpression.class));
        }

        List<JoinClause> joins = new ArrayList<JoinClause>();
        for (JoinClause joinClause : from.getJoinsList()) {
            joins.add(CastUtils.as(joinClause.accept(this), JoinClause.class));
        }

        // Merges each queued join into the copied join list. A join whose text equals that of an
        // existing join is skipped, so a join the statement already contains is not added twice.
        for (JoinClause join : this.additionalJoins) {
            final JoinClause currentJoin = join;
            final String currentJoinText = currentJoin.toString();
            boolean joinAlreadyExists = IterableUtils.any(joins, new Predicate<JoinClause>() {
                public boolean evaluate(JoinClause item) {
                    return item.toString().equals(currentJoinText);
                }
            });
            if (joinAlreadyExists) {
                continue;
            }
            // Collects the entities the queued join's ON expression depends on, other than FROM
            // sources and the join's own entity. If none are left, the join depends only on FROM
            // sources and is put first. Several such joins each go to index 0, so they end up in
            // reverse order of queuing.
            List<EntityRef> referencedEntities = EntityRefFinder.findEntityRefs(currentJoin.getOnFragmentExpression());
            referencedEntities = Enumerable
                    .fromIterable(referencedEntities)
                    .except(IterableUtils.select(sources, new Func<SourceExpression, EntityRef>() {
                        public EntityRef process(SourceExpression item) {
                            return item.getEntityReference();
                        }
                    })).toList();
            referencedEntities.remove(currentJoin.getSource().getEntityRef());
            if (referencedEntities.isEmpty()) {
                joins.add(0, currentJoin);
            } else {
                // Walks the existing joins in order, looking for the place where all the pending
                // dependencies have been joined. If an existing join's ON already refers to the
                // queued join's entity, that join cannot precede it and is wrapped together with
                // it in a subquery instead.
                for (int index = 0; index < joins.size(); index++) {
                    JoinClause joinClause = joins.get(index);
                    if (EntityRefFinder.findEntityRefs(joinClause.getOnFragmentExpression()).contains(
                            currentJoin.getSourceExpression().getEntityReference())) {
                        // The subquery selects every property ref of both entities: first the
                        // existing join's refs, then the queued join's. Each column gets a fresh
                        // alias from an AliasManager built with the prefix "nav".
                        ArrayList<ColumnExpression> columns = new ArrayList<ColumnExpression>();
                        AliasManager aliasManager = new AliasManager("nav");
                        Collection<PropertyRef> values1 = joinClause.getSourceExpression().getEntityReference()
                                .getPropertyRefs().values();
                        Collection<PropertyRef> values2 = currentJoin.getSourceExpression().getEntityReference()
                                .getPropertyRefs().values();
                        Enumerable<PropertyRef> concatenatedValues = Enumerable.fromIterable(values1).concat(values2);
                        for (PropertyRef prop : concatenatedValues) {
                            String alias = aliasManager.next();
                            columns.add(new ColumnExpression(new EntityExpression(new QualifiedName(prop
                                    .getParentEntityRef().getAlias(), prop.getProperty().getName())), alias));
                            // For a SubQueryPropertyRef the mapping is keyed by its target ref, so
                            // rewriting finds the reference that the outer statement actually
                            // uses.
                            PropertyRef propertyRef = (prop instanceof SubQueryPropertyRef) ? ((SubQueryPropertyRef) prop)
                                    .getTargetPropertyRef() : prop;
                            // Records that, after the wrap, the property is reached as the wrapped
                            // join's alias qualified by the generated column alias.
                            this.propertyAliases.put(propertyRef,
                                    new EntityExpression(new QualifiedName(joinClause.getSource().getAlias()), alias));
                        }
                        // Builds SELECT columns FROM the existing join's source, with the queued
                        // join as the subquery's only join.
                        SelectStatement subquery = new SelectStatement(new SelectClause(columns), new FromClause(
                                Enumerable.singleton(joinClause.getSourceExpression()),
                                Enumerable.singleton(currentJoin)));
                        SwqlExpression stripped = subquery.accept(new ParseTreeDuplicatorNoState());
                        // Replaces the existing join with one over the subquery that keeps its
                        // alias, join type and ON expression, so outer references to that alias
                        // still resolve. Only the column names inside it have changed.
                        joins.set(
                                index,
                                new JoinClause(new SourceExpression(stripped, joinClause
                                        .getSourceExpression().getAlias()), joinClause.getType(), joinClause
                                        .getOnFragmentExpression()));
                        // Column names inside the statement have changed, so the whole statement
                        // must be rewritten and the pipeline restarted.
                        this.mustCleanAndRestart = true;
                        break;
                    } else {
                        // Otherwise this join satisfies one dependency. Once every pending
                        // dependency has been passed, the queued join is inserted right after the
                        // current join and the scan stops.
                        referencedEntities.remove(joinClause.getSourceExpression().getEntityReference());
                        if (referencedEntities.isEmpty()) {
                            joins.add(index + 1, currentJoin);
                            break;
                        }
                    }
                }
            }
        }
        return new FromClause(sources, joins);
    }

    @Override
    public SwqlExpression visit(SourceExpression source) {
        // Cleared in a finally block, so an exception thrown while copying a source cannot leave
        // later expressions treated as source names.
        this.inSource = true;
        try {
            return super.visit(source);
        } finally {
            this.inSource = false;
        }
    }

    @Override
    public SwqlExpression visit(EntityExpression entityExpression) {
        // Entity expressions inside a source, or without an entity part, are copied as they are.
        if (this.inSource) {
            return super.visit(entityExpression);
        }
        if (!entityExpression.isEntityDefined()) {
            return super.visit(entityExpression);
        }
        // An entity text with at least one dot is a navigation path. For example, "E.Nav" splits
        // into ["E", "Nav"]: E is the source name and Nav the first navigation property. A single
        // part means a plain entity reference.
        String[] parts = StringUtils.split(entityExpression.getEntity(), '.');
        if (parts.length < 2) {
            return super.visit(entityExpression);
        } else {
            // A navigation expression must arrive unbound to a property; expansion creates its
            // property ref.
            if (entityExpression.getPropertyRef() != null) {
                throw new ParserException("entity expression already has a property reference");
            }

            // A null chain key makes handleNavigationProperty derive the key from the source name
            // and the first property.
            return this.handleNavigationProperty(entityExpression, parts[0], parts[1],
                    null);
        }
    }

    @Override
    public SwqlExpression visit(ColumnExpression column) {
        // The column is copied first, so any navigation references inside it are already expanded
        // when it is examined.
        ColumnExpression clone = (ColumnExpression) super.visit(column);
        if (clone.getExpressionFull().getExpressionKind() == ExpressionKind.Entity) {
            EntityExpression originalEntityExpression = (EntityExpression) column.getExpressionFull();
            EntityExpression finalEntityExpression = (EntityExpression) clone.getExpressionFull();
            // An XML path is built only on the first pass, only when the column has none yet, and
            // only when the expanded expression came from a navigation reference. The path is read
            // from the original expression because recursion in handleNavigationProperty leaves
            // the expanded one holding only the last link of the chain.
            if (!this.state.navigationExpanderVisited() && clone.getXmlPath() == null
                    && finalEntityExpression.getNavigationPropertyRef() != null) {
                XmlPathSegment pathEntity = new XmlPathEntity(originalEntityExpression.getNavigationPropertyRef()
                        .getParent().getAlias(), originalEntityExpression.getNavigationPropertyRef().getParent()
                        .getEntityType().getIdentity());
                List<XmlPathSegment> segments = new ArrayList<XmlPathSegment>(Arrays.asList(pathEntity));
                // Each link adds a navigation segment and a segment for its target entity type,
                // with the dynamic flag copied. For E.A.B.Prop this gives: entity of E, nav A, A's
                // target, nav B, B's target, then the property by its output name.
                for (NavigationProperty navigationProperty : originalEntityExpression.getNavigationPropertyRef()
                        .getNavigationProperties()) {
                    segments.add(new XmlPathNavigationProperty(navigationProperty.getName()));
                    XmlPathEntity localPathEntity = new XmlPathEntity(navigationProperty.getTargetEntityType()
                            .getName(), navigationProperty.getTargetEntityType().getIdentity());
                    localPathEntity.setIsDynamic(navigationProperty.getTargetEntityType().isDynamic());
                    segments.add(localPathEntity);
                }
                segments.add(new XmlPathProperty(originalEntityExpression.getNavigationPropertyRef().getOutputName()));
                // In this branch the expression kind is Entity, so no property reference is passed
                // with the new path.
                clone = new ColumnExpression(clone.getExpressionFull(), clone.getAlias(),
                        (clone.getExpressionFull().getExpressionKind() == ExpressionKind.Entity) ? null : clone
                                .getPropertyReference(), new XmlPath(segments));
            }
        } else {
            // A computed column, such as an arithmetic expression, is examined for expanded
            // navigation properties. All of them must belong to one entity, otherwise a
            // ParserException is thrown.
            List<EntityExpression> navigationProperties = NavigationPropertyFinder.FindNavigationProperties(clone
                    .getExpressionFull());
            if (navigationProperties.size() > 0) {
                EntityRef entity = null;
                for (EntityExpression navigationProperty : navigationProperties) {
                    if (entity != null && entity != navigationProperty.getPropertyRef().getParent()) {
                        throw new ParserException(
                                "An expression part of a column selector cannot reference navigation properties from two different entities.");
                    }
                    entity = navigationProperty.getPropertyRef().getParentEntityRef();
                }
                // The computed value is exposed as a property named after the column alias and
                // attached to the root entity. Its path is the root entity followed by that alias.
                ComputedPropertyRef computedProperty = new ComputedPropertyRef(column.getAlias());
                computedProperty.setOutputName(column.getAlias());
                computedProperty.setParentEntityRef(this.state.getRootEntity());
                List<XmlPathSegment> segments = Arrays.asList(new XmlPathSegment[] {
                        new XmlPathEntity(this.state.getRootEntity().getAlias(), this.state.getRootEntity()
                                .getEntityType().getIdentity()), new XmlPathProperty(column.getAlias()) });
                clone = new ColumnExpression(clone.getExpressionFull(), clone.getAlias(), computedProperty,
                        new XmlPath(segments));
                // The computed ref is registered on the entity its navigation properties belong
                // to, keyed by column alias. A repeated alias is accepted only when both refs have
                // the same identity; a different identity throws.
                if (!entity.getComputedPropertyRefs().containsKey(clone.getAlias())) {
                    entity.getComputedPropertyRefs().put(clone.getAlias(), clone.getPropertyReference());
                } else {
                    PropertyRef propertyRef = entity.getComputedPropertyRefs().get(clone.getAlias());
                    if (!propertyRef.getIdentity().equals(clone.getPropertyReference().getIdentity())) {
                        throw new ParserException(String.format(
                                "Duplicate alias '%s' for two different properties: %s, %s", clone.getAlias(),
                                propertyRef.getIdentity(), clone.getPropertyReference().getIdentity()));
                    }
                }
            }
        }
        return clone;
    }

    /**
     * Expands the first link of a bound navigation reference and recurses for the rest. It returns
     * an expression on the final target entity. The named source must already exist in the state,
     * otherwise an InvalidOperationException is thrown.
     */
    private EntityExpression handleNavigationProperty(final EntityExpression entityExpression,
            String srcEntityName, String navigationPropertyName, String navPropChainKey) {
        if (entityExpression.getNavigationPropertyRef() == null) {
            throw new InvalidOperationException(String.format("Navigation property %s should be bound",
                    entityExpression.getFullName()));
        }

        EntityRef srcEntityRef = this.state.tryGetSource(srcEntityName);
        if (srcEntityRef == null) {
            throw new InvalidOperationException(String.format("Could not find source %s in the list of sources",
                    srcEntityName));
        }
        NavigationProperty navigationProperty = IterableUtils.first(entityExpression.getNavigationPropertyRef()
                .getNavigationProperties());
        Pair<RelationshipEnd, RelationshipEnd> sourceTargetPair = NavigationPropertyExpander.GetSourceAndTargetEnd(
                srcEntityRef, navigationProperty);
        RelationshipEnd sourceEnd = sourceTargetPair.first;
        RelationshipEnd targetEnd = sourceTargetPair.second;

        // The chain key records the path walked so far. Together with the relationship identity it
        // names the target source, so distinct paths to the same entity type get distinct sources.
        if (StringUtils.isNullOrEmpty(navPropChainKey)) {
            navPropChainKey = srcEntityName + "." + navigationProperty.getName();
        }
        // For example, chain key "N.Node" and relationship identity "Rel" give "N.Node_Rel", and
        // after the dot replacement "N_Node_Rel".
        String sourceKey = (navPropChainKey + "_" + navigationProperty.getRelationship().getIdentity()).replace('.',
                '_');
        // Reusing a source already registered under this key makes repeated references to the same
        // path share one target entity and one join.
        EntityRef targetEntityRef = this.state.tryGetSource(sourceKey);
        if (targetEntityRef == null) {
            targetEntityRef = new EntityRef(targetEnd.getEntityType());
            targetEntityRef.setAlias(sourceKey);
            this.state.addSource(sourceKey, targetEntityRef);
        }

        String alias = entityExpression.getNavigationPropertyRef().getAlias();
        // Only relationships with these two base type names are expanded; any other throws. When
        // both ends have primary key mappings, the link goes through the relationship entity using
        // two joins. Otherwise a single direct join is used.
        if (navigationProperty.getRelationship().getBaseTypeName().equals("System.Reference")
                || navigationProperty.getRelationship().getBaseTypeName().equals("System.Hosting")) {
            if (IterableUtils.any(sourceEnd.getPrimaryKeyMappings())
                    && IterableUtils.any(targetEnd.getPrimaryKeyMappings())) {
                this.HandleReferencesRelationship(srcEntityRef, targetEntityRef, navigationProperty, sourceEnd,
                        targetEnd);
            } else {
                this.handleHostingRelationship(srcEntityRef, targetEntityRef, sourceEnd, targetEnd);
            }
        } else {
            throw new InvalidOperationException(String.format("Unsupported relationship type %s", navigationProperty
                    .getRelationship().getBaseTypeName()));
        }

        // Last link: the member is resolved on the target type, and its property ref is stored on
        // the target entity under the navigation alias. A later reference with the same alias
        // reuses that ref.
        if (IterableUtils.count(entityExpression.getNavigationPropertyRef().getNavigationProperties()) == 1) {
            Property targetProperty = targetEnd.getEntityType().GetProperty(entityExpression.getMember(), true);
            if (targetProperty == null) {
                throw new ParserException(String.format(
                        "Property %s not found on target of navigation property %s.%s", entityExpression.getMember(),
                        srcEntityName, navigationPropertyName));
            }
            PropertyRef propertyRef;
            if (!targetEntityRef.getPropertyRefs().containsKey(alias)) {
                String qualifiedName = String.format("%s.%s", targetEntityRef.getAlias(), entityExpression.getMember());
                propertyRef = new PropertyRef(targetEntityRef, targetProperty, qualifiedName);
                propertyRef.setAlias(alias);
                propertyRef.setOutputName(entityExpression.getNavigationPropertyRef().getOutputName());
                targetEntityRef.getPropertyRefs().put(alias, propertyRef);
            } else {
                propertyRef = targetEntityRef.getPropertyRefs().get(alias);
            }
            // Expansion inside a query that has an outer query always asks for cleaning and a
            // restart.
            if (this.state.getOuterQuery() != null) {
                this.mustCleanAndRestart = true;
            }
            return new EntityExpression(new QualifiedName(targetEntityRef.getAlias()), propertyRef.getProperty()
                    .getName(), propertyRef, entityExpression.getNavigationPropertyRef());
        } else {

            // More links remain. A navigation ref rooted at the target entity is built with the
            // first name and property dropped, and the method recurses. For E.A.B.Prop the second
            // call has the target alias of A as its source, B as its property, and chain key
            // "E.A.B".
            NavigationPropertyRef oneLevelDeeperNavPropRef = new NavigationPropertyRef(targetEntityRef,
                    IterableUtils.skip(entityExpression.getNavigationPropertyRef().getNames(), 1),
                    IterableUtils.skip(entityExpression.getNavigationPropertyRef().getNavigationProperties(), 1));
            oneLevelDeeperNavPropRef.setOutputName(entityExpression.getNavigationPropertyRef().getOutputName());
            oneLevelDeeperNavPropRef.setAlias(alias);
            List<String> names = new ArrayList<String>();
            names.add(targetEntityRef.getAlias());
            names.addAll(IterableUtils.toList(oneLevelDeeperNavPropRef.getNames()));
            EntityExpression oneLessNavPropExpression = new EntityExpression(new QualifiedName(names),
                    entityExpression.getMember(), oneLevelDeeperNavPropRef);
            if (this.state.getOuterQuery() != null) {
                this.mustCleanAndRestart = true;
            }
            return this.handleNavigationProperty(oneLessNavPropExpression, targetEntityRef.getAlias(),
                    IterableUtils.first(oneLevelDeeperNavPropRef.getNames()),
                    navPropChainKey + "." + IterableUtils.first(oneLevelDeeperNavPropRef.getNames()));
        }

    }

    /**
     * A queued join is reused only if it matches both the target's entity type full name and its
     * alias. Otherwise a new LEFT join is queued directly between the two entities.
     */
    private void handleHostingRelationship(EntityRef srcEntityRef, final EntityRef targetEntityRef,
            RelationshipEnd sourceEnd, RelationshipEnd targetEnd) {
        JoinClause joinClause = IterableUtils.firstOrDefault(this.additionalJoins, new Predicate<JoinClause>() {
            public boolean evaluate(JoinClause item) {
                boolean sameEntityType = item.getSourceExpression().getEntityReference().getFullName()
                        .equals(targetEntityRef.getEntityType().getFullName());
                boolean sameAlias = item.getSourceExpression().getEntityReference().getAlias()
                        .equals(targetEntityRef.getAlias());
                return sameEntityType && sameAlias;
            }
        });

        if (joinClause == null) {
            SourceExpression joinSourceExpression = new SourceExpression((SwqlExpression) new EntityExpression(
                    QualifiedName.ParseName(targetEntityRef.getEntityType().getFullName())),
                    targetEntityRef.getAlias(), targetEntityRef);
            SwqlExpression onExpression;
            // When the source end is of EndType.Source, the source entity is the primary side and
            // the target holds the foreign keys. Otherwise the roles swap and the target end's
            // mappings are used.
            if (sourceEnd.getEndType() == EndType.Source) {
                onExpression = this.createHostingOnExpression(srcEntityRef, targetEntityRef, sourceEnd);
            } else {
                onExpression = this.createHostingOnExpression(targetEntityRef, srcEntityRef, targetEnd);
            }
            // The ON expression is null when the chosen end has no primary key mappings.
            if (onExpression == null) {
                throw new InvalidOperationException("The ON binary expression is null");
            }
            joinClause = new JoinClause(joinSourceExpression, JoinType.Left, onExpression);
            this.additionalJoins.add(joinClause);
        }
    }

    /**
     * Returns one equality per key mapping, foreign entity column on the left, joined by AND in
     * mapping order. Two mappings give ((f.K1 = p.P1) AND (f.K2 = p.P2)); with no mappings it
     * returns null.
     */
    private SwqlExpression createHostingOnExpression(EntityRef primaryEntityRef, EntityRef foreignEntityRef,
            RelationshipEnd enumerationSource) {
        BinaryExpression onExpression = null;
        for (PrimaryKeyMappingElement fk : enumerationSource.getPrimaryKeyMappings()) {
            String leftName = String.format("%s.%s", foreignEntityRef.getAlias(), fk.getForeignKeyName());

            // An existing ref for the foreign key property is reused. Otherwise one is created and
            // registered on the foreign entity under the property's name.
            PropertyRef leftPropertyRef = foreignEntityRef.tryGetReferencedProperty(fk.getForeignKey().getProperty());
            if (leftPropertyRef == null) {
                leftPropertyRef = new PropertyRef(foreignEntityRef, fk.getForeignKey().getProperty(), leftName);
                leftPropertyRef.setAlias(fk.getForeignKey().getProperty().getName());
                leftPropertyRef.setOutputName(leftPropertyRef.getAlias());
                foreignEntityRef.getPropertyRefs().put(fk.getForeignKey().getProperty().getName(), leftPropertyRef);
            }

            EntityExpression left = new EntityExpression(new QualifiedName(foreignEntityRef.getAlias(),
                    fk.getForeignKeyName()), leftPropertyRef);

            String rightName = String.format("%s.%s", primaryEntityRef.getAlias(), fk.getPrimaryKeyName());
            PropertyRef rightPropertyRef = primaryEntityRef
                    .tryGetReferencedProperty(fk.getPrimaryKey().getProperty());
            if (rightPropertyRef == null) {
                // The primary key property is looked up by name on the enumerated end's entity
                // type, and the new ref is registered on the primary entity under the key name.
                rightPropertyRef = new PropertyRef(primaryEntityRef, enumerationSource.getEntityType().getProperty(
                        fk.getPrimaryKeyName(), true), rightName);
                rightPropertyRef.setAlias(fk.getPrimaryKeyName());
                rightPropertyRef.setOutputName(rightPropertyRef.getAlias());
                primaryEntityRef.getPropertyRefs().put(fk.getPrimaryKeyName(), rightPropertyRef);
            }

            EntityExpression right = new EntityExpression(new QualifiedName(primaryEntityRef.getAlias(),
                    fk.getPrimaryKeyName()), rightPropertyRef);

            BinaryExpression joinOnExpression = new BinaryExpression(ExpressionKind.Equal, left, right);

            if (onExpression == null) {
                onExpression = joinOnExpression;
            } else {
                onExpression = new BinaryExpression(ExpressionKind.And, onExpression, joinOnExpression);
            }
        }

        return onExpression;
    }

    /**
     * Models the link as source, then relationship entity, then target. The relationship entity is
     * registered as a source under its type name, gets foreign key refs for both ends, and is
     * joined to the source. The target is then joined to it.
     */
    private void HandleReferencesRelationship(EntityRef srcEntityRef, EntityRef targetEntityRef,
            NavigationProperty navigationProperty, RelationshipEnd sourceEnd, RelationshipEnd targetEnd) {
        EntityRef relationEntityRef = this.state.tryGetSource(navigationProperty.getRelationship().getEntity()
                .getName());
        if (relationEntityRef == null) {
            relationEntityRef = new EntityRef(navigationProperty.getRelationship().getEntity());
            this.state.addSource(navigationProperty.getRelationship().getEntity().getName(), relationEntityRef);
        }

        for (PrimaryKeyMappingElement fk : sourceEnd.getPrimaryKeyMappings()) {
            String sourceForeignKeyQName = String.format("%s.%s", navigationProperty.getRelationship().getName(),
                    fk.getForeignKeyName());
            // Refs are keyed by foreign key name and never overwritten, so when both ends use the
            // same name the first one added is kept.
            if (!relationEntityRef.getPropertyRefs().containsKey(fk.getForeignKeyName())) {
                PropertyRef sourceForeignKeyRef = new PropertyRef(relationEntityRef,
                        fk.getForeignKey().getProperty(), sourceForeignKeyQName);
                sourceForeignKeyRef.setAlias(fk.getForeignKeyName());
                sourceForeignKeyRef.setOutputName(sourceForeignKeyRef.getAlias());
                relationEntityRef.getPropertyRefs().put(fk.getForeignKeyName(), sourceForeignKeyRef);
            }
        }

        for (PrimaryKeyMappingElement fk : targetEnd.getPrimaryKeyMappings()) {
            String targetForeignKeyQName = String.format("%s.%s", navigationProperty.getRelationship().getName(),
                    fk.getForeignKeyName());
            if (!relationEntityRef.getPropertyRefs().containsKey(fk.getForeignKeyName())) {
                PropertyRef targetForeignKeyRef = new PropertyRef(relationEntityRef,
                        fk.getForeignKey().getProperty(), targetForeignKeyQName);
                targetForeignKeyRef.setAlias(fk.getForeignKeyName());
                targetForeignKeyRef.setOutputName(targetForeignKeyRef.getAlias());
                relationEntityRef.getPropertyRefs().put(fk.getForeignKeyName(), targetForeignKeyRef);
            }
        }

        EntityRef relationEntityRefFinal = relationEntityRef;
        // The relation join is matched by entity type full name only. A second navigation through
        // the same relationship type therefore reuses the first relation join and its ON
        // expression.
        JoinClause joinClause = IterableUtils.firstOrDefault(this.additionalJoins, new Predicate<JoinClause>() {
            public boolean evaluate(JoinClause item) {
                return item.getSourceExpression().getEntityReference().getEntityType().getFullName()
                        .equals(relationEntityRefFinal.getEntityType().getFullName());
            }
        });

        if (joinClause == null) {
            SourceExpression joinSourceExpression = new SourceExpression((SwqlExpression) new EntityExpression(
                    QualifiedName.ParseName(relationEntityRef.getEntityType().getFullName())),
                    relationEntityRef.getEntityType().getName(), relationEntityRef);
            BinaryExpression onExpression = null;
            for (PrimaryKeyMappingElement fk : sourceEnd.getPrimaryKeyMappings()) {
                // The relationship entity's side of the ON is built with new property refs rather
                // than the ones registered above. The source side reuses a ref on the source
                // entity when one exists.
                String leftFullName = String.format("%s.%s", relationEntityRef.getAlias(), fk.getForeignKeyName());

                EntityExpression left = new EntityExpression(new QualifiedName(relationEntityRef.getAlias(),
                        fk.getForeignKeyName()), new PropertyRef(relationEntityRef,
                        fk.getForeignKey().getProperty(), leftFullName));
                left.getPropertyRef().setAlias(fk.getForeignKeyName());
                left.getPropertyRef().setOutputName(fk.getForeignKeyName());

                String rightFullName = String.format("%s.%s", srcEntityRef.getAlias(), fk.getPrimaryKeyName());
                PropertyRef rightPropertyRef = srcEntityRef.tryGetReferencedProperty(fk.getPrimaryKey()
                        .getProperty());
                if (rightPropertyRef == null) {
                    rightPropertyRef = new PropertyRef(srcEntityRef, srcEntityRef.getEntityType().getProperty(
                            fk.getPrimaryKeyName(), true), rightFullName);
                    rightPropertyRef.setAlias(fk.getPrimaryKeyName());
                    rightPropertyRef.setOutputName(fk.getPrimaryKeyName());
                    srcEntityRef.getPropertyRefs().put(fk.getPrimaryKeyName(), rightPropertyRef);
                }
                EntityExpression right = new EntityExpression(new QualifiedName(srcEntityRef.getAlias(),
                        fk.getPrimaryKeyName()), rightPropertyRef);

                BinaryExpression joinOnExpression = new BinaryExpression(ExpressionKind.Equal, left, right);

                if (onExpression == null) {
                    onExpression = joinOnExpression;
                } else {
                    onExpression = new BinaryExpression(ExpressionKind.And, onExpression, joinOnExpression);
                }
            }

            if (onExpression == null) {
                throw new InvalidOperationException("The ON binary expression is null");
            }

            // The relation join carries the target entity type's identity alongside its ON
            // expression.
            joinClause = new JoinClause(joinSourceExpression, JoinType.Left, onExpression, targetEntityRef
                    .getEntityType().getIdentity());
            this.additionalJoins.add(joinClause);
        }

        EntityRef targetEntityRefFinal = targetEntityRef;
        // The target join is matched by alias alone, which comes from the chain-derived source
        // key.
        joinClause = IterableUtils.firstOrDefault(this.additionalJoins, new Predicate<JoinClause>() {
            public boolean evaluate(JoinClause item) {
                return item.getSourceExpression().getEntityReference().getAlias()
                        .equals(targetEntityRefFinal.getAlias());
            }
        });

        if (joinClause == null) {
            SourceExpression joinSourceExpression = new SourceExpression((SwqlExpression) new EntityExpression(
                    QualifiedName.ParseName(targetEntityRef.getEntityType().getFullName())),
                    targetEntityRef.getAlias(), targetEntityRef);

            BinaryExpression onExpression = null;

            // Joins each target primary key to the matching foreign key column of the relationship
            // entity. The terms are combined with AND in mapping order.
            for (PrimaryKeyMappingElement pkm : targetEnd.getPrimaryKeyMappings()) {
                String leftFullName = String.format("%s.%s", targetEntityRef.getAlias(), pkm.getPrimaryKeyName());
                PropertyRef leftPropertyRef = targetEntityRef.tryGetReferencedProperty(pkm.getPrimaryKey()
                        .getProperty());
                if (leftPropertyRef == null) {
                    leftPropertyRef = new PropertyRef(targetEntityRef, targetEntityRef.getEntityType()
                            .getProperty(pkm.getPrimaryKeyName(), true), leftFullName);
                    leftPropertyRef.setAlias(pkm.getPrimaryKeyName());
                    leftPropertyRef.setOutputName(pkm.getPrimaryKeyName());
                    targetEntityRef.getPropertyRefs().put(pkm.getPrimaryKeyName(), leftPropertyRef);
                }

                EntityExpression left = new EntityExpression(new QualifiedName(targetEntityRef.getAlias(),
                        pkm.getPrimaryKeyName()), leftPropertyRef);

                String rightFullName = String.format("%s.%s", relationEntityRef.getAlias(), pkm.getForeignKeyName());
                EntityExpression right = new EntityExpression(new QualifiedName(relationEntityRef.getAlias(),
                        pkm.getForeignKeyName()), new PropertyRef(relationEntityRef,
                        pkm.getForeignKey().getProperty(), rightFullName));

                right.getPropertyRef().setAlias(pkm.getForeignKeyName());
                right.getPropertyRef().setOutputName(pkm.getForeignKeyName());

                BinaryExpression joinOnExpression = new BinaryExpression(ExpressionKind.Equal, left, right);

                if (onExpression == null) {
                    onExpression = joinOnExpression;
                } else {
                    onExpression = new BinaryExpression(ExpressionKind.And, onExpression, joinOnExpression);
                }
            }

            if (onExpression == null) {
                throw new InvalidOperationException("Join ON expression is null");
            }

            joinClause = new JoinClause(joinSourceExpression, JoinType.Left, onExpression);
            this.additionalJoins.add(joinClause);
        }

    }

    /**
     * The end whose entity type the given entity is a subclass of becomes the source end, and the
     * other end the target. The source end is tested first, so for a relationship whose two ends
     * have the same type, the relationship's source is used as the source end. An entity matching
     * neither end throws a ParserException.
     */
    private static Pair<RelationshipEnd, RelationshipEnd> GetSourceAndTargetEnd(EntityRef entityRef,
            NavigationProperty navigationProperty) {
        RelationshipEnd sourceEnd;
        RelationshipEnd targetEnd;
        if (entityRef.getEntityType().isSubclassOf(navigationProperty.getRelationship().getSource().getEntityType())) {
            sourceEnd = navigationProperty.getRelationship().getSource();
            targetEnd = navigationProperty.getRelationship().getTarget();
        } else if (entityRef.getEntityType().isSubclassOf(
                navigationProperty.getRelationship().getTarget().getEntityType())) {
            sourceEnd = navigationProperty.getRelationship().getTarget();
            targetEnd = navigationProperty.getRelationship().getSource();
        } else {
            throw new ParserException(String.format(
                    "%s is neither the source or target entity for navigation property %s", entityRef
                            .getEntityType().getFullName(), navigationProperty.getName()));
        }
        return new Pair<RelationshipEnd, RelationshipEnd>(sourceEnd, targetEnd);
    }

}
