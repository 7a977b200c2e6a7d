package com.telletix.data.query.processor;

import com.telletix.data.AccessDeniedException;
import com.telletix.data.ArgumentNullException;
import com.telletix.data.ParserException;
import com.telletix.data.entity.schemamodel.AccessControlOperation;
import com.telletix.data.entity.schemamodel.EntityType;
import com.telletix.data.entity.schemamodel.Property;
import com.telletix.data.entity.schemamodel.PropertyReference;
import com.telletix.data.query.IAccessControlResolver;
import com.telletix.data.query.processor.prepostconditions.NoAbstractEntitiesReferenced;
import com.telletix.data.query.swql.ParseTreeDuplicator;
import com.telletix.data.query.swql.ParseTreeDuplicatorNoState;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.UnaryOperator;
import com.telletix.data.swql.ValueType;
import com.telletix.data.swql.ast.ColumnExpression;
import com.telletix.data.swql.ast.ComputedPropertyRef;
import com.telletix.data.swql.ast.ConstantExpression;
import com.telletix.data.swql.ast.EntityExpression;
import com.telletix.data.swql.ast.EntityRef;
import com.telletix.data.swql.ast.PropertyRef;
import com.telletix.data.swql.ast.PropertyRefKind;
import com.telletix.data.swql.ast.QualifiedName;
import com.telletix.data.swql.ast.SearchedCaseExpression;
import com.telletix.data.swql.ast.SelectStatement;
import com.telletix.data.swql.ast.SourceExpression;
import com.telletix.data.swql.ast.SubQueryPropertyRef;
import com.telletix.data.swql.ast.SubqueryEntityRef;
import com.telletix.data.swql.ast.SwqlExpression;
import com.telletix.data.swql.ast.UnaryExpression;
import com.telletix.data.swql.ast.UnionClause;
import com.telletix.data.swql.ast.WhenClause;
import com.telletix.data.util.Enumerable;
import com.telletix.data.util.IterableUtils;
import com.telletix.data.util.Predicate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/// <summary>
/// Expands references to base entities by adding UNION clauses as appropriate, each select
/// having a reference to a derived entity.
/// </summary>
public class InheritanceExpander extends ParseTreeDuplicator implements IPreProcessorStep
{
    /**
     * Set only while a source expression is being visited, so InstanceType references inside a
     * FROM source are left as they are.
     */
    private boolean inSource = false;
    /**
     * Tells the outermost select handled by this instance apart from nested selects met during its
     * walk, which are given to child expanders.
     */
    private boolean processingSelect = false;
    private final PreProcessorState state;
    private final IAccessControlResolver accessControlResolver;
    /**
     * The select currently being walked; the source changer copies it once per target entity type.
     */
    private SelectStatement originalStatement;
    /**
     * Stays null until a source is expanded; once set, later sources are not expanded and process
     * returns this statement instead of the duplicate.
     */
    private SelectStatement expandedStatement;
    /**
     * Maps a column's replaced property reference to its computed replacement; filled here and
     * merged in from child expanders so outer queries can rebind their subquery references.
     */
    private Map<PropertyRef, PropertyRef> propertyRefReplacements = new HashMap<PropertyRef, PropertyRef>();

    /// <summary>
    /// Initializes a new instance of the <see cref="InheritanceExpander"/> class.
    /// </summary>
    /// <param name="state">The state.</param>
    /// <exception cref="ArgumentNullException">Thrown when <paramref name="state"/> is <see langword="null"/></exception>
    InheritanceExpander(PreProcessorState state, IAccessControlResolver accessControlResolver)
    {
        // Both collaborators are required and are passed on unchanged to any child expander
        // created for a subquery.
        if (state == null)
        {
            throw new ArgumentNullException("state");
        }

        if (accessControlResolver == null)
        {
            throw new ArgumentNullException("accessControlResolver");
        }

        this.state = state;
        this.accessControlResolver = accessControlResolver;
    }

    @Override
    public void checkPreConditions(SelectStatement processedStatement)
    {
    }

    @Override
    public SelectStatement process(SelectStatement select)
    {
        if (select == null)
        {
            throw new ArgumentNullException("select");
        }

        // Visiting duplicates the tree and, as a side effect, may set expandedStatement.
        SelectStatement expandedSelect = (SelectStatement)select.accept(this);

        // After an expansion the duplicate is discarded and restart is flagged on the shared
        // state.
        if (expandedStatement != null)
        {
            expandedSelect = expandedStatement;
            state.setRestart(true);
        }
        else if (state.getRestart())
        {
            // Duplicate the tree again so that no references are shared
            expandedSelect = (SelectStatement)expandedSelect.accept(new ParseTreeDuplicatorNoState());
        }

        return expandedSelect;
    }

    @Override
    public void checkPostConditions(SelectStatement processedStatement)
    {
        // Confirms afterwards that no abstract entity is still referenced anywhere in the result.
        processedStatement.accept(new NoAbstractEntitiesReferenced());
    }

    @Override
    public SwqlExpression visit(SelectStatement statement)
    {
        // A select met while already inside one is a subquery, processed by its own expander
        // against the state stored under its tag; a missing entry gives a null state, which makes
        // that constructor throw ArgumentNullException.
        if (processingSelect)
        {
            PreProcessorState subQueryProcessingState = state.getSubQueries().get(statement.getTag());
            InheritanceExpander subQueryExpander = new InheritanceExpander(subQueryProcessingState, accessControlResolver);

            SelectStatement subquery = subQueryExpander.process(statement);

            // Restart and replacements recorded by the child move up so this level and its callers
            // see them.
            if (subQueryProcessingState.getRestart())
            {
                state.setRestart(true);
            }

            for (java.util.Map.Entry<PropertyRef, PropertyRef> pair : subQueryExpander.propertyRefReplacements.entrySet())
            {
                propertyRefReplacements.put(pair.getKey(), pair.getValue());
            }

            return subquery;
        }

        // Both fields are reset in finally, so an exception still leaves the instance ready for
        // another call.
        processingSelect = true;
        originalStatement = statement;

        try
        {
            return super.visit(statement);
        }
        finally
        {
            processingSelect = false;
            originalStatement = null;
        }
    }

    @Override
    public SwqlExpression visit(SourceExpression source)
    {
        try
        {
            // Cleared in finally, on early returns and thrown exceptions alike.
            inSource = true;

            // Only a plain entity source qualifies: it must ask for expansion, wrap no subquery
            // and carry an entity reference, and no earlier source in this walk may already have
            // expanded.
            if (source.getBaseEntityExpansionRequired()
                && source.getExpressionKind() == ExpressionKind.Source
                && source.getExpression().getExpressionKind() != ExpressionKind.Select
                && source.getEntityRef() != null
                && expandedStatement == null)
            {
                // Enumerate entity types descending from that one from the main query
                List<EntityType> targetEntityTypes = new ArrayList<EntityType>();
                List<EntityType> deniedEntityTypes = new ArrayList<EntityType>();
                // Fills both lists depth first, each type before its subtypes; see
                // enumerateTargetEntityTypes.
                enumerateTargetEntityTypes(source.getEntityReference().getEntityType(), targetEntityTypes, deniedEntityTypes);

                // Access control removed every concrete type: refused as AccessControlChecker refuses an entity
                if (targetEntityTypes.size() == 0 && deniedEntityTypes.size() > 0)
                {
                    throw new AccessDeniedException(String.format("Access to %s denied.", source.getEntityReference().getEntity().getFullName()));
                }

                // Should never happen
                if (targetEntityTypes.size() == 0)
                {
                    throw new ParserException(String
                        .format("No concrete entities are derived from entity %s", source.getEntityReference().getEntity().getFullName()));
                }

                // No expansion necessary
                if (targetEntityTypes.get(0).getFullName().equals(source.getEntityReference().getEntity().getFullName())
                    && targetEntityTypes.size() == 1)
                {
                    // The only readable concrete type is the entity itself, so the source stays.
                    // The clone is rebuilt from its expression, its alias (only when one was
                    // defined), its arguments and its entity reference, with false as the fourth
                    // argument.
                    SourceExpression cloned = (SourceExpression)super.visit(source);
                    return new SourceExpression(
                        cloned.getExpressionFull(),
                        cloned.getAliasDefined() ? cloned.getAlias() : null,
                        cloned.getArgumentsList(),
                        false,
                        cloned.getEntityReference());
                }

                // Replace user-supplied reference with the first derived entity type
                SelectStatement rootStatement =
                    StatementSourceChanger.changeSource(originalStatement, source.getEntityReference(), targetEntityTypes.get(0).getFullName(),
                        false, source);

                // Add the rest as UNIONs
                for (int i = 1; i < targetEntityTypes.size(); i++)
                {
                    // Example: an abstract A with concrete subtypes B and C yields [B, C], so the
                    // root copy reads from B and one union copy reads from C. A concrete A with
                    // one subtype B yields [A, B] and still expands, because the list holds two
                    // entries.
                    SelectStatement statementToUnion =
                        StatementSourceChanger.changeSource(originalStatement, source.getEntityReference(), targetEntityTypes.get(i).getFullName(),
                            true, source);

                    // AddUnion returns the statement to keep, so the result is reassigned on each
                    // pass.
                    rootStatement = rootStatement.AddUnion(new UnionClause(statementToUnion));
                }

                expandedStatement = rootStatement;

                // The duplicate returned here is discarded by process, which uses
                // expandedStatement instead.
                SourceExpression cloned = (SourceExpression)super.visit(source);
                return new SourceExpression(
                    cloned.getExpressionFull(),
                    cloned.getAliasDefined() ? cloned.getAlias() : null,
                    cloned.getArgumentsList(),
                    false,
                    cloned.getEntityReference());
            }

            return super.visit(source);
        }
        finally
        {
            inSource = false;
        }
    }

    @Override
    public SwqlExpression visit(ColumnExpression column)
    {
        ColumnExpression clone = (ColumnExpression)super.visit(column);

        // Detects a column whose entity expression was turned into a constant or CASE by the
        // InstanceType rewrite, so its plain property reference no longer fits.
        if (column.getExpression().getExpressionKind() == ExpressionKind.Entity &&
            (clone.getExpression().getExpressionKind() == ExpressionKind.SearchedCase
                || clone.getExpression().getExpressionKind() == ExpressionKind.Constant))
        {
            // The computed reference takes over the alias, output name and parent entity reference
            // of the column's old reference.
            ComputedPropertyRef cpr = new ComputedPropertyRef(column.getPropertyRef().getAlias());
            cpr.setOutputName(column.getPropertyReference().getOutputName());

            cpr.setParentEntityRef(column.getPropertyReference().getParentEntityRef());

            clone = new ColumnExpression(clone.getExpressionFull(), clone.getAlias(), cpr, clone.getXmlPath());

            // In the parent entity reference, the entry under the column alias moves from the
            // ordinary property references to the computed ones.
            column.getPropertyReference().getParentEntityRef().getPropertyRefs().remove(column.getAlias());
            column.getPropertyReference().getParentEntityRef().getComputedPropertyRefs().put(column.getAlias(), clone.getPropertyReference());

            // Recorded so that an enclosing query's SubQueryPropertyRef targeting the old
            // reference can be rebound.
            propertyRefReplacements.put(column.getPropertyReference(), clone.getPropertyReference());
        }

        return clone;
    }

    @Override
    public SwqlExpression visit(EntityExpression entityExpression)
    {            
        PropertyRef propertyRef = entityExpression.getPropertyRef();

        // The InstanceType property of an entity with autogenerated instance type is replaced
        // by the full name of the referenced entity as a string constant.
        if (!inSource
            && propertyRef.getKind() == PropertyRefKind.ConceptualProperty
            && propertyRef.getParentEntityRef().getEntityType().getAutogenerateInstanceType()
            && propertyRef.getProperty().getName().equalsIgnoreCase("InstanceType"))
        {
            EntityRef originalEntity = propertyRef.getParentEntityRef();
            ConstantExpression instanceTypeConstant =
                new ConstantExpression(ValueType.String, originalEntity.getEntity().getFullName());

            // Entities without keys and the root entity just get the constant; other entities
            // get the constant only where their first key is not null.
            PropertyReference[] keys =
                IterableUtils.toArray(originalEntity.getEntityType().getAllKeysList(), PropertyReference.class);
            if (keys.length == 0 || originalEntity == state.getRootEntity())
            {
                return instanceTypeConstant;
            }

            // find the key property reference added, or add a new one for the first key to test if
            // not null.
            Property key = keys[0].getProperty();
            // Reuses a key reference the entity reference already holds, so the same key is not
            // added twice.
            PropertyRef keyPropertyRef = originalEntity.tryGetReferencedProperty(key);

            if (keyPropertyRef == null)
            {
                String alias = key.getName();
                keyPropertyRef = new PropertyRef(
                        originalEntity,
                        key,
                        originalEntity.getEntity().getFullName() + "." + alias);
                keyPropertyRef.setAlias(alias);
                keyPropertyRef.setOutputName(alias);

                // Registered under the key's name, so later lookups on this entity reference find
                // it.
                originalEntity.getPropertyRefs().put(alias, keyPropertyRef);
            }

            // construct an expression for the key property
            EntityExpression keyExpression =
                    entityExpression.isEntityDefined() ?
                            new EntityExpression(new QualifiedName(entityExpression.getEntity(), key.getName()), keyPropertyRef) :
                            new EntityExpression(new QualifiedName(key.getName()), keyPropertyRef);

            // The key expression keeps the entity qualifier of the original expression when one
            // was written, so it resolves against the same alias.
            WhenClause where =
                new WhenClause(
                    new UnaryExpression(UnaryOperator.IsNull, keyExpression),
                    new ConstantExpression(ValueType.NULL, "NULL"));

            SearchedCaseExpression expression =
                new SearchedCaseExpression(Arrays.asList(where), instanceTypeConstant);

            return expression;
        }

        // Property references into subqueries may have been replaced while expanding the subquery;
        // take the new ones from the cache and update the references here.
        if (entityExpression.getPropertyRef() instanceof SubQueryPropertyRef &&
            propertyRefReplacements.containsKey(((SubQueryPropertyRef)entityExpression.getPropertyRef()).getTargetPropertyRef()))
        {
            SubQueryPropertyRef oldPropertyRef = (SubQueryPropertyRef)entityExpression.getPropertyRef();
            // The new reference keeps the old alias and parent subquery entity but points at the
            // computed reference recorded while that subquery was expanded.
            SubQueryPropertyRef newPropertyRef = new SubQueryPropertyRef(oldPropertyRef.getAlias(),
                propertyRefReplacements.get(oldPropertyRef.getTargetPropertyRef()), (SubqueryEntityRef)oldPropertyRef.getParent());

            // An expression built from the original and the rebound reference is returned in place
            // of a plain duplicate.
            return new EntityExpression(entityExpression, newPropertyRef);
        }

        return super.visit(entityExpression);
    }

    /**
     * Walks the inheritance tree below rootEntity and adds each concrete type. It then moves into
     * deniedEntityTypes those types that the resolver does not grant read access.
     */
    private void enumerateTargetEntityTypes(EntityType rootEntity, List<EntityType> targetEntityTypes, List<EntityType> deniedEntityTypes)
    {
        if (!rootEntity.isAbstract())
        {
            targetEntityTypes.add(rootEntity);
        }

        Enumerable<EntityType> derivedEntityTypes = Enumerable.fromArray(rootEntity.GetDerivedTypes())
            .where(new Predicate<EntityType>()
            {
                @Override
                public boolean evaluate(EntityType item)
                {
                    // Only subtypes taking the same number of arguments as their parent are
                    // followed; the others, and everything beneath them, are skipped.
                    return item.getArguments().count() == rootEntity.getArguments().count();
                }
            });

        for (EntityType derivedEntityType : derivedEntityTypes)
        {
            enumerateTargetEntityTypes(derivedEntityType, targetEntityTypes, deniedEntityTypes);
        }

        // Check if user can access the entity type in the query
        List<EntityType> toRemove =
            Enumerable.fromIterable(targetEntityTypes).where(new Predicate<EntityType>()
            {
                @Override
                public boolean evaluate(EntityType item)
                {
                    // A type stays only when the resolver, asked about Read, returns exactly the
                    // set holding Read alone.
                    return !accessControlResolver.resolveAccess(item,
                        EnumSet.of(AccessControlOperation.Read)).equals(EnumSet.of(AccessControlOperation.Read));
                }
            }).toList();
        // The filter runs at every recursion level over the whole list, but a type removed once is
        // gone from it, so it lands in deniedEntityTypes only once.
        targetEntityTypes.removeAll(toRemove);
        deniedEntityTypes.addAll(toRemove);
    }
}
