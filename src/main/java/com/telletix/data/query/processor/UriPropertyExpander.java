package com.telletix.data.query.processor;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.entity.EntitySchemaException;
import com.telletix.data.entity.mapping.IEntityMappingPartition;
import com.telletix.data.entity.mapping.IEntityTypeMapping;
import com.telletix.data.entity.mapping.IMappingFragment;
import com.telletix.data.entity.mapping.IRelationshipMapping;
import com.telletix.data.entity.schemamodel.EntityType;
import com.telletix.data.entity.schemamodel.IProperty;
import com.telletix.data.entity.schemamodel.ISchema;
import com.telletix.data.entity.schemamodel.PrimaryKeyMappingElement;
import com.telletix.data.entity.schemamodel.Relationship;
import com.telletix.data.query.IDataProvider;
import com.telletix.data.query.IDataProviderCatalog;
import com.telletix.data.query.QueryExecutionContext;
import com.telletix.data.query.swql.ParseTreeDuplicator;
import com.telletix.data.query.swql.ParseTreeDuplicatorNoState;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.ValueType;
import com.telletix.data.swql.ast.BinaryExpression;
import com.telletix.data.swql.ast.ColumnExpression;
import com.telletix.data.swql.ast.ConstantExpression;
import com.telletix.data.swql.ast.EntityExpression;
import com.telletix.data.swql.ast.ExpressionListExpression;
import com.telletix.data.swql.ast.FunctionCallExpression;
import com.telletix.data.swql.ast.PropertyRef;
import com.telletix.data.swql.ast.QualifiedName;
import com.telletix.data.swql.ast.SelectStatement;
import com.telletix.data.swql.ast.SourceExpression;
import com.telletix.data.swql.ast.SubQueryPropertyRef;
import com.telletix.data.swql.ast.SwqlExpression;
import com.telletix.data.util.CastUtils;
import com.telletix.data.util.Enumerable;
import com.telletix.data.util.Func;
import com.telletix.data.util.IterableUtils;
import com.telletix.data.util.StringUtils;
import com.telletix.data.util.TypeHelper;
import com.telletix.data.util.TypeInformation;

import java.util.ArrayList;
import java.util.List;

public class UriPropertyExpander extends ParseTreeDuplicator implements IPreProcessorStep {
    
    private final ISchema schema;
    
    /**
     * Set while the outermost statement is visited; any SelectStatement reached while it is true
     * is treated as a subquery and handed to a separate expander.
     */
    private boolean processingSelect;

    /**
     * True only while a FROM source is visited, so Uri properties referenced there keep their
     * original form.
     */
    private boolean processingSource;
    /**
     * Records that at least one Uri property was replaced by a key-built string, including
     * replacements made by subquery expanders; it decides whether process runs the cleanup pass
     * and sets restart.
     */
    private boolean didReplaceUriProperty;
    
    private final PreProcessorState state;
    private final IDataProviderCatalog catalog;
    
    /**
     * All three arguments are required; the schema and catalog are passed unchanged to every
     * subquery expander this instance creates.
     */
    UriPropertyExpander(PreProcessorState state, ISchema schema, IDataProviderCatalog catalog) {
        if (state == null)
            throw new ArgumentNullException("state");
        if (schema == null)
            throw new ArgumentNullException("schema");
        if (catalog == null)
            throw new ArgumentNullException("catalog");
        
        this.state = state;

        this.schema = schema;
        this.catalog = catalog;
    }

    @Override
    public void checkPreConditions(SelectStatement processedStatement) {
    }
    
    @Override
    public SelectStatement process(SelectStatement select) {
        if (select == null)
            throw new ArgumentNullException("select");
        
        SelectStatement expandedSelect = (SelectStatement)select.accept(this);
        // The rewritten tree is duplicated again without this visitor's state, and the restart
        // flag is set only when something was actually replaced.
        if (this.didReplaceUriProperty) {
            ParseTreeDuplicatorNoState cleaner = new ParseTreeDuplicatorNoState();
            expandedSelect = CastUtils.as(expandedSelect.accept(cleaner), SelectStatement.class);
            state.setRestart(true);
        }
        return expandedSelect;
    }

    @Override
    public void checkPostConditions(SelectStatement processedStatement) {
    }

    @Override
    public SwqlExpression visit(SelectStatement statement) {
        if (processingSelect) {
            // Subquery state is looked up by the statement tag; the nested expander starts with
            // cleared flags, so only its replacement flag is copied back.
            PreProcessorState subQueryProcessingState = state.getSubQueries().get(statement.getTag());
            UriPropertyExpander subQueryExpander = new UriPropertyExpander(subQueryProcessingState, schema, catalog);
            
            SelectStatement subquery = (SelectStatement)statement.accept(subQueryExpander);
            if (subQueryExpander.didReplaceUriProperty) {
                didReplaceUriProperty = true;
            }
            
            return subquery;
        }
        
        // Reset in finally so an exception during the visit does not leave later statements
        // treated as subqueries.
        processingSelect = true;
        try {
            return super.visit(statement);
        }
        finally {
            processingSelect = false;
        }
        
    }
    
    @Override
    public SwqlExpression visit(ColumnExpression column) {
        return (ColumnExpression)super.visit(column);
    }
    
    @Override
    public SwqlExpression visit(SourceExpression sourceExpression) {
        try {
            this.processingSource = true;
            return super.visit(sourceExpression);
        }
        finally {
            this.processingSource = false;
        }
    }
    
    @Override
    public SwqlExpression visit(BinaryExpression binary) {
        if (binary.getExpressionKind() == ExpressionKind.Equal &&
                (isUriType(binary.getLeftFull()) || isUriType(binary.getRightFull()))) {
            return MakeUriEqualsExpression(
                    binary.getLeftFull().accept(this),
                    binary.getRightFull().accept(this), binary.getNegate());
        }
        else if (binary.getExpressionKind() == ExpressionKind.In &&
                isUriType(binary.getLeftFull()) && binary.getRightFull().getExpressionKind() == ExpressionKind.List) {
            // x IN (a, b, c) becomes UriEquals(x,a)=1 OR UriEquals(x,b)=1 OR UriEquals(x,c)=1,
            // nested to the left; the left operand is visited once and that result is reused in
            // every comparison, while list items are used as they are.
            ExpressionListExpression list = CastUtils.as(binary.getRightFull(), ExpressionListExpression.class);
            SwqlExpression leftUri = binary.getLeftFull().accept(this);
            BinaryExpression current = null;
            for (SwqlExpression expressionItem : list.getExpressionsList()) {
                BinaryExpression uriExpr = MakeUriEqualsExpression(leftUri, expressionItem, false);
                current = current != null ? new BinaryExpression(ExpressionKind.Or, current, uriExpr) : uriExpr;
            }
            // Each comparison was built with negate false, so the NOT of the original IN is
            // carried by rebuilding the outermost node with the original negate flag.
            return new BinaryExpression(current.getExpressionKind(), current.getLeftFull(), current.getRightFull(), binary.getNegate());
        }
        else {
            return super.visit(binary);
        }
    }
    
    /**
     * Produces UriEquals(left, right) = 1; negate stays on the Equal node, so a negated equality
     * becomes a negated comparison with 1.
     */
    private BinaryExpression MakeUriEqualsExpression(SwqlExpression left, SwqlExpression right, boolean negate) {
        return new BinaryExpression(ExpressionKind.Equal,
                new FunctionCallExpression("UriEquals", left, right),
                new ConstantExpression(ValueType.Int, "1"), negate);
    }

    /**
     * True only for an EntityExpression whose resolved property has a type name that maps to the
     * Uri data type; unresolved references and other expression kinds give false.
     */
    private static boolean isUriType(SwqlExpression expression) {
        PropertyRef propertyRef = expression instanceof EntityExpression
                ? ((EntityExpression)expression).getPropertyRef()
                : null;
        return propertyRef != null &&
                propertyRef.getProperty() != null &&
                TypeHelper.getDataType(propertyRef.getProperty().getTypeName()) == TypeInformation.Uri;
    }

    // Replaces a Uri property outside the FROM clause with a string built from the entity keys
    @Override
    public SwqlExpression visit(final EntityExpression entityExpression)
    {
        // The base visit runs first so the expression is cloned and its children processed; all
        // checks below read from the clone.
        EntityExpression clone = CastUtils.as(super.visit(entityExpression), EntityExpression.class);

        // The name match ignores case and references through a subquery are left alone; Uri is
        // only rebuilt when the owning entity type autogenerates it and has at least one key.
        if (!processingSource && clone.getPropertyRef() != null && clone.getPropertyRef().getProperty() != null
                && !(clone.getPropertyRef() instanceof SubQueryPropertyRef) && clone.getPropertyRef().getProperty().getName()
                        .equalsIgnoreCase("Uri")) {
            if (!clone.getPropertyRef().getParentEntityRef().getEntityType().getAutogenerateUri()) {
                return clone;
            }

            // Key names are collected from the entity type and from each of its base types.
            Iterable<String> keyNames = getAllKeys(clone.getPropertyRef().getParentEntityRef().getEntityType());
            if (!IterableUtils.any(keyNames)) {
                return clone;
            }

            Relationship relationship = clone.getPropertyRef().getParentEntityRef().getEntityType()
                    .getHostRelationship();

            List<Object> items = new ArrayList<>();
            if (relationship == null)
            {
                String identifier = this.GetSystemIdentifier(clone.getPropertyRef().getParentEntityRef().getEntityType().getIdentity());

                String uri = "swis://" + identifier + "/";
                if (!StringUtils.isNullOrEmpty(QueryExecutionContext.getCurrent().getEndpointName())) {
                    uri += QueryExecutionContext.getCurrent().getEndpointName() + "/";
                }

                uri += clone.getPropertyRef().getProperty().getParent().getIdentity();

                items.add(uri);
            }
            else {
                // With a host relationship the prefix is the host entity's Uri, reached from this
                // alias through the relationship's target navigation property, then a slash and
                // the source property name; keys that are foreign keys in the relationship's
                // primary key mappings are dropped from the key list.
                String hostNavProperty = entityExpression.getPropertyRef().getParentEntityRef().getAlias() + "."
                        + relationship.getTarget().getPropertyName();
                items.add(new EntityExpression(new QualifiedName(hostNavProperty, "Uri")));
                items.add("/" + relationship.getSource().getPropertyName());
                final Enumerable<String> toRemove = Enumerable.fromIterable(relationship.getSource().getPrimaryKeyMappings())
                        .select(new Func<PrimaryKeyMappingElement, String>() {
                            @Override
                            public String process(final PrimaryKeyMappingElement pkm) {
                                return pkm.getForeignKeyName();
                            }
                        });
                keyNames = IterableUtils.except(keyNames, toRemove);
            }

            // Keys are appended as /K1=v1,K2=v2: the first separator is a slash and later ones
            // commas. For keys A and B on alias n the result is prefix + "/A=" +
            // EscapeSWISUriValue(n.A) + ",B=" + EscapeSWISUriValue(n.B).
            boolean first = true;
            for (String key : keyNames) {
                items.add((first ? "/" : ",") + key + "=");
                // An explicit entity qualifier on the expression takes precedence over the alias
                // of the resolved parent entity.
                String alias = StringUtils.isNullOrEmpty(entityExpression.getEntity())
                        ? entityExpression.getPropertyRef().getParentEntityRef().getAlias()
                        : entityExpression.getEntity();
                EntityExpression entityExpr = new EntityExpression(new QualifiedName(alias, key));
                items.add(new FunctionCallExpression("EscapeSWISUriValue", entityExpr));
                first = false;
            }

            this.didReplaceUriProperty = true;
            return makeStringConcatExpression(items);
        }

        return clone;
    }

    /**
     * Resolves the provider by the entity's type mapping, falling back to a relationship mapping,
     * and throws EntitySchemaException when neither exists; only the first partition's first
     * fragment decides which provider supplies the identifier.
     */
    private String GetSystemIdentifier(String entity) {
        IEntityTypeMapping mapping = schema.getEntityMapping(entity);
        if (mapping == null) {
            IRelationshipMapping relationshipMapping = schema.getRelationshipMapping(entity);
            if (relationshipMapping == null) {
                throw new EntitySchemaException(String.format("Entity '%s' is not mapped.", entity));
            }
            mapping = relationshipMapping;
        }

        IDataProvider provider = this.catalog
                .getDataProvider(((IMappingFragment)((IEntityMappingPartition)mapping.getPartitions().get(0))
                        .getMappingFragments().get(0)).getStorageEntityType().getProviderName());
        return provider.getProviderInfo().getSystemIdentifier();
    }

    /**
     * Walks the base-type chain recursively, ending with an empty sequence at a null type, and
     * merges each level's key names with IterableUtils.union.
     */
    private static Iterable<String> getAllKeys(EntityType type) {
        if (type == null) {
            return Enumerable.empty();
        }
        Iterable<String> typeKeys = IterableUtils.select(type.getKeys(), new Func<IProperty, String>() {
            @Override
            public String process(IProperty p) {
                return p.getName();
            }

        });
        return IterableUtils.union(getAllKeys(type.getBaseType()), typeKeys);
    }

    /**
     * Builds a left-nested Plus chain, ((a + b) + c); the list must hold at least one item, which
     * the caller ensures by always adding the prefix first.
     */
    private static SwqlExpression makeStringConcatExpression(List<Object> expressions) {
        SwqlExpression root = makeStringExpression(expressions.get(0));
        for (int i = 1; i < expressions.size(); ++i) {
            root = new BinaryExpression(ExpressionKind.Plus, root, makeStringExpression(expressions.get(i)));
        }

        return root;
    }

    /**
     * String items become string constants; anything else must already be a SwqlExpression or the
     * cast fails.
     */
    private static SwqlExpression makeStringExpression(Object expression) {
        if (expression instanceof String) {
            return new ConstantExpression(ValueType.String, (String)expression);
        }

        return (SwqlExpression)expression;
    }

}
