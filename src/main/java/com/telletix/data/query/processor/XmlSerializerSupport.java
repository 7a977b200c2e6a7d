/*
 * Prepares a select for XML output by making sure the key properties of each entity used in the
 * query appear as columns. It also pads union branches with NULL columns so every branch returns
 * the same number of columns. It runs only when the state carries a select statement tag or the
 * statement asks for ReturnXml in Auto format, and a WithSchemaOnly clause makes it return the
 * statement untouched. While columns are visited, referenced entities and key properties are
 * collected into instance sets. The select clause visit then appends a column under a generated
 * XmlKey alias for each key of a collected entity that no column supplies yet. Nested selects are
 * processed by separate instances bound to the subquery's own state.
 */
package com.telletix.data.query.processor;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.entity.schemamodel.IProperty;
import com.telletix.data.entity.schemamodel.InheritedProperty;
import com.telletix.data.entity.schemamodel.PropertyReference;
import com.telletix.data.query.swql.ParseTreeDuplicator;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.IWithClause;
import com.telletix.data.swql.ReturnFormat;
import com.telletix.data.swql.ValueType;
import com.telletix.data.swql.ast.ColumnExpression;
import com.telletix.data.swql.ast.ComputedPropertyRef;
import com.telletix.data.swql.ast.ConstantExpression;
import com.telletix.data.swql.ast.EntityExpression;
import com.telletix.data.swql.ast.EntityRef;
import com.telletix.data.swql.ast.PropertyRef;
import com.telletix.data.swql.ast.QualifiedName;
import com.telletix.data.swql.ast.SelectClause;
import com.telletix.data.swql.ast.SelectStatement;
import com.telletix.data.swql.ast.SourceExpression;
import com.telletix.data.swql.ast.SubqueryEntityRef;
import com.telletix.data.swql.ast.SwqlExpression;
import com.telletix.data.swql.ast.UnionClause;
import com.telletix.data.util.Enumerable;
import com.telletix.data.util.Func;
import com.telletix.data.util.IterableUtils;
import com.telletix.data.util.Predicate;
import com.telletix.data.util.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public final class XmlSerializerSupport extends ParseTreeDuplicator implements IPreProcessorStep {

    /**
     * Entity references seen in FROM sources and in column expressions, kept in insertion order so
     * missing key columns are appended in the order the entities were met.
     */
    private final HashSet<EntityRef> entities = new LinkedHashSet<EntityRef>();
    private final PreProcessorState state;
    /**
     * Key properties already selected by a column, stored as original rather than inherited
     * properties; entries are removed as they are matched, so one selected key satisfies only one
     * entity reference.
     */
    private final HashSet<IProperty> keys = new HashSet<IProperty>();
    /**
     * Set only while a column is visited, so only entity expressions inside the select list are
     * recorded.
     */
    private boolean inColumnExpression = false;
    private boolean processingSelect = false;

    XmlSerializerSupport(PreProcessorState state) {
        if (state == null)
            throw new ArgumentNullException("state");

        this.state = state;
    }

    @Override
    public void checkPreConditions(SelectStatement processedStatement) {
    }
    
    @Override
    public SelectStatement process(SelectStatement select) {
        if (select == null)
            throw new ArgumentNullException("select");
        
        // A WithSchemaOnly clause returns the input statement as is, before any visiting.
        for (IWithClause withClause : select.getWiths()) {
            if (withClause.getExpressionKind() == ExpressionKind.WithSchemaOnly)
                return select;
        }
        
        if (!StringUtils.isNullOrEmpty(state.getSelectStatementTag()) || 
                select.getReturnFull() != null && select.getReturnFull().getExpressionKind() == ExpressionKind.ReturnXml && select.getReturnFull().getFormat() == ReturnFormat.Auto) {
            SelectStatement clone = (SelectStatement)select.accept(this);
            // Padding runs only when the visit produced a new tree; the comparison is by
            // reference, so an unchanged statement is returned as it came in.
            if (clone != select)
                clone = padColumns(clone, state);
            return clone;
        }
        return select;
    }

    /**
     * Visits without the WithSchemaOnly check and padding done in process; subqueries used as FROM
     * sources are padded instead by visit(SourceExpression).
     */
    private SelectStatement ProcessInternal(SelectStatement select) {
        return (SelectStatement) select.accept(this);
    }


    @Override
    public SwqlExpression visit(SelectStatement statement) {
        if (processingSelect)
            return handleSubQuery(statement);

        processingSelect = true;
        try {
            return super.visit(statement);
        } finally {
            processingSelect = false;
        }
    }
    
    @Override
    public void checkPostConditions(SelectStatement processedStatement) {
    }
    

    @Override
    public SwqlExpression visit(SourceExpression from)
    {
        SourceExpression clone = (SourceExpression)super.visit(from);

        // The reference is recorded even for a subquery source; visit(SelectClause) later skips
        // such references.
        this.entities.add(clone.getEntityReference());

        // A subquery source that changed is padded using the subquery's own state, looked up by
        // its tag, so its union branches line up.
        if (clone.getExpression().getExpressionKind() == ExpressionKind.Select && clone != from)
        {
            SelectStatement select = (SelectStatement)clone.getExpression();
            clone = new SourceExpression(
                    padColumns(select, this.state.getSubQueries().get(select.getTag())),
                    clone.getAlias(), clone.getArgumentsList(), clone.getBaseEntityExpansionRequired(),
                    clone.getEntityReference());
        }

        return clone;
    }

    @Override
    public SwqlExpression visit(SelectClause select)
    {
        // Visiting the columns first fills keys and entities from the existing select list before
        // missing keys are worked out.
        SelectClause clone = (SelectClause)super.visit(select);
        for (EntityRef entityRef : this.entities)
        {
            // Entities that are subquery references or the root entity of a subquery are skipped,
            // since their keys belong to that subquery.
            if ((entityRef instanceof SubqueryEntityRef) || this.isDefinedInSubquery(entityRef.getAlias()))
            {
                continue;
            }
            for (final PropertyReference keyProperty : entityRef.getEntityType().getAllKeysList())
            {
                // Removing the match consumes it, so a second alias of the same entity type still
                // gets its own key column.
                if (this.keys.remove(keyProperty.getProperty()))
                {
                    continue;
                }
                // The alias is generated before it is known whether a column will be added, so a
                // key skipped below still uses up a generated alias.
                String alias = this.state.generateInternalAlias("XmlKey");
                PropertyRef propertyRef;
                // A property reference for the key is created and registered on the entity
                // reference only when none exists under the property name, changing the entity
                // reference itself; an existing one is reused with its own alias.
                if (!entityRef.getPropertyRefs().containsKey(keyProperty.getProperty().getName())) {
                    propertyRef = new PropertyRef(entityRef, keyProperty.getProperty(),
                            keyProperty.getProperty().getName());
                    propertyRef.setOutputName(alias);
                    propertyRef.setAlias(alias);
                    entityRef.getPropertyRefs().put(keyProperty.getProperty().getName(), propertyRef);
                } else {
                    propertyRef = entityRef.getPropertyRefs().get(keyProperty.getProperty().getName());
                }
            
                final PropertyRef propertyRefFinal = propertyRef;
                // A column already projecting a property reference with the same identity also
                // satisfies the key, even when it was not recorded in keys.
                boolean anyColumn = IterableUtils.any(
                        clone.getColumnsList(),
                        new Predicate<ColumnExpression>() {
                            @Override
                            public boolean evaluate(ColumnExpression column) {
                                return column.getExpressionFull().getExpressionKind() == ExpressionKind.Entity
                                        && column.getPropertyReference().getIdentity()
                                                .equals(propertyRefFinal.getIdentity());
                            }

                        });
                if (anyColumn)
                {
                    continue;
                }
                EntityExpression entityExpression = new EntityExpression(
                        new QualifiedName(entityRef.getAlias(), keyProperty.getProperty().getName()),
                        propertyRef);
                ColumnExpression columnExpression = new ColumnExpression(entityExpression, alias);
                Enumerable<ColumnExpression> concatenatedColumns = Enumerable
                        .fromIterable(clone.getColumnsList()).concat(Enumerable.singleton(columnExpression));
                // The clause is rebuilt with the new column at the end, keeping its TOP and
                // DISTINCT settings.
                clone = new SelectClause(clone.getTopFull(), clone.isDistinct(), concatenatedColumns);
            }
        }

        return clone;
    }

    /**
     * Main select clause first, then each union branch's clause in order.
     */
    private static Iterable<SelectClause> enumerateSelectClauses(SelectStatement source) {
        List<SelectClause> res = new ArrayList<>();
        res.add(source.getSelectClauseFull());
        for (UnionClause unionClause : source.getUnionList()) {
            res.add(unionClause.getSelectFull().getSelectClauseFull());
        }

        return res;
    }

    /**
     * Pads every branch up to the widest one: 3 main columns and a union branch of 5 gives the
     * main select two NULL columns and leaves the branch alone. Each union branch is padded with
     * its own subquery state, found by the branch tag, and all other parts of the statement are
     * carried over.
     */
    private static SelectStatement padColumns(SelectStatement source, PreProcessorState state)
    {
        int maxColumns = Enumerable.fromIterable(enumerateSelectClauses(source)).max(new Func<SelectClause, Integer>() {
            @Override
            public Integer process(SelectClause s){
                return s.getColumnsList().size();
            }
        });

        SelectClause rootSelectClause = padColumns(state.getRootEntity(), source.getSelectClauseFull(), maxColumns, state);

        List<UnionClause> unions = new ArrayList<>(source.getUnionList().size());
        for (UnionClause union : source.getUnionList())
        {
            PreProcessorState subQueryState = state.getSubQueries().get(union.getSelectFull().getTag());
            SelectClause selectClause = padColumns(subQueryState.getRootEntity(), union.getSelectFull().getSelectClauseFull(), maxColumns, subQueryState);
            unions.add(new UnionClause(new SelectStatement(union.getSelectFull(), selectClause), union.isDistinct()));
        }

        return new SelectStatement(rootSelectClause, source.getFromClauseFull(), source.getWhereClauseFull(), 
                source.getGroupByFull(), source.getOrderByFull(), unions, source.getWithList(), source.getReturnFull(), 
                source.getTag(), source.getResultType());
    }

    /**
     * Appends NULL constant columns from the current count up to count, each with a fresh XmlKey
     * alias and a ComputedPropertyRef parented to source and registered in its computed property
     * refs; nothing is added when the clause already has count columns or more.
     */
    private static SelectClause padColumns(EntityRef source, SelectClause clone, int count, PreProcessorState state)
    {
        for (int index = clone.getColumnsList().size(); index < count; index++)
        {
            String alias = state.generateInternalAlias("XmlKey");
            ConstantExpression nullExpression = new ConstantExpression(ValueType.NULL, null);
            ComputedPropertyRef computedProperty = new ComputedPropertyRef(alias);
            computedProperty.setOutputName(alias);
            computedProperty.setParentEntityRef(source);
            ColumnExpression columnExpression = new ColumnExpression(nullExpression, alias, computedProperty, nullExpression.getResultType());

            clone = clone.addColumn(columnExpression);

            source.getComputedPropertyRefs().put(columnExpression.getAlias(), computedProperty);
        }

        return clone;
    }

    /**
     * Each subquery gets its own instance, so entities and keys collected inside it never mix with
     * the outer statement's sets.
     */
    private SelectStatement handleSubQuery(SelectStatement select){
        PreProcessorState subQueryState = this.state.getSubQueries().get(select.getTag());
        XmlSerializerSupport xmlSerializerSupport = new XmlSerializerSupport(subQueryState);
        return xmlSerializerSupport.ProcessInternal(select);
    }
    
    @Override
    public SwqlExpression visit(ColumnExpression column) {
        inColumnExpression = true;
        try {
            return super.visit(column);
        }
        finally {
            inColumnExpression = false;
        }
    }

    @Override
    public SwqlExpression visit(EntityExpression entityExpression)
    {
        EntityExpression clone = (EntityExpression)super.visit(entityExpression);
        // Outside the select list nothing is recorded; an unresolved property reference is also
        // left unrecorded.
        if (this.inColumnExpression)
        {
            if (clone.getPropertyRef() == null)
            {
                return clone;
            }
            this.entities.add(clone.getPropertyRef().getParentEntityRef());
            final IProperty property = clone.getPropertyRef().getProperty();
            if (property.isKey())
            {
                // An inherited key is stored as its original property, so the later keys.remove
                // check compares against the original property rather than the inherited wrapper.
                IProperty prop = (property instanceof InheritedProperty) ? ((InheritedProperty)property).getOriginalProperty() : property;
                this.keys.add(prop);
            }
        }
        return clone;
    }

    /**
     * Matches an alias against the root entity of each subquery state; states without a root
     * entity are skipped.
     */
    private boolean isDefinedInSubquery(final String alias)
    {
        for (Map.Entry<String, PreProcessorState> pair : this.state.getSubQueries().entrySet())
        {
            if (pair.getValue().getRootEntity() != null && pair.getValue().getRootEntity().getAlias()
                    .equals(alias))
            {
                return true;
            }
        }
        return false;
    }
}
