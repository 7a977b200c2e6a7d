/*
 * Rewrites a parsed query over conceptual entities into an equivalent tree over storage tables,
 * cloning each node through the duplicator visitor. A top-level select translates its select,
 * where, group-by, order-by, return and union parts first. Each property reference found there is
 * mapped to a storage column and registers a storage alias. Only afterwards is the FROM clause
 * translated, emitting just the storage fragments those aliases name, joined on keys and filtered
 * by type conditions. Nested selects get a child translator that can see the parent's alias map,
 * and relationship placeholders, subquery links and extra partitions are fixed in later passes
 * over the built clone.
 */
package com.telletix.data.query.processor;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.InvalidOperationException;
import com.telletix.data.ParserException;
import com.telletix.data.entity.mapping.ArgumentMapping;
import com.telletix.data.entity.mapping.EntityTypeConditionElement;
import com.telletix.data.entity.mapping.IEntityMappingPartition;
import com.telletix.data.entity.mapping.IEntityTypeMapping;
import com.telletix.data.entity.mapping.IMappingFragment;
import com.telletix.data.entity.mapping.IPropertyMapping;
import com.telletix.data.entity.mapping.IRelationshipMapping;
import com.telletix.data.entity.mapping.MappingFragment;
import com.telletix.data.entity.mapping.PropertyMapping;
import com.telletix.data.entity.mapping.RelationshipPartition;
import com.telletix.data.entity.schemamodel.IEntityTypeKeys;
import com.telletix.data.entity.schemamodel.IProperty;
import com.telletix.data.entity.schemamodel.ISchema;
import com.telletix.data.entity.schemamodel.IStorageElement;
import com.telletix.data.entity.schemamodel.Property;
import com.telletix.data.entity.schemamodel.PropertyReference;
import com.telletix.data.query.IDataProvider;
import com.telletix.data.query.IDataProviderCatalog;
import com.telletix.data.query.SystemEntityArguments;
import com.telletix.data.query.processor.prepostconditions.AllEntityExpressionsHaveStoragePropertyRefs;
import com.telletix.data.query.processor.prepostconditions.AllPropertyRefsHaveOutputNames;
import com.telletix.data.query.swql.ParseTreeDuplicator;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.JoinType;
import com.telletix.data.swql.ValueType;
import com.telletix.data.swql.ast.BinaryExpression;
import com.telletix.data.swql.ast.ColumnExpression;
import com.telletix.data.swql.ast.ComputedPropertyRef;
import com.telletix.data.swql.ast.ConstantExpression;
import com.telletix.data.swql.ast.EntityExpression;
import com.telletix.data.swql.ast.EntityRef;
import com.telletix.data.swql.ast.FromClause;
import com.telletix.data.swql.ast.FunctionCallExpression;
import com.telletix.data.swql.ast.GroupByClause;
import com.telletix.data.swql.ast.JoinClause;
import com.telletix.data.swql.ast.OrderByClause;
import com.telletix.data.swql.ast.OrderByColumn;
import com.telletix.data.swql.ast.ParameterValueExpression;
import com.telletix.data.swql.ast.ProcessingState;
import com.telletix.data.swql.ast.PropertyRef;
import com.telletix.data.swql.ast.PropertyRefKind;
import com.telletix.data.swql.ast.QualifiedName;
import com.telletix.data.swql.ast.ReturnClause;
import com.telletix.data.swql.ast.SelectClause;
import com.telletix.data.swql.ast.SelectStatement;
import com.telletix.data.swql.ast.SourceExpression;
import com.telletix.data.swql.ast.StoragePropertyRef;
import com.telletix.data.swql.ast.StoragePropertyRefWrapper;
import com.telletix.data.swql.ast.SubQueryPropertyRef;
import com.telletix.data.swql.ast.SubqueryEntityRef;
import com.telletix.data.swql.ast.SwqlExpression;
import com.telletix.data.swql.ast.UnionClause;
import com.telletix.data.swql.ast.WhereClause;
import com.telletix.data.swql.ast.WithClause;
import com.telletix.data.util.ArgumentCheck;
import com.telletix.data.util.CastUtils;
import com.telletix.data.util.DateTimeHelper;
import com.telletix.data.util.Enumerable;
import com.telletix.data.util.Func;
import com.telletix.data.util.IterableUtils;
import com.telletix.data.util.Lambdas;
import com.telletix.data.util.Log;
import com.telletix.data.util.Predicate;
import com.telletix.data.util.StringUtils;
import com.telletix.data.util.TypeInformation;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.collections.map.ListOrderedMap;
import org.apache.commons.collections.set.ListOrderedSet;

/**
 * Keeps mutable state for one select level. Alias maps, pending joins and filters, and patch lists
 * fill up while the tree is walked and are never cleared here, so everything translated through
 * one instance shares them, including the unions visited from the same statement.
 */
public class StorageTranslator extends ParseTreeDuplicator implements IPreProcessorStep {
    /**
     * Used only to record, at debug level, date literals rewritten for local-time comparisons.
     */
    private static final Log log = new Log();

    /**
     * State of the select level being translated. It supplies generated storage and column
     * aliases, the storage registry keyed by alias, subquery states looked up by tag, and lookups
     * for derived aliases.
     */
    private final PreProcessorState state;
    private final ISchema schema;
    private final IDataProviderCatalog catalog;

    /**
     * True while this instance is inside its own top-level visit(SelectStatement); any
     * SelectStatement met during that time is a nested query and is handed to a child translator.
     */
    private boolean processingSelect = false;
    /**
     * The untranslated statement of this level; order-by handling searches its select clause to
     * map sort keys onto output column aliases.
     */
    private SelectStatement currentSelect;

    /**
     * Translated union clauses of the statement; stays null until a statement with unions is
     * visited, then is passed as-is to the cloned statement.
     */
    private List<UnionClause> additionalUnions = null;
    /**
     * For multi-partition entities, maps the storage entity ref emitted for the first partition to
     * the union clauses built from the remaining partitions; PartitionProcessor consumes it once
     * the clone is built.
     */
    private Map<EntityRef, List<UnionClause>> partitions = null;

    /**
     * Inner joins that link the second and later mapping fragments of an entity to its first
     * fragment; visit(FromClause) appends them after the query's own joins.
     */
    private final List<JoinClause> additionalJoins = new ArrayList<>();

    /**
     * The parent translator's alias map, set only on child translators for subqueries.
     * GetStorageEntityAlias consults it for derived aliases that match none of the derived
     * entity's own tables.
     */
    private Map<String, String> outerStorageEntityAliasMap;

    /**
     * Maps "<conceptual alias>_<storage entity>" keys to generated storage aliases, keeping
     * insertion order. An entry also decides which fragments CreateSourceExpression emits: a
     * fragment whose key was never registered by a property reference is left out of the FROM
     * clause.
     */
    private final Map<String, String> storageEntityAliasMap = ListOrderedMap.decorate(new HashMap<>());
    /**
     * Maps each conceptual column alias to its generated output alias, so a column and an order-by
     * item that names it resolve to the same alias.
     */
    private final Map<String, String> columnAliasMap = ListOrderedMap.decorate(new HashMap<>());
    /**
     * Translated expressions that read a subquery's property; SubqueryLinkFixer rewrites them at
     * the top level, so child translators hand theirs up to the parent.
     */
    private final List<EntityExpression> subqueryLinks = new ArrayList<>();

    /**
     * Placeholder expressions made for properties of relationships mapped by more than one
     * partition; they carry no property ref until PatchEntityExpressionsRelatedToRelationships
     * fills one in.
     */
    private final List<EntityExpression> entityExpressionsToPatch = new ArrayList<>();
    /**
     * Keyed by conceptual property alias, the original conceptual expression behind each
     * placeholder, so patching can link it to the storage column finally chosen; a second entry
     * with the same alias is rejected.
     */
    private final Map<String, EntityExpression> conceptualExpressionForEntityExpressionToPatch = ListOrderedMap.decorate(new HashMap<>());
    /**
     * Keyed by storage alias, the entity ref that replaced a relationship source, either a single
     * fragment's table or a union subquery; placeholders with that alias look up their column
     * here.
     */
    private final Map<String, EntityRef> replacedEntityExpression = ListOrderedMap.decorate(new HashMap<>());

    /**
     * Equality filters from fragment type conditions, joined with And. visit(SelectStatement) adds
     * them to WHERE, and visit(JoinClause) diverts those raised by a join's source into that
     * join's ON.
     */
    private BinaryExpression additionalFilterExpressions = null;
    /**
     * Tag of the join clause being translated, null outside a join; HandleRelationship uses it to
     * pick a single fragment of a relationship.
     */
    private String currentRelationshipJoinTag = null;

    /**
     * Rejects a null state, schema or catalog with the argument check before storing them.
     */
    StorageTranslator(PreProcessorState state, ISchema schema, IDataProviderCatalog catalog) {
        ArgumentCheck.notNull(state, "state");
        ArgumentCheck.notNull(schema, "schema");
        ArgumentCheck.notNull(catalog, "catalog");

        this.state = state;
        this.schema = schema;
        this.catalog = catalog;
    }

    /**
     * Builds a child translator for a nested select, giving it read access to the parent's storage
     * alias map.
     */
    private StorageTranslator(PreProcessorState state, ISchema schema, IDataProviderCatalog catalog,
                              Map<String, String> outerStorageEntityAliasMap
    ) {
        this(state, schema, catalog);
        this.outerStorageEntityAliasMap = outerStorageEntityAliasMap;
    }

    /**
     * Translation needs no checks on its input statement.
     */
    @Override
    public void checkPreConditions(SelectStatement processedStatement) {
        // Do nothing
    }

    /**
     * Runs the whole translation by visiting the statement with this instance and returns the
     * cloned, storage-level statement.
     */
    @Override
    public SelectStatement process(SelectStatement statement) {
        if (statement == null) {
            throw new ArgumentNullException("statement");
        }

        return CastUtils.as(statement.accept(this), SelectStatement.class);
    }

    /**
     * Visits the translated statement with the two pre/post-condition visitors named after the
     * rules they check: storage property refs on entity expressions and output names on property
     * refs.
     */
    @Override
    public void checkPostConditions(SelectStatement processedStatement) {
        processedStatement.accept(new AllEntityExpressionsHaveStoragePropertyRefs());
        processedStatement.accept(new AllPropertyRefsHaveOutputNames());
    }

    /**
     * Translates one select level. The clause order matters: select, where, group-by, order-by,
     * return and unions are translated before FROM, because translating their property references
     * is what registers the storage aliases that decide which fragments the FROM clause emits.
     */
    @Override
    public SwqlExpression visit(SelectStatement statement) {
        // Reaching a select while already processing one means this is a nested query; it gets a
        // fresh child translator with its own subquery state and clause order, so this level's
        // maps and pending joins are not mixed with the subquery's.
        if (processingSelect) {
            // The subquery's state is found by the statement's tag among this state's subqueries.
            PreProcessorState subqueryProcessingState = state.getSubQueries().get(statement.getTag());
            StorageTranslator translator = new StorageTranslator(subqueryProcessingState, schema, catalog, storageEntityAliasMap);

            // Keeps currentSelect pointing at this level's statement, since order-by handling of
            // this level reads it after the subquery returns.
            SelectStatement oldSelect = currentSelect;
            SelectStatement subQuery = (SelectStatement) statement.accept(translator);
            currentSelect = oldSelect;

            // Links raised inside the subquery are fixed only by the top-level translator, so they
            // are passed up here.
            subqueryLinks.addAll(translator.subqueryLinks);

            return subQuery;
        }

        processingSelect = true;
        currentSelect = statement;

        // Select clause first: its property references register storage aliases and the column
        // aliases that order-by items later look up in columnAliasMap.
        final SelectClause selectClause = CastUtils.as(statement.getSelectClauseFull().accept(this), SelectClause.class);


        WhereClause whereClause = null;
        if (statement.getWhereClause() != null) {
            whereClause = CastUtils.as(statement.getWhereClauseFull().accept(this), WhereClause.class);
        }

        GroupByClause groupByClause = null;
        if (statement.getGroupByFull() != null) {
            groupByClause = CastUtils.as(statement.getGroupByFull().accept(this), GroupByClause.class);
        }

        OrderByClause orderByClause = null;
        if (statement.getOrderByFull() != null) {


            orderByClause = CastUtils.as(statement.getOrderByFull().accept(this), OrderByClause.class);
        }

        ReturnClause returnClause = null;
        if (statement.getReturnFull() != null) {
            returnClause = CastUtils.as(statement.getReturnFull().accept(this), ReturnClause.class);
        }

        // Each union branch is a nested select, so it passes through the child-translator path
        // above; the translated clauses accumulate in the field.
        if(statement.getUnionList() != null) {
            if(additionalUnions == null) {
                additionalUnions = new ArrayList<>();
            }

            for(UnionClause union : statement.getUnionList()) {
                additionalUnions.add(CastUtils.as(union.accept(this), UnionClause.class));
            }
        }

        // An empty alias map here means no property of any source was translated, so
        // CreateSourceExpression would skip every fragment and drop the source. Translating a
        // reference to the first source's first key property (or, with no keys, its first
        // property) registers one fragment so the FROM clause keeps a table. Subquery sources are
        // left alone.
        if (storageEntityAliasMap.isEmpty() && statement.getFromClauseFull().getSourcesList().size() > 0) {
            EntityRef source = statement.getFromClauseFull().getSourcesList().get(0).getEntityReference();
            if (source != null && !(source instanceof SubqueryEntityRef)) {
                final PropertyReference keyPropertyRef =
                    IterableUtils.firstOrDefault(source.getEntityType().getAllKeysList());

                final IProperty key = keyPropertyRef != null
                    ? keyPropertyRef.getProperty()
                    : source.getEntityType().getProperties().get(0);

                // The synthetic reference uses the key's full name as its identity and its short
                // name as output name, like references built from real columns.
                final PropertyRef propRef = new PropertyRef(source, key, key.getFullName());
                propRef.setOutputName(key.getName());
                final EntityExpression fakeKeyReference = new EntityExpression(
                    new QualifiedName(source.getAlias(), key.getName()), propRef
                );

                HandleProperty(fakeKeyReference);
            }
        }

        // FROM is translated only now, after all other clauses have registered the fragments they
        // need.
        FromClause fromClause = CastUtils.as(statement.getFromClauseFull().accept(this), FromClause.class);

        // Type-condition filters collected while translating FROM sources are added to WHERE:
        // alone when there is no condition, otherwise And-ed with the existing one.
        if(additionalFilterExpressions != null) {
            if(whereClause == null || whereClause.getExpressionFull() == null) {
                whereClause = new WhereClause(additionalFilterExpressions);
            }
            else {
                whereClause = new WhereClause(
                    new BinaryExpression(
                        ExpressionKind.And,
                        whereClause.getExpressionFull(),
                        additionalFilterExpressions
                    )
                );
            }
        }

        // With clauses are translated after FROM; a null list stays null in the clone.
        List<WithClause> withs = null;
        if (statement.getWithList() != null) {
            withs = new ArrayList<>();
            for (WithClause with : statement.getWithList()) {
                withs.add(CastUtils.as(with.accept(this), WithClause.class));
            }
        }

        // The clone carries the accumulated unions from the field rather than the statement's own
        // list.
        SelectStatement clone = new SelectStatement(
            selectClause, fromClause, whereClause,
            groupByClause, orderByClause, additionalUnions, withs, returnClause, statement.getTag()
        );

        // Placeholders for multi-partition relationship properties can be resolved only now, once
        // FROM has chosen each relationship's replacement entity ref.
        if(replacedEntityExpression.size() > 0) {
            clone = (SelectStatement) clone.accept(new PatchEntityExpressionsRelatedToRelationships(
                entityExpressionsToPatch,
                replacedEntityExpression,
                conceptualExpressionForEntityExpressionToPatch
            ));
        }

        // Subquery links are fixed once, at the outermost query, after child translators have
        // passed theirs up.
        if(state.getOuterQuery() == null) {
            clone = (SelectStatement) clone.accept(new SubqueryLinkFixer(subqueryLinks));
        }

        // Remaining partitions of multi-partition entities are combined into the statement by
        // PartitionProcessor as a final step.
        if(partitions != null && partitions.size() > 0) {
            clone = PartitionProcessor.process(state, clone, partitions);
        }

        // Cleared so the instance can translate another statement; the maps keep their entries.
        processingSelect = false;
        return clone;
    }

    /**
     * Rewrites every recorded link to a subquery property into a plain reference to the column the
     * subquery outputs, walking through chains of subquery references.
     */
    private static class SubqueryLinkFixer extends ParseTreeDuplicator {
        private final Set<EntityExpression> subqueryLinks;

        /**
         * Only links whose property ref is still a SubQueryPropertyRef are kept; order-by handling
         * may have swapped others in, so the filter keeps the set to those this fixer can rewrite.
         */
        public SubqueryLinkFixer(Iterable<EntityExpression> subqueryLinks) {
            List<EntityExpression> inputCollection =
                Enumerable.fromIterable(subqueryLinks).where(
                    new Predicate<EntityExpression>() {
                        @Override
                        public boolean evaluate(EntityExpression link) {
                            return link.getPropertyRef() instanceof SubQueryPropertyRef;
                        }
                    }
                ).toList();

            // Membership is tested with the set's contains, so a link matches by the expression's
            // equality rather than by its position.
            this.subqueryLinks = ListOrderedSet.decorate(new HashSet<>());
            this.subqueryLinks.addAll(inputCollection);
        }

        /**
         * A matched link becomes an entity expression qualified by the same entity, with no
         * property ref, keeping the result type and processing state and pointing at the storage
         * of the innermost target.
         */
        @Override
        public SwqlExpression visit(EntityExpression linkExpression) {
            if(subqueryLinks.contains(linkExpression)) {
                SubQueryPropertyRef subqueryPropertyRef = (SubQueryPropertyRef) linkExpression.getPropertyRef();
                String newMember;
                // For a chain A to B to C, where B is a subquery ref and C is not, the member
                // becomes B's alias and the loop stops at B, so the storage used is C's.
                if(subqueryPropertyRef.getTargetPropertyRef() instanceof SubQueryPropertyRef) {
                    newMember = subqueryPropertyRef.getTargetPropertyRef().getAlias();

                    while(subqueryPropertyRef.getTargetPropertyRef() instanceof SubQueryPropertyRef) {
                        subqueryPropertyRef = (SubQueryPropertyRef) subqueryPropertyRef.getTargetPropertyRef();
                    }
                }
                else {
                    // With a direct target, the member is the alias of the target's storage
                    // column.
                    newMember = subqueryPropertyRef.getTargetPropertyRef().getStorage().getAlias();
                }

                return new EntityExpression(
                    new QualifiedName(linkExpression.getEntity(), newMember),
                    null,
                    linkExpression.getResultType(),
                    linkExpression.getProcessingState(),
                    subqueryPropertyRef.getTargetPropertyRef().getStorage()
                );
            }

            return linkExpression;
        }
    }

    /**
     * Joins are translated before sources, so any fragment joins created while translating join
     * sources are already in additionalJoins when they are appended.
     */
    @Override
    public SwqlExpression visit(FromClause from) {
        List<JoinClause> joins = new ArrayList<>();

        for (JoinClause joinClause : from.getJoinsList()) {
            joins.add(CastUtils.as(joinClause.accept(this), JoinClause.class));
        }

        List<SourceExpression> sources = new ArrayList<>();
        // A source whose fragments were all skipped comes back null and is dropped from the FROM
        // clause.
        for (SourceExpression source : from.getSourcesList()) {
            SourceExpression cloneSource = CastUtils.as(source.accept(this), SourceExpression.class);
            if (cloneSource != null) {
                sources.add(cloneSource);
            }
        }

        // Key joins for extra fragments go after the query's own joins.
        joins.addAll(additionalJoins);
        return new FromClause(sources, joins);
    }

    /**
     * Translates one join: ON first, so its property references register the fragments the join
     * source must emit, then the source with filter handling scoped to this join.
     */
    @Override
    public SwqlExpression visit(JoinClause joinClause) {
        // Exposed for HandleRelationship while the join's parts are translated, and cleared in
        // finally even if translation throws.
        currentRelationshipJoinTag = joinClause.getTag();
        try {
            SwqlExpression onExpression;
            onExpression = joinClause.getOnFragmentExpression().accept(this);

            // Type-condition filters from this join's source belong in its ON clause, not the
            // statement's WHERE, so the global filters are set aside and restored afterwards.
            BinaryExpression globalAdditionalFilterExpressions = additionalFilterExpressions;
            additionalFilterExpressions = null;
            SourceExpression identifier = CastUtils.as(joinClause.getSourceExpression().accept(this), SourceExpression.class);

            // Filters raised by the source are And-ed onto the ON expression, or become it when
            // there was none.
            if (additionalFilterExpressions != null) {
                if (onExpression == null) {
                    onExpression = additionalFilterExpressions;
                } else {
                    onExpression = new BinaryExpression(ExpressionKind.And, onExpression, additionalFilterExpressions);
                }
            }
            additionalFilterExpressions = globalAdditionalFilterExpressions;

            return new JoinClause(identifier, joinClause.getType(), onExpression, joinClause.getTag());
        }
        finally {
            currentRelationshipJoinTag = null;
        }
    }

    /**
     * Second pass over a built statement that replaces relationship placeholders with references
     * to the column chosen in the replacing entity ref.
     */
    private class PatchEntityExpressionsRelatedToRelationships extends ParseTreeDuplicator {
        private final List<EntityExpression> entityExpressionsToPatch;
        private final Map<String, EntityRef> replacedEntityExpression;
        private final Map<String, EntityExpression> conceptualExpressionForEntityExpressionToPatch;

        public PatchEntityExpressionsRelatedToRelationships(
            Iterable<EntityExpression> entityExpressionsToPatch,
            Map<String, EntityRef> replacedEntityExpression,
            Map<String, EntityExpression> conceptualExpressionForEntityExpressionToPatch
        ) {
            this.entityExpressionsToPatch = IterableUtils.toList(entityExpressionsToPatch);
            this.replacedEntityExpression = replacedEntityExpression;
            this.conceptualExpressionForEntityExpressionToPatch = conceptualExpressionForEntityExpressionToPatch;
        }

        /**
         * Fails with InvalidOperationException if a placeholder lacks its conceptual alias, or the
         * replacing entity ref has no column under that alias.
         */
        @Override
        public SwqlExpression visit(EntityExpression expressionToFix) {
            if(entityExpressionsToPatch.contains(expressionToFix)) {
                // Placeholders are qualified by the storage alias of "<alias>_Relationship", the
                // same key HandleRelationship registered its replacement under.
                EntityRef entityRef = replacedEntityExpression.get(expressionToFix.getEntity());

                if (expressionToFix.getProcessingState().getConceptualAlias() == null) {
                    throw new InvalidOperationException(String.format("Missing conceptual alias for expression %s", expressionToFix));
                }

                String conceptualAlias = expressionToFix.getProcessingState().getConceptualAlias();

                PropertyRef columnRef = entityRef.getColumnRef(conceptualAlias);
                if(columnRef == null) {
                    throw new InvalidOperationException(String.format("Cannot find column reference for alias %s", conceptualAlias));
                }

                expressionToFix = new EntityExpression(expressionToFix, columnRef);

                // A storage alias set by visit(ColumnExpression) carries the output column alias
                // onto the patched property ref.
                if(expressionToFix.getProcessingState().getStorageAlias() != null) {
                    expressionToFix.getPropertyRef().setAlias(expressionToFix.getProcessingState().getStorageAlias());
                }

                // Links the original conceptual expression to the chosen storage column, which the
                // post-condition on storage property refs depends on.
                EntityExpression conceptualExpression = conceptualExpressionForEntityExpressionToPatch.get(conceptualAlias);
                conceptualExpression.getPropertyRef().setStorage(columnRef);
            }

            return expressionToFix;
        }
    }

    /**
     * Entity sources are mapped to storage tables; any other source, such as a subquery, is cloned
     * and only its alias is renamed to a storage alias.
     */
    @Override
    public SwqlExpression visit(SourceExpression source) {
        if (source.getExpressionFull().getExpressionKind() == ExpressionKind.Entity) {
            return HandleTable(source);
        }

        // The alias has no underscore, so GetStorageEntityAlias treats the whole name both as the
        // entity alias and as the storage part when it builds the alias.
        SourceExpression clone = CastUtils.as(super.visit(source), SourceExpression.class);
        return new SourceExpression(
            clone.getExpressionFull(),
            GetStorageEntityAlias(source.getAlias()),
            clone.getArgumentsList()
        );
    }

    /**
     * Gives each column a stable generated alias and a property ref that points at storage, with
     * one branch per shape the translated expression can take.
     */
    @Override
    public SwqlExpression visit(ColumnExpression column) {
        String columnAlias = GetColumnAlias(column.getAlias());
        SwqlExpression clonedExpression = column.getExpressionFull().accept(this);
        ColumnExpression clone;

        // A property whose mapping has a transform comes back as a one-argument function call over
        // the storage column. The column then gets a computed property ref named by its conceptual
        // alias, with the argument's parent and conceptual type.
        if(column.getExpressionFull().getExpressionKind() == ExpressionKind.Entity && clonedExpression.getExpressionKind() == ExpressionKind.FunctionCall) {
            final FunctionCallExpression function = (FunctionCallExpression) clonedExpression;
            // Only a single-argument call is accepted; more arguments throw a ParserException.
            if(function.getParametersList().size() > 1) {
                throw new ParserException(
                    String.format("Injected function %s expression has more than one argument.", function.getFunctionName())
                );
            }

            // The argument must be an entity expression, as the transform wrapping in
            // TryMakeStorageExpression produces.
            if(function.getParametersList().get(0).getExpressionKind() != ExpressionKind.Entity) {
                throw new ParserException(
                        String.format(
                            "Injected function %s should have a parameter EntityExpression",
                            function.getFunctionName()
                        )
                );
            }

            final PropertyRef propertyRef = ((EntityExpression) function.getParametersList().get(0)).getPropertyRef();
            ComputedPropertyRef newPropertyRef = new ComputedPropertyRef(column.getAlias());
            newPropertyRef.setParentEntityRef(propertyRef.getParentEntityRef());
            newPropertyRef.setConceptualPropertyType(propertyRef.getConceptualPropertyType());
            clone = new ColumnExpression(
                clonedExpression,
                columnAlias,
                newPropertyRef,
                column.getXmlPath(),
                column.getExpressionFull().getResultType(),
                column.getProcessingState()
            );

            // The wrapped storage column also takes the output alias.
            propertyRef.setAlias(columnAlias);
        }
        else if(clonedExpression.getExpressionKind() == ExpressionKind.Select  && column.getPropertyReference().getKind() ==  PropertyRefKind.ComputedExpression) {
            final ComputedPropertyRef origComputedPref = (ComputedPropertyRef) column.getPropertyReference();
            final ComputedPropertyRef propertyRef = new ComputedPropertyRef(
                origComputedPref.getAlias(),
                ((ColumnExpression)((SelectStatement)clonedExpression).getSelectClauseFull().getColumnsList().get(0)).getPropertyReference().getProperty()
            );

            propertyRef.setConceptualPropertyType(column.getPropertyReference().getConceptualPropertyType());
            propertyRef.setOutputName(column.getPropertyReference().getOutputName());
            propertyRef.setParentEntityRef(column.getPropertyReference().getParentEntityRef());

            clone = new ColumnExpression(
                clonedExpression,
                columnAlias,
                new StoragePropertyRefWrapper(propertyRef),
                column.getXmlPath(),
                column.getResultType(),
                column.getProcessingState()
            );

            // Links the conceptual ref to the new storage-facing ref.
            column.getPropertyReference().setStorage(clone.getPropertyReference());
        }
        else if (clonedExpression.getExpressionKind() != ExpressionKind.Entity) {
            clone = new ColumnExpression(
                clonedExpression,
                columnAlias,
                new StoragePropertyRefWrapper(column.getPropertyReference()),
                column.getXmlPath(),
                column.getResultType(),
                column.getProcessingState()
            );

            column.getPropertyReference().setStorage(clone.getPropertyReference());
        }
        else {
            clone = new ColumnExpression(
                clonedExpression,
                columnAlias,
                column.getXmlPath(),
                column.getExpressionFull().getResultType(),
                column.getProcessingState()
            );
        }

        // A relationship placeholder has no property ref yet, so the output alias is stored in its
        // processing state and applied when it is patched. Every other column gets the alias on
        // its property ref now.
        if(clone.getExpressionFull().getExpressionKind() == ExpressionKind.Entity && entityExpressionsToPatch.contains(clone.getExpressionFull())) {
            clone = new ColumnExpression(
                new EntityExpression((EntityExpression) clone.getExpressionFull(),
                    clone.getExpressionFull().getProcessingState().SetStorageAlias(columnAlias)),
                clone.getAlias(),
                clone.getXmlPath(),
                clone.getResultType()
            );
        }
        else {
            clone.getPropertyReference().setAlias(columnAlias);
        }

        return clone;
    }

    /**
     * Every entity expression met by the visitor is a property reference to translate to storage.
     */
    @Override
    public SwqlExpression visit(EntityExpression entityExpression) {
        return HandleProperty(entityExpression);
    }

    /**
     * Translates both operands, then adjusts date values compared with a ToUtc call so both sides
     * agree on local time.
     */
    @Override
    public SwqlExpression visit(BinaryExpression binary) {
        SwqlExpression left = binary.getLeftFull().accept(this);
        SwqlExpression right = binary.getRightFull().accept(this);

        // A constant compared with a ToUtc call, on either side, is rewritten by the constant
        // overload.
        if (left.getExpressionKind() == ExpressionKind.FunctionCall && right.getExpressionKind() == ExpressionKind.Constant) {
            right = FixDateTimeKind((FunctionCallExpression) left, (ConstantExpression) right);
        } else if (right.getExpressionKind() == ExpressionKind.FunctionCall && left.getExpressionKind() == ExpressionKind.Constant) {
            left = FixDateTimeKind((FunctionCallExpression) right, (ConstantExpression) left);
        }

        // A parameter compared with a ToUtc call, on either side, may be wrapped in ToLocal; an
        // operand already rewritten above is a constant, so both blocks never act on the same
        // operand.
        if (left.getExpressionKind() == ExpressionKind.FunctionCall && right.getExpressionKind() == ExpressionKind.Parameter) {
            right = FixDateTimeKind((FunctionCallExpression) left, right);
        } else if (right.getExpressionKind() == ExpressionKind.FunctionCall && left.getExpressionKind() == ExpressionKind.Parameter) {
            left = FixDateTimeKind((FunctionCallExpression) right, left);
        }

        return new BinaryExpression(binary.getExpressionKind(), left, right, binary.getNegate(), binary.getResultType());
    }

    /**
     * Translates a sort key and, when it names a select column, replaces it with a reference to
     * that column's output alias.
     */
    @Override
    public SwqlExpression visit(OrderByColumn sortColumn) {
        OrderByColumn clone;
        // A sort key over a computed ref with no storage yet is kept untranslated, since building
        // from a computed ref needs its storage alias.
        if(sortColumn.getExpression().getExpressionKind() == ExpressionKind.Entity && (
            ((EntityExpression)sortColumn.getExpression()).getPropertyRef() instanceof ComputedPropertyRef &&
            ((EntityExpression)sortColumn.getExpression()).getPropertyRef().getStorage() == null
        )) {
            clone = sortColumn;
        }
        else {
            clone = CastUtils.as(super.visit(sortColumn), OrderByColumn.class);
        }

        if(clone.getExpressionFull().getExpressionKind() == ExpressionKind.Entity) {
            final EntityExpression entityExpr = (EntityExpression) clone.getExpressionFull();
            final EntityExpression sortEntityExpr = (EntityExpression) sortColumn.getExpressionFull();
            ColumnExpression column = null;
            boolean columnFound = false;
            // An unqualified key such as ORDER BY total is matched against select item aliases; a
            // qualified key is matched by entity and member through FindColumn.
            if(!sortEntityExpr.isEntityDefined()) {
                column = (ColumnExpression) currentSelect.getSelectClauseFull().getItemWithAlias(sortEntityExpr.getMember());
                if(column != null)
                    columnFound = true;
            }
            if(sortEntityExpr.isEntityDefined()) {
                column = FindColumn(sortEntityExpr);
                if(column != null)
                    columnFound = true;
            }
            // The original column's alias is the conceptual key into columnAliasMap, which the
            // select clause filled earlier, so the sort refers to the generated output alias.
            if(columnFound) {
                final EntityExpression expression = new EntityExpression(
                    new QualifiedName(columnAliasMap.get(column.getAlias())),
                    null,
                    column.getResultType(),
                    null,
                    entityExpr.getPropertyRef()
                );

                // A link replaced here is swapped in subqueryLinks so the fixer rewrites the
                // expression that is actually in the tree.
                if (entityExpr.getPropertyRef() instanceof SubQueryPropertyRef && subqueryLinks.contains(entityExpr)) {
                    subqueryLinks.remove(entityExpr);
                    subqueryLinks.add(expression);
                }

                clone = new OrderByColumn(expression, sortColumn.getSortDirection());
            }

        }

        return clone;
    }

    /**
     * Returns the first select column whose expression is an entity expression on the same entity
     * with a member equal ignoring case, or null.
     */
    private ColumnExpression FindColumn(final EntityExpression entityExpr) {
        ColumnExpression returnColumn = null;
        final Iterable<ColumnExpression> inputColumns =
            IterableUtils
                .where(
                    currentSelect.getSelectClauseFull().getColumnsList(),
                    new Predicate<ColumnExpression>() {
                        @Override
                        public boolean evaluate(ColumnExpression c) {
                            return c.getExpressionFull().getExpressionKind() == ExpressionKind.Entity;
                        }
                    }
                );
        for (ColumnExpression column : inputColumns) {
            EntityExpression columnEntityExpr = (EntityExpression) column.getExpressionFull();
            if (columnEntityExpr.referencesEntity(entityExpr.getEntity()) && columnEntityExpr.getMember().equalsIgnoreCase(entityExpr.getMember())) {
                returnColumn = column;
                return returnColumn;
            }
        }

        return null;
    }

    /**
     * For a one-argument ToUtc over an entity expression whose property is not flagged UTC,
     * returns the date expression wrapped in ToLocal; otherwise returns it unchanged.
     */
    private static SwqlExpression FixDateTimeKind(FunctionCallExpression functionCallExpression, SwqlExpression dateExpression) {
        if (functionCallExpression.getFunctionName().equals("ToUtc") && functionCallExpression.getParametersList().size() == 1
            && functionCallExpression.getParametersList().get(0).getExpressionKind() == ExpressionKind.Entity) {
            EntityExpression entityExpression = (EntityExpression) functionCallExpression.getParametersList().get(0);
            if (entityExpression.getPropertyRef().getProperty().isUtc()) {
                return dateExpression;
            }

            return new FunctionCallExpression("ToLocal", dateExpression);
        }

        return dateExpression;
    }

    /**
     * Rewrites a string literal compared with ToUtc over a non-UTC property into a DateTime
     * literal in round-trip format, taken from the value DateTimeHelper.fixDateTime returns.
     */
    private static SwqlExpression FixDateTimeKind(
        FunctionCallExpression functionCallExpression, ConstantExpression constantExpression
    ) {
        if (functionCallExpression.getFunctionName().equals("ToUtc") &&
            functionCallExpression.getParametersList().size() == 1 &&
            functionCallExpression.getParametersList().get(0).getExpressionKind() == ExpressionKind.Entity) {
            final EntityExpression entityExpression = (EntityExpression) functionCallExpression.getParametersList().get(0);
            if (constantExpression.getType() == ValueType.String && !entityExpression.getPropertyRef().getProperty().isUtc()) {
                ZonedDateTime localTime = FixDateTime(constantExpression.getValue());
                // A string that DateTimeHelper cannot turn into a date leaves the constant
                // unchanged.
                if(localTime == null) {
                    return constantExpression;
                }
                String localLiteral = DateTimeHelper.toRoundTripFormat(localTime);
                ConstantExpression localExpression = new ConstantExpression(ValueType.DateTime, localLiteral);

                log.debugFormat(
                    "Replacing %s with %s because it is being compared with a property stored in local time.",
                    constantExpression,
                    localExpression
                );
                return localExpression;
            }
        }

        return constantExpression;
    }

    private static ZonedDateTime FixDateTime(String value) {
        return DateTimeHelper.fixDateTime(value);
    }

    /**
     * Maps an entity source to its storage tables, or to a relationship replacement when no entity
     * mapping exists; a name with neither mapping throws a ParserException.
     */
    private SwqlExpression HandleTable(SourceExpression sourceExpression) {
        final EntityExpression entityExpression = CastUtils.as(sourceExpression.getExpressionFull(), EntityExpression.class);
        final IEntityTypeMapping entityMapping = schema.getEntityMapping(entityExpression.getFullName());
        if (entityMapping == null) {
            final IRelationshipMapping relationshipMapping = schema.getRelationshipMapping(entityExpression.getFullName());
            if(relationshipMapping != null) {
                return HandleRelationship(sourceExpression, relationshipMapping.getPartitions().values());
            }

            String msg = String.format("Entity [%s] is not mapped", entityExpression.getFullName());
            throw new ParserException(msg);
        }

        // With several partitions, the first partition becomes the FROM source and each remaining
        // partition becomes union clauses, stored under the emitted storage entity ref for
        // PartitionProcessor.
        if (entityMapping.getPartitions().count() > 1) {
            SourceExpression result = CreateSourceExpression(sourceExpression, entityMapping.getPartitions().get(0));
            if(partitions== null) {
                partitions = ListOrderedMap.decorate(new HashMap<EntityRef, List<UnionClause>>());
            }

            // Skip(1) leaves out the partition already used for the source.
            List<IEntityMappingPartition> partitionsToProcess = Enumerable.<IEntityMappingPartition>fromIterable(entityMapping.getPartitions().values()).skip(1).toList();
            List<UnionClause> unions = IterableUtils.toList(
                HandlePartitions(sourceExpression.getEntityReference(), result.getEntityReference(), partitionsToProcess)
            );

            partitions.put(result.getEntityReference(), unions);

            return result;
        }

        // A single partition is translated directly, with no unions.
        return CreateSourceExpression(sourceExpression, entityMapping.getPartitions().get(0));
    }

    /**
     * Emits the first registered fragment of the partition as the source, inner-joins later
     * fragments to it on their keys, and collects type-condition filters. Returns null when no
     * fragment of the partition was registered.
     */
    private SourceExpression CreateSourceExpression(SourceExpression sourceExpression, IEntityMappingPartition partition) {
        final EntityExpression entityExpression = CastUtils.as(sourceExpression.getExpressionFull(), EntityExpression.class);

        SourceExpression firstFragment = null;
        for (IMappingFragment fragInterface : partition.getMappingFragments().values()) {
            MappingFragment frag = (MappingFragment) fragInterface;

            IDataProvider sourceProvider = catalog.getDataProvider(frag.getStorageEntityType().getProviderName());

            // Same key shape that property translation registers, so a fragment is emitted only if
            // some property reference reached it first.
            String fullname = String.format("%s_%s", sourceExpression.getEntityReference().getAlias(), frag.getStorageEntityName());
            JoinClause lastJoin = null;

            if (!storageEntityAliasMap.containsKey(fullname)) {
                continue;
            }

            final String alias = storageEntityAliasMap.get(fullname);
            final EntityExpression mappedTable = new EntityExpression(QualifiedName.ParseName(frag.getStorageEntityType().getFullName()));

            // A storage entity with parameters requires the source to pass exactly as many
            // arguments, otherwise a ParserException is thrown.
            if (frag.getStorageEntityType().getArguments().count() > 0) {
                if (sourceExpression.getArgumentsList() == null ||
                    frag.getStorageEntityType().getArguments().count() != sourceExpression.getArgumentsList().size()) {
                    String msg = String.format("Invalid number of arguments passed to '%s'", entityExpression.getFullName());
                    throw new ParserException(msg);
                }
            }

            // Table refs are reused by alias, so repeated translation of the same source does not
            // create a second one.
            EntityRef tableRef = sourceExpression.getEntityReference().tryGetTableEntityRef(alias);
            if (tableRef == null) {
                tableRef = sourceExpression.getEntityReference().makeTableEntityRef(frag.getStorageEntityType(), alias);
            }

            SourceExpression source = new SourceExpression(
                mappedTable,
                alias,
                HandleArguments(frag, sourceExpression.getArgumentsList()),
                tableRef
            );

            // Every conceptual property referenced on the source that this fragment maps gets a
            // column ref under the conceptual alias.
            for (final PropertyRef propertyRef : sourceExpression.getEntityReference().getPropertyRefs().values()) {
                final PropertyMapping propertyMapping = IterableUtils
                    .firstOrDefault(
                        frag.getMappings().values(),
                        new Predicate<PropertyMapping>() {
                            public boolean evaluate(PropertyMapping mapping) {
                                return mapping.getProperty().equals(propertyRef.getProperty().getName());
                            }
                        }
                    );
                if (propertyMapping != null) {
                    PropertyRef columnRef = tableRef.getColumnRef(propertyRef.getAlias());
                    if (columnRef == null) {
                        String columnFullName = EntityRef.makeFullName(frag.getStorageEntityType(), propertyMapping.getColumn());
                        tableRef.makeColumnRef(
                            propertyRef,
                            (IProperty) frag.getStorageEntityType().getProperties().get(propertyMapping.getColumn()),
                            columnFullName,
                            propertyRef.getAlias()
                        );
                    }
                }
            }

            // Registers the storage entity under its alias in this level's storage registry; the
            // key join below reads the first fragment's entry.
            state.getStorage().put(
                alias, new StorageReference(frag.getStorageEntityType().getFullName(), alias, frag.getStorageEntityType())
            );

            if (firstFragment == null) {
                firstFragment = source;
            } else {
                // Joins this fragment to the first one by position over their key lists, as many
                // pairs as the shorter list has; keys [ID] and [ID, Extra] give one condition on
                // ID.
                BinaryExpression joinBin = null;
                final IStorageElement firstFragStorage = state.getStorage().get(firstFragment.getAlias()).getStorage();
                final IEntityTypeKeys firstFragKeys = firstFragStorage.getKeys();
                final IEntityTypeKeys nextFragKeys = frag.getStorageEntityType().getKeys();

                for (int keyIndex = 0; keyIndex < firstFragKeys.count() && keyIndex < nextFragKeys.count(); keyIndex++) {
                    // Type translation on both sides uses the provider of the fragment being
                    // joined.
                    final IDataProvider targetProvider = catalog.getDataProvider(frag.getStorageEntityType().getProviderName());

                    String leftPropertyName = nextFragKeys.get(keyIndex).getName();
                    String leftPropertyRefFullName = source.getEntityReference().makeFullName(leftPropertyName);
                    Property leftProperty = (Property) frag.getStorageEntityType().getProperties().get(leftPropertyName);
                    TypeInformation leftTypeInfo = targetProvider.translateType(leftProperty.getTypeName());
                    PropertyRef leftConceptualPropertyRef = new PropertyRef(tableRef, leftProperty, leftPropertyRefFullName, leftTypeInfo);
                    leftConceptualPropertyRef.setOutputName(leftPropertyName);
                    PropertyRef leftStoragePropertyRef = tableRef.getColumnRef(leftConceptualPropertyRef.getAlias());
                    if (leftStoragePropertyRef == null) {
                        leftStoragePropertyRef = tableRef.makeColumnRef(leftConceptualPropertyRef, leftProperty, leftPropertyRefFullName, leftConceptualPropertyRef.getAlias());
                    }
                    final EntityExpression leftExpr = new EntityExpression(new QualifiedName(alias, leftPropertyName), null, leftTypeInfo, leftStoragePropertyRef);
                    EnsurePropertyIsReferenced(source.getEntityReference(), leftExpr);

                    String rightPropertyName = firstFragKeys.get(keyIndex).getName();
                    String rightPropertyRefFullName = firstFragment.getEntityReference().makeFullName(rightPropertyName);
                    IProperty rightProperty = (IProperty) firstFragStorage.getProperties().get(rightPropertyName);
                    TypeInformation rightTypeInfo = targetProvider.translateType(rightProperty.getTypeName());
                    PropertyRef rightConceptualPropertyRef = new PropertyRef(firstFragment.getEntityReference(), rightProperty, rightPropertyRefFullName, rightTypeInfo);
                    rightConceptualPropertyRef.setOutputName(rightPropertyName);
                    PropertyRef rightStoragePropertyRef = firstFragment.getEntityReference().getColumnRef(rightConceptualPropertyRef.getAlias());
                    if (rightStoragePropertyRef == null) {
                        rightStoragePropertyRef = firstFragment.getEntityReference().makeColumnRef(rightConceptualPropertyRef, rightProperty, rightPropertyRefFullName, rightConceptualPropertyRef.getAlias());
                    }
                    final EntityExpression rightExpr = new EntityExpression(
                        new QualifiedName(firstFragment.getAlias(), rightPropertyName),
                        null,
                        rightTypeInfo,
                        rightStoragePropertyRef
                    );
                    EnsurePropertyIsReferenced(firstFragment.getEntityReference(), rightExpr);

                    // Each key pair adds an equality, And-ed with the earlier ones.
                    final BinaryExpression expression = new BinaryExpression(ExpressionKind.Equal, leftExpr, rightExpr);
                    if (joinBin == null) {
                        joinBin = expression;
                    } else {
                        joinBin = new BinaryExpression(ExpressionKind.And, joinBin, expression);
                    }
                }

                if (joinBin != null) {
                    lastJoin = new JoinClause(source, JoinType.Inner, joinBin);
                }
            }

            // Each type condition becomes column = string value; on a joined fragment it is added
            // to that join's ON, otherwise it joins the fragment's filter.
            BinaryExpression mappingConditionExpression = null;
            for (EntityTypeConditionElement condition : frag.getEntityTypeConditions()) {
                final String fullName = source.getEntityReference().makeFullName(condition.getColumnName());
                final Property conditionProperty = (Property) frag.getStorageEntityType().getProperties().get(condition.getColumnName());

                PropertyRef columnNamePropertyRef = source.getEntityReference().getColumnRef(condition.getColumnName());
                if (columnNamePropertyRef == null) {
                    TypeInformation type = sourceProvider.translateType(conditionProperty.getTypeName());
                    PropertyRef fakePropertyRef = new PropertyRef(source.getEntityReference(), conditionProperty, fullName, type);
                    fakePropertyRef.setOutputName(condition.getColumnName());
                    columnNamePropertyRef = source.getEntityReference().makeColumnRef(fakePropertyRef, conditionProperty, fullName, condition.getColumnName());
                }

                TypeInformation columnType = sourceProvider.translateType(columnNamePropertyRef.getProperty().getTypeName());
                final EntityExpression columnNameExpression = new EntityExpression(new QualifiedName(alias, condition.getColumnName()), null, columnType, columnNamePropertyRef);
                EnsurePropertyIsReferenced(source.getEntityReference(), columnNameExpression);
                ConstantExpression valueExpression = new ConstantExpression(ValueType.String, condition.getValue());
                BinaryExpression entityTypeConditionExpression = new BinaryExpression(ExpressionKind.Equal, columnNameExpression, valueExpression);

                if (lastJoin != null) {
                    BinaryExpression updatedOnFragment = new BinaryExpression(
                        ExpressionKind.And,
                        lastJoin.getOnFragmentExpression(),
                        entityTypeConditionExpression
                    );
                    lastJoin = new JoinClause(lastJoin.getSourceExpression(), lastJoin.getType(), updatedOnFragment);
                } else {
                    if (mappingConditionExpression != null) {
                        mappingConditionExpression =
                            new BinaryExpression(ExpressionKind.And, mappingConditionExpression, entityTypeConditionExpression);
                    } else {
                        mappingConditionExpression = entityTypeConditionExpression;
                    }
                }
            }

            // The first fragment's filters go into additionalFilterExpressions, which ends up in
            // WHERE or, inside a join, in that join's ON.
            if (mappingConditionExpression != null) {
                if (additionalFilterExpressions != null) {
                    additionalFilterExpressions = new BinaryExpression(ExpressionKind.And, additionalFilterExpressions, mappingConditionExpression);
                } else {
                    additionalFilterExpressions = mappingConditionExpression;
                }

            }

            if (lastJoin != null) {
                additionalJoins.add(lastJoin);
            }
        }

        // Null here means the caller's source is dropped.
        return firstFragment;
    }

    /**
     * Replaces a relationship source with storage: one fragment is used directly, one fragment
     * picked by the enclosing join is re-aliased, and otherwise all fragments are combined into a
     * union subquery under the alias of "<alias>_Relationship".
     */
    private SourceExpression HandleRelationship(
        SourceExpression sourceExpression,
        final Iterable<? extends IEntityMappingPartition> partitions
    ) {
        List<MappedFragment> mappedFragments = new ArrayList<>();
        final Iterable<IMappingFragment> allFragments
            = Enumerable
            .fromIterable(partitions)
            .selectMany(new Func<IEntityMappingPartition, Iterable<IMappingFragment>>() {
                @Override
                public Iterable<IMappingFragment> process(IEntityMappingPartition p) {
                    return Enumerable.fromIterable(p.getMappingFragments().values());
                }
            });
        // Every fragment of every partition gets its own alias, table ref, source and the column
        // refs for the conceptual properties it maps.
        for (IMappingFragment fragment : allFragments) {
            final String fullname = String.format("%s_%s", sourceExpression.getEntityReference().getAlias(), fragment.getIdentity());
            final String alias = GetStorageEntityAlias(fullname);
            final MappedFragment mappedFragment = new MappedFragment(fragment, alias);
            final EntityExpression mappedTable = new EntityExpression(new QualifiedName(fragment.getStorageEntityType().getIdentity()));
            EntityRef tableRef = sourceExpression.getEntityReference().tryGetTableEntityRef(alias);
            if (tableRef == null) {
                tableRef = sourceExpression.getEntityReference().makeTableEntityRef(fragment.getStorageEntityType(), alias);
            }

            mappedFragment.SourceExpression = new SourceExpression(mappedTable, alias, tableRef);

            for (final PropertyRef propertyRef : sourceExpression.getEntityReference().getPropertyRefs().values()) {
                IPropertyMapping propertyMapping = IterableUtils
                    .firstOrDefault(
                        fragment.getMappings(),
                        new Predicate<IPropertyMapping>() {
                            public boolean evaluate(IPropertyMapping mapping) {
                                return mapping.getProperty().equals(propertyRef.getProperty().getName());
                            }
                        }
                    );
                if (propertyMapping != null) {
                    PropertyRef columnRef = tableRef.getColumnRef(propertyRef.getAlias());
                    if (columnRef == null) {
                        String columnFullName = EntityRef.makeFullName(fragment.getStorageEntityType(), propertyMapping.getColumn());
                        columnRef = tableRef.makeColumnRef(
                            propertyRef,
                            (IProperty) fragment.getStorageEntityType().getProperties().get(propertyMapping.getColumn()),
                            columnFullName,
                            propertyRef.getAlias()
                        );
                    }

                    mappedFragment.ColumnRefs.add(columnRef);
                }
            }

            mappedFragments.add(mappedFragment);
        }

        // With only one fragment, its table is the source and needs no replacement record.
        if (mappedFragments.size() == 1) {
            MappedFragment mappedFragment = mappedFragments.get(0);
            state.getStorage().put(
                    mappedFragment.Alias,
                    new StorageReference(
                            mappedFragment.Fragment.getStorageEntityType().getIdentity(),
                            mappedFragment.Alias,
                            mappedFragment.Fragment.getStorageEntityType()
                    )
            );

            return mappedFragment.SourceExpression;
        }

        // Inside a join, the join's tag is looked up as an entity mapping name and its storage
        // names are matched against each fragment's related storage names, ignoring case.
        if(!StringUtils.isNullOrEmpty(currentRelationshipJoinTag)) {
            final List<String> storageEntityNames = RetrieveStorageEntityNames(currentRelationshipJoinTag);
            MappedFragment singleFragment = null;
            boolean multipleFragmentHaveSameRelatedStorage = false;

            for(MappedFragment mappedFragment : mappedFragments) {
                for(String storageEntityName : storageEntityNames) {
                    for(String relatedStorageName : ((RelationshipPartition)mappedFragment.Fragment .getParent()).getRelatedStorageNames()) {
                        if(storageEntityName.equalsIgnoreCase(relatedStorageName)) {
                            // Any second match, even one on the same fragment, counts as ambiguous
                            // and disables the single-fragment choice.
                            if(singleFragment != null) {
                                multipleFragmentHaveSameRelatedStorage = true;
                            }
                            else {
                                singleFragment = mappedFragment;
                            }
                        }
                    }
                }
            }

            // Exactly one match: that fragment's table stands in under the relationship alias, and
            // is recorded so placeholders can be patched against it.
            if(!multipleFragmentHaveSameRelatedStorage && singleFragment != null) {
                final String alias = GetStorageEntityAlias(String.format("%s_Relationship", sourceExpression.getAlias()));
                singleFragment.SourceExpression.getEntityReference().setAlias(alias);
                state.getStorage().put(
                        alias,
                        new StorageReference(singleFragment.Fragment.getStorageEntityType().getIdentity(), alias, singleFragment.Fragment.getStorageEntityType())
                );
                replacedEntityExpression.put(alias, singleFragment.SourceExpression.getEntityReference());
                return new SourceExpression(singleFragment.SourceExpression.getExpressionFull(), alias, singleFragment.SourceExpression.getEntityReference());
            }
        }

        // Fallback: one select per fragment, listing its column refs under their aliases. The
        // first becomes the top statement and the rest are added as unions.
        SelectStatement topLevelSelect = null;
        PreProcessorState currentState = state;

        for(final MappedFragment mappedFragment : mappedFragments) {
            final List<ColumnExpression> columns = new ArrayList<>();
            for (PropertyRef propertyRef : mappedFragment.ColumnRefs) {
                final EntityExpression entityExpression =
                    new EntityExpression(new QualifiedName(mappedFragment.Alias, propertyRef.getProperty().getName()), propertyRef);
                final ColumnExpression columnExpression =
                    new ColumnExpression(entityExpression, propertyRef.getAlias());
                columns.add(columnExpression);
            }

            final SelectClause selectClause = new SelectClause(columns);
            final FromClause fromClause = new FromClause(Enumerable.singleton(mappedFragment.SourceExpression));
            final String subQueryTag = currentState.generateInternalAlias("");
            final PreProcessorState subqueryState = currentState.makeSubQueryState(subQueryTag, true);
            subqueryState.getStorage().put(
                mappedFragment.Alias,
                new StorageReference(
                    mappedFragment.Fragment.getStorageEntityType().getIdentity(),
                    mappedFragment.Alias,
                    mappedFragment.Fragment.getStorageEntityType()
                )
            );
            final SelectStatement selectStatement = new SelectStatement(
                selectClause, fromClause, null, null, null, null, null, null, subQueryTag
            );

            // After the first fragment, subquery states are created from the first subquery's
            // state rather than from this level's.
            if(topLevelSelect == null) {
                topLevelSelect = selectStatement;
                currentState = subqueryState;
            }
            else {
                // AddUnion returns the statement to keep.
                topLevelSelect = topLevelSelect.AddUnion(new UnionClause(selectStatement));
            }
        }

        final String sourceExpressionAlias = GetStorageEntityAlias(String.format("%s_Relationship", sourceExpression.getAlias()));

        // The subquery ref wraps the first branch's source entity ref and exposes only the first
        // fragment's columns, as SubQueryPropertyRefs keyed by their aliases.
        final SubqueryEntityRef subqueryEntityRef = new SubqueryEntityRef(
            sourceExpressionAlias,
            topLevelSelect.getFromClauseFull().getSourcesList().get(0).getEntityReference(),
            new HashMap<String, PropertyRef>()
        );

        for (final PropertyRef p : mappedFragments.get(0).ColumnRefs) {
            subqueryEntityRef.getPropertyRefs().put(p.getAlias(), new SubQueryPropertyRef(p.getAlias(), p, subqueryEntityRef));
        }

        // Placeholders qualified by this alias are patched against the subquery ref after the
        // statement is built.
        replacedEntityExpression.put(sourceExpressionAlias, subqueryEntityRef);

        return new SourceExpression(topLevelSelect, sourceExpressionAlias, subqueryEntityRef);
    }

    /**
     * Builds one union clause per fragment of the remaining partitions of an entity. Each selects,
     * from its own table, the columns mapping the conceptual properties that the first partition's
     * table already exposes.
     */
    private Iterable<UnionClause> HandlePartitions(
        EntityRef entityRef,
        final EntityRef storageEntityRef,
        final Iterable<IEntityMappingPartition> partitions
    ) {
        List<MappedFragment> mappedFragments = new ArrayList<>();
        final Iterable<IMappingFragment> allFragments
            = Enumerable
            .fromIterable(partitions)
            .selectMany(new Func<IEntityMappingPartition, Iterable<IMappingFragment>>() {
                @Override
                public Iterable<IMappingFragment> process(IEntityMappingPartition p) {
                    return Enumerable.fromIterable(p.getMappingFragments().values());
                }
            });
        for (IMappingFragment fragment : allFragments) {
            final String fullname = String.format("%s_%s", entityRef.getAlias(), fragment.getIdentity());
            final String alias = GetStorageEntityAlias(fullname);
            final MappedFragment mappedFragment = new MappedFragment(fragment, alias);
            final EntityExpression mappedTable = new EntityExpression(new QualifiedName(fragment.getStorageEntityType().getIdentity()));
            EntityRef tableRef = entityRef.tryGetTableEntityRef(alias);
            if (tableRef == null) {
                tableRef = entityRef.makeTableEntityRef(fragment.getStorageEntityType(), alias);
            }

            mappedFragment.SourceExpression = new SourceExpression(mappedTable, alias, tableRef);

            // The first partition's table columns are storage refs; their conceptual properties
            // decide which columns each union branch selects.
            final Iterable<PropertyRef> storagePropertyRefs =
                IterableUtils.select(
                    storageEntityRef.getColumns(),
                    new Func<PropertyRef, PropertyRef>() {
                        @Override
                        public PropertyRef process(PropertyRef col) {
                            return ((StoragePropertyRef)col).getConceptualProperty();
                        }
                    }
                );

            for (final PropertyRef propertyRef : storagePropertyRefs) {
                IPropertyMapping propertyMapping = IterableUtils
                    .firstOrDefault(
                        fragment.getMappings(),
                        new Predicate<IPropertyMapping>() {
                            public boolean evaluate(IPropertyMapping mapping) {
                                return mapping.getProperty().equals(propertyRef.getProperty().getName());
                            }
                        }
                    );
                if (propertyMapping != null) {
                    PropertyRef columnRef = tableRef.getColumnRef(propertyRef.getAlias());
                    if (columnRef == null) {
                        String columnFullName = EntityRef.makeFullName(fragment.getStorageEntityType(), propertyMapping.getColumn());
                        columnRef = tableRef.makeColumnRef(
                            propertyRef,
                            (IProperty) fragment.getStorageEntityType().getProperties().get(propertyMapping.getColumn()),
                            columnFullName,
                            propertyRef.getAlias()
                        );
                    }

                    mappedFragment.ColumnRefs.add(columnRef);
                }
            }

            mappedFragments.add(mappedFragment);
        }

        // Every branch's subquery state is created from this level's state.
        PreProcessorState currentState = state;
        Enumerable<UnionClause> finalRes = Enumerable.fromIterable(mappedFragments).select(new Func<MappedFragment, UnionClause>() {
            @Override
            public UnionClause process(final MappedFragment mappedFragment) {
                final List<ColumnExpression> columns = new ArrayList<>();
                for (PropertyRef propertyRef : mappedFragment.ColumnRefs) {
                    final EntityExpression entityExpression =
                        new EntityExpression(new QualifiedName(mappedFragment.Alias, propertyRef.getProperty().getName()), propertyRef.getConceptualPropertyType(), propertyRef);
                    final ColumnExpression columnExpression =
                        new ColumnExpression(entityExpression, propertyRef.getAlias());
                    columns.add(columnExpression);
                }

                final SelectClause selectClause = new SelectClause(columns);
                final FromClause fromClause = new FromClause(Enumerable.singleton(mappedFragment.SourceExpression));
                final String subQueryTag = currentState.generateInternalAlias("");
                final PreProcessorState subqueryState = currentState.makeSubQueryState(subQueryTag, true);
                subqueryState.getStorage().put(
                    mappedFragment.Alias,
                    new StorageReference(
                        mappedFragment.Fragment.getStorageEntityType().getIdentity(),
                        mappedFragment.Alias,
                        mappedFragment.Fragment.getStorageEntityType()
                    )
                );
                final SelectStatement selectStatement = new SelectStatement(
                    selectClause, fromClause, null, null, null, null, null, null, subQueryTag
                );

                UnionClause unionClause = new UnionClause(selectStatement);

                return unionClause;
            }
        });

        return finalRes;
    }

    /**
     * Adds a column ref to the entity ref for the expression's property ref unless a column with
     * the same identity is already there, so generated join and filter columns are part of the
     * table's column list.
     */
    private static void EnsurePropertyIsReferenced(EntityRef entityRef, final EntityExpression columnNameExpression) {
        boolean anyColumn = IterableUtils.any(entityRef.getColumns(), new Predicate<PropertyRef>() {
            @Override
            public boolean evaluate(PropertyRef c) {
                return c.getIdentity().equals(columnNameExpression.getPropertyRef().getIdentity());
            }
        });

        if (!anyColumn) {
            entityRef.makeColumnRef(
                columnNameExpression.getPropertyRef(),
                columnNameExpression.getPropertyRef().getProperty(),
                columnNameExpression.getPropertyRef().getFullName(),
                columnNameExpression.getPropertyRef().getAlias()
            );
        }
    }

    /**
     * Translates source arguments into storage arguments. Each argument mapping of the fragment
     * produces its destination name with the translated value of the named source argument,
     * followed by any system arguments passed through under their own names. Returns null when the
     * source passed no arguments.
     */
    private Iterable<ParameterValueExpression> HandleArguments(
        final MappingFragment frag,
        final Iterable<ParameterValueExpression> arguments
    ) {
        if (arguments == null) {
            return null;
        }

        // Source argument names are matched ignoring case.
        Map<String, ParameterValueExpression> lookup = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        IterableUtils.insertIntoDictionary(arguments, lookup, new Func<ParameterValueExpression, String>() {
            @Override
            public String process(ParameterValueExpression param) {
                return param.getName();
            }
        });

        // Values are visited with this translator so property references inside arguments become
        // storage references as well.
        final Enumerable<ParameterValueExpression> translatedArguments
            = Enumerable.fromIterable(frag.getArgumentMappings().values())
                        .select(new Func<ArgumentMapping, ParameterValueExpression>() {
                            @Override
                            public ParameterValueExpression process(ArgumentMapping argMapping) {
                                return new ParameterValueExpression(argMapping.getDestination(),
                                        lookup.get(argMapping.getSource()).getValue().accept(StorageTranslator.this)
                                );
                            }
                        });

        // Arguments whose names are in the system argument list, compared ignoring case, pass
        // through with translated values.
        final Enumerable<ParameterValueExpression> systemArguments =
                Enumerable
                        .fromIterable(arguments)
                        .where(new Predicate<ParameterValueExpression>() {
                            @Override
                            public boolean evaluate(ParameterValueExpression param) {
                                return IterableUtils.any(SystemEntityArguments.getArguments(),
                                        Lambdas.getStringEqualsIgnoreCase(param.getName())
                                );
                            }
                        })
                        .select(new Func<ParameterValueExpression, ParameterValueExpression>() {
                            @Override
                            public ParameterValueExpression process(ParameterValueExpression param) {
                                return new ParameterValueExpression(param.getName(), param.getValue().accept(StorageTranslator.this));
                            }
                        });

        return translatedArguments.concat(systemArguments).toList();
    }

    /**
     * Translates one conceptual property reference into a storage expression, registering the
     * storage alias and column ref it needs as a side effect.
     */
    private SwqlExpression HandleProperty(EntityExpression entityExpression) {
        // A subquery property either resolves directly to a computed target's storage alias or
        // becomes a link under the subquery's storage alias, fixed later by SubqueryLinkFixer.
        if (entityExpression.getPropertyRef() instanceof SubQueryPropertyRef) {
            SubQueryPropertyRef subQueryRef = CastUtils.as(entityExpression.getPropertyRef(), SubQueryPropertyRef.class);
            if (subQueryRef.getTargetPropertyRef() instanceof ComputedPropertyRef && subQueryRef.getTargetPropertyRef().getStorage() != null) {
                ComputedPropertyRef computedPropertyRef = (ComputedPropertyRef) subQueryRef.getTargetPropertyRef();
                return new EntityExpression(
                    new QualifiedName(computedPropertyRef.getStorage().getAlias()),
                    entityExpression.getResultType(),
                    computedPropertyRef
                );
            }
            final String storageAlias = GetStorageEntityAlias(entityExpression.getEntity());
            EntityExpression expr = new EntityExpression(
                new QualifiedName(storageAlias, entityExpression.getMember()),
                entityExpression.getResultType(),
                subQueryRef
            );

            subqueryLinks.add(expr);

            return expr;
        }

        // A computed property is referenced by the alias of its storage, which must already be
        // set.
        if(entityExpression.getPropertyRef() instanceof ComputedPropertyRef) {
            return new EntityExpression(
                new QualifiedName(entityExpression.getPropertyRef().getStorage().getAlias()),
                entityExpression.getResultType(),
                entityExpression.getPropertyRef()
            );
        }

        // The parent entity's mapping decides the storage; with no entity mapping, a relationship
        // mapping is tried, and otherwise a ParserException is thrown.
        final IEntityTypeMapping entityMapping = schema.getEntityMapping(entityExpression.getPropertyRef().getParentEntityRef().getEntityType().getFullName());
        if (entityMapping == null) {
            final IRelationshipMapping relationshipMapping = schema.getRelationshipMapping(entityExpression.getPropertyRef().getParentEntityRef().getEntityType().getFullName());
            if(relationshipMapping != null) {
                return HandlePropertyFromRelationship(relationshipMapping, entityExpression);
            }

            String msg = String.format("Entity [%s] is not mapped", entityExpression.getPropertyRef().getParentEntityRef().getEntityType().getFullName());
            throw new ParserException(msg);
        }

        // Fragments are tried across all partitions in order, and the first one that maps the
        // property wins.
        Iterable<IMappingFragment> fragments = IterableUtils.selectMany(
            entityMapping.getPartitions().values(),
            new Func<IEntityMappingPartition, Iterable<IMappingFragment>>() {
                @Override
                public Iterable<IMappingFragment> process(IEntityMappingPartition p) {
                    return IterableUtils.select(p.getMappingFragments().values(), Lambdas.<IMappingFragment>getidentity());
                }
            }
        );
        for (IMappingFragment fragment : fragments) {
            SwqlExpression storageExpression = TryMakeStorageExpression(entityExpression, fragment);

            if (storageExpression != null) {
                return storageExpression;
            }
        }

        // A property no fragment maps becomes a constant: its default value, or NULL.
        return GetDefaultValueExpression(entityExpression);
    }

    /**
     * Both constants carry the property's conceptual type so the result type matches the reference
     * they replace.
     */
    private SwqlExpression GetDefaultValueExpression(EntityExpression entityExpression) {
        if (!StringUtils.isNullOrEmpty(entityExpression.getPropertyRef().getProperty().getDefaultValue())) {
            return new ConstantExpression(
                        ValueType.String,
                        entityExpression.getPropertyRef().getProperty().getDefaultValue(),
                        entityExpression.getPropertyRef().getConceptualPropertyType()
                    );
        }

        return new ConstantExpression(
            ValueType.NULL,
            "NULL",
            entityExpression.getPropertyRef().getConceptualPropertyType()
        );
    }

    /**
     * A relationship with more than one partition needs a placeholder patched later; otherwise its
     * first fragment maps the property directly.
     */
    private SwqlExpression HandlePropertyFromRelationship(IRelationshipMapping relationshipMapping, EntityExpression entityExpression) {
        if (relationshipMapping.getPartitions().count() > 1) {
            return HandlePropertyFromRelationshipWithMultipleFragments(relationshipMapping, entityExpression);
        }

        return HandlePropertyFromRelationshipWithSingleFragment(relationshipMapping, entityExpression);
    }

    /**
     * Uses the first fragment of the first partition, falling back to the default value when it
     * does not map the property.
     */
    private SwqlExpression HandlePropertyFromRelationshipWithSingleFragment(IRelationshipMapping relationshipMapping, EntityExpression conceptualEntityExpression) {
        final IMappingFragment mappingFragment = relationshipMapping.getPartitions().get(0).getMappingFragments().get(0);

        SwqlExpression storageExpression = TryMakeStorageExpression(conceptualEntityExpression, mappingFragment);

        if(storageExpression == null) {
            return GetDefaultValueExpression(conceptualEntityExpression);
        }

        return storageExpression;
    }

    /**
     * Returns a placeholder qualified by the storage alias of "<parent alias>_Relationship", with
     * the conceptual alias in its processing state, and records it for patching after FROM chooses
     * the relationship's replacement.
     */
    private SwqlExpression HandlePropertyFromRelationshipWithMultipleFragments(IRelationshipMapping relationshipMapping, EntityExpression conceptualEntityExpression) {
        String storageName = String.format("%s_Relationship", conceptualEntityExpression.getPropertyRef().getParentEntityRef().getAlias(), relationshipMapping.getName());
        String storageAlias = GetStorageEntityAlias(storageName);

        final EntityExpression expr = new EntityExpression(
            new QualifiedName(storageAlias, conceptualEntityExpression.getMember()),
            null,
            conceptualEntityExpression.getResultType(),
            ProcessingState.getEmpty().SetConceptualAlias(conceptualEntityExpression.getPropertyRef().getAlias())
        );
        entityExpressionsToPatch.add(expr);
        // A second property with the same conceptual alias would overwrite the link to its
        // conceptual expression, so it throws an InvalidOperationException.
        if(conceptualExpressionForEntityExpressionToPatch.containsKey(conceptualEntityExpression.getPropertyRef().getAlias())) {
            throw new InvalidOperationException(String.format("A conceptual expression with the same alias %s has already been added to the list of expressions to patch", conceptualEntityExpression.getPropertyRef().getAlias()));
        }

        conceptualExpressionForEntityExpressionToPatch.put(conceptualEntityExpression.getPropertyRef().getAlias(), conceptualEntityExpression);
        return expr;
    }

    /**
     * Builds the storage column expression for a property if this fragment maps it, or returns
     * null. For parent alias "e" and storage identity "T1", the alias is registered under "e_T1",
     * which later makes CreateSourceExpression emit that fragment.
     */
    private SwqlExpression TryMakeStorageExpression(EntityExpression conceptualEntityExpression, IMappingFragment mappingFragment) {
        SwqlExpression storageExpression = null;

        IPropertyMapping propertyMapping = IterableUtils
                .firstOrDefault(mappingFragment.getMappings(), new Predicate<IPropertyMapping>() {
                    public boolean evaluate(IPropertyMapping mapping) {
                        return mapping.getProperty().equals(conceptualEntityExpression.getPropertyRef().getProperty().getName());
                    }
                });

        if (propertyMapping == null) {
            return null;
        }

        String storageName = String.format("%s_%s", conceptualEntityExpression.getPropertyRef().getParentEntityRef().getAlias(), mappingFragment.getStorageEntityType().getIdentity());
        String storageAlias = GetStorageEntityAlias(storageName);
        EntityRef tableRef = conceptualEntityExpression.getPropertyRef().getParentEntityRef().tryGetTableEntityRef(storageAlias);
        if (tableRef == null) {
            tableRef = conceptualEntityExpression.getPropertyRef().getParentEntityRef().makeTableEntityRef(mappingFragment.getStorageEntityType(), storageAlias);
        }

        // Column refs are looked up by the conceptual property's alias, so repeated references
        // reuse one column ref.
        PropertyRef propertyRef = tableRef.getColumnRef(conceptualEntityExpression.getPropertyRef().getAlias());
        if (propertyRef == null) {
            String fullName = EntityRef.makeFullName(mappingFragment.getStorageEntityType(), propertyMapping.getColumn());
            propertyRef = tableRef.makeColumnRef(
                    conceptualEntityExpression.getPropertyRef(),
                    (IProperty) mappingFragment.getStorageEntityType().getProperties().get(propertyMapping.getColumn()),
                    fullName, conceptualEntityExpression.getPropertyRef().getAlias()
            );
        }

        EntityExpression storageEntityExpression = new EntityExpression(
                new QualifiedName(storageAlias, propertyMapping.getColumn()),
                conceptualEntityExpression.getResultType(), propertyRef
        );

        // Linking the conceptual ref to its storage column happens even when a transform wraps the
        // expression.
        conceptualEntityExpression.getPropertyRef().setStorage(propertyRef);

        // A transform wraps the column in a call to the named function, with the return type the
        // catalog gives for that argument type.
        if (propertyMapping.getTransform() == null) {
            storageExpression = storageEntityExpression;
        } else {
            TypeInformation functionReturnType = catalog.getFunctionReturnType(
                propertyMapping.getTransform().getFunctionName(),
                Enumerable.singleton((storageEntityExpression).getResultType())
            );

            storageExpression = new FunctionCallExpression(
                    propertyMapping.getTransform().getFunctionName(),
                    Enumerable.singleton(storageEntityExpression),
                    functionReturnType
            );
        }

        return storageExpression;
    }

    /**
     * Returns a cached alias or makes one. A new key is split at its first underscore into entity
     * alias and storage name: "e_T1" gives "e" and "T1", and a name with no underscore gives the
     * whole name for both.
     */
    private String GetStorageEntityAlias(String storageEntityName) {
        String alias = storageEntityAliasMap.get(storageEntityName);
        if (alias == null) {
            int index = storageEntityName.indexOf("_");
            String storageAlias = index != -1 ? storageEntityName.substring(0, index) : storageEntityName;
            String storage = index != -1 ? storageEntityName.substring(index + 1) : storageEntityName;

            // A derived alias reuses the alias of the derived entity's table with that storage
            // identity; failing that, the parent translator's alias for the full key is used.
            if (state.isInDerivedAliasCollection(storageAlias)) {
                final EntityRef entityRef = state.getEntityFromDerivedCollection(storageAlias);
                for (EntityRef entity : entityRef.getTables()) {
                    if (entity.getTable().getIdentity().equals(storage)) {
                        alias = entity.getAlias();
                        break;
                    }
                }

                if (alias == null && outerStorageEntityAliasMap != null && outerStorageEntityAliasMap.containsKey(storageEntityName)) {
                    alias = outerStorageEntityAliasMap.get(storageEntityName);
                }
            }
            else {
                // Any other name gets a fresh alias from the state.
                alias = state.makeStorageAlias();
            }

            // The result is cached so later calls for the same key return the same alias.
            storageEntityAliasMap.put(storageEntityName, alias);
        }


        return alias;
    }

    /**
     * Returns the cached output alias for a conceptual column alias, making one from the state on
     * first use.
     */
    private String GetColumnAlias(String key) {
        String alias = columnAliasMap.get(key);
        if(alias == null) {
            alias = state.makeColumnAlias();
            columnAliasMap.put(key, alias);
        }

        return alias;
    }

    /**
     * Treats the join tag as an entity mapping name and returns the storage identities of all its
     * fragments across partitions, or an empty list when no such mapping exists.
     */
    private List<String> RetrieveStorageEntityNames(String currentRelationshipJoinTag) {
        final IEntityTypeMapping mapping = schema.getEntityMapping(currentRelationshipJoinTag);
        if(mapping == null) {
            return new ArrayList<>();
        }

        List<String> storageNames = new ArrayList<>();
        for(IEntityMappingPartition partition : mapping.getPartitions().values()) {
            final Collection<? extends IMappingFragment> mappingFragments = partition.getMappingFragments().values();

            final List<String> identities =
                Enumerable
                    .fromIterable(mappingFragments)
                    .select(new Func<IMappingFragment, String>() {
                        @Override
                        public String process(IMappingFragment f) {
                            return f.getStorageEntityType().getIdentity();
                        }
                    }).toList();

            storageNames.addAll(identities);
        }

        return storageNames;
    }

    /**
     * Working record for one fragment: the fragment, its storage alias, the source built over its
     * table, and the column refs for the properties it maps.
     */
    private static class MappedFragment {
        IMappingFragment Fragment;
        SourceExpression SourceExpression;
        String Alias;
        List<PropertyRef> ColumnRefs = new ArrayList<>();

        MappedFragment(IMappingFragment fragment, String alias) {
            this.Fragment = fragment;
            this.Alias = alias;
        }
    }
}
