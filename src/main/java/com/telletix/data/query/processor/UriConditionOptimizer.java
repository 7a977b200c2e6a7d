/*
 * Rewrites x.Uri = 'uri' comparisons into comparisons of x's key properties with the key values
 * named in the uri. The uri comparison is kept as UriEquals(...) = 1 and ANDed with them. process
 * walks the statement with the tree duplicator, whose visit for binary expressions does the
 * rewrite, and makeKeyCondition builds the key part or returns null to leave the comparison alone.
 * If anything was rewritten, the tree is copied again and the pre-processor is told to restart.
 */
package com.telletix.data.query.processor;

import com.telletix.data.ArgumentException;
import com.telletix.data.ArgumentNullException;
import com.telletix.data.entity.schemamodel.EntityType;
import com.telletix.data.entity.schemamodel.IProperty;
import com.telletix.data.entity.schemamodel.ISchema;
import com.telletix.data.query.swql.ParseTreeDuplicator;
import com.telletix.data.query.swql.ParseTreeDuplicatorNoState;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.ValueType;
import com.telletix.data.swql.ast.BinaryExpression;
import com.telletix.data.swql.ast.ConstantExpression;
import com.telletix.data.swql.ast.EntityExpression;
import com.telletix.data.swql.ast.FunctionCallExpression;
import com.telletix.data.swql.ast.PropertyRef;
import com.telletix.data.swql.ast.QualifiedName;
import com.telletix.data.swql.ast.SelectStatement;
import com.telletix.data.swql.ast.SubQueryPropertyRef;
import com.telletix.data.swql.ast.SwqlExpression;
import com.telletix.data.util.CastUtils;
import com.telletix.data.util.StringUtils;
import com.telletix.data.util.SwisUri;
import com.telletix.data.util.SwisUriParser;
import com.telletix.data.util.TypeHelper;
import com.telletix.data.util.TypeInformation;

import java.util.Map;
import java.util.TreeMap;

/**
 * Adds key conditions to <code>x.Uri = 'swis://...'</code> conditions: the keys named in the uri are compared
 * with the key properties of x, so that the condition can be evaluated from the keys, e.g. by the provider.
 * The uri comparison itself is kept (as UriEquals), so the rows returned do not change.
 */
public class UriConditionOptimizer extends ParseTreeDuplicator implements IPreProcessorStep {

    /**
     * Shared pre-processor state, used only to request a restart.
     */
    private final PreProcessorState state;
    /**
     * Set by visit when at least one comparison was rewritten; process reads it after the walk.
     */
    private boolean didRewriteCondition;

    /**
     * The schema has to be non-null, but it is not stored.
     */
    UriConditionOptimizer(PreProcessorState state, ISchema schema) {
        if (state == null)
            throw new ArgumentNullException("state");
        if (schema == null)
            throw new ArgumentNullException("schema");

        this.state = state;
    }

    @Override
    public void checkPreConditions(SelectStatement processedStatement) {
    }

    @Override
    public SelectStatement process(SelectStatement select) {
        if (select == null)
            throw new ArgumentNullException("select");

        // The duplicator copies the whole tree and calls the visit override below for each binary
        // expression.
        SelectStatement optimizedSelect = (SelectStatement)select.accept(this);
        // the new key expressions have to be resolved: rebuild the tree and have the pre-processor start over
        if (this.didRewriteCondition) {
            optimizedSelect = CastUtils.as(optimizedSelect.accept(new ParseTreeDuplicatorNoState()), SelectStatement.class);
            // A restart makes the pre-processor run its steps again on the rewritten statement.
            state.setRestart(true);
        }
        return optimizedSelect;
    }

    @Override
    public void checkPostConditions(SelectStatement processedStatement) {
    }

    @Override
    public SwqlExpression visit(BinaryExpression binary) {
        // Only plain, non-negated equality is rewritten.
        if (binary.getExpressionKind() == ExpressionKind.Equal && !binary.getNegate()) {
            SwqlExpression keyCondition = makeKeyCondition(binary.getLeftFull(), binary.getRightFull());
            if (keyCondition == null) {
                // Tries the swapped order too, so 'uri' = x.Uri is handled like x.Uri = 'uri'.
                keyCondition = makeKeyCondition(binary.getRightFull(), binary.getLeftFull());
            }
            if (keyCondition != null) {
                this.didRewriteCondition = true;
                // For a uri whose filter holds Id → 5 on an entity keyed by Id, the result is x.Id
                // = 5 AND UriEquals(x.Uri, 'uri') = 1.
                return new BinaryExpression(ExpressionKind.And, keyCondition,
                        new BinaryExpression(ExpressionKind.Equal,
                                new FunctionCallExpression("UriEquals", binary.getLeftFull(), binary.getRightFull()),
                                new ConstantExpression(ValueType.Int, "1")));
            }
        }
        // Any other binary expression is copied by the base duplicator, which also visits its
        // operands.
        return super.visit(binary);
    }

    // Returns key1 = value1 AND key2 = value2 ... for uriSide = 'swis://...', or null when the uri does not name
    // exactly the keys of the entity of uriSide.
    private static SwqlExpression makeKeyCondition(SwqlExpression uriSide, SwqlExpression valueSide) {
        EntityExpression entityExpression = CastUtils.as(uriSide, EntityExpression.class);
        ConstantExpression constant = CastUtils.as(valueSide, ConstantExpression.class);
        // The uri side has to be a column reference and the other side a string constant. A
        // constant containing '%' is left alone.
        if (entityExpression == null || constant == null || constant.getType() != ValueType.String
                || constant.getValue().contains("%")) {
            return null;
        }

        PropertyRef propertyRef = entityExpression.getPropertyRef();
        // The column has to resolve to a property of type Uri that is not reached through a
        // subquery.
        if (propertyRef == null || propertyRef.getProperty() == null || propertyRef instanceof SubQueryPropertyRef
                || TypeHelper.getDataType(propertyRef.getProperty().getTypeName()) != TypeInformation.Uri) {
            return null;
        }

        EntityType entityType = propertyRef.getParentEntityRef().getEntityType();
        // Only entities that generate their own uri and have no host relationship qualify.
        if (!entityType.getAutogenerateUri() || entityType.getHostRelationship() != null) {
            return null;
        }

        SwisUri uri;
        try {
            uri = SwisUriParser.Parse(constant.getValue());
        } catch (ArgumentException e) {
            // A string that does not parse as a uri leaves the comparison unchanged rather than
            // failing the query.
            return null;
        }

        // Case-insensitive, so uri filter names match key property names whatever their case.
        Map<String, IProperty> keys = new TreeMap<String, IProperty>(String.CASE_INSENSITIVE_ORDER);
        addKeys(entityType, keys);
        // The uri must have no navigation part, must name exactly as many keys as the entity has,
        // and must name the same entity type, ignoring case.
        if (uri.getNavigation() != null || keys.isEmpty() || keys.size() != uri.getFilter().size()
                || !uri.getEntityType().equalsIgnoreCase(propertyRef.getProperty().getParent().getIdentity())) {
            return null;
        }

        // Uses the qualifier written in the query if there is one, else the alias of the entity
        // the property belongs to.
        String alias = StringUtils.isNullOrEmpty(entityExpression.getEntity())
                ? propertyRef.getParentEntityRef().getAlias()
                : entityExpression.getEntity();
        SwqlExpression condition = null;
        for (Map.Entry<String, String> filter : uri.getFilter().entrySet()) {
            IProperty key = keys.get(filter.getKey());
            // A filter name that is not a key abandons the whole rewrite.
            if (key == null) {
                return null;
            }
            ValueType valueType = ValueType.String;
            TypeInformation keyType = TypeHelper.getDataType(key.getTypeName());
            if (keyType == TypeInformation.Byte || keyType == TypeInformation.Int16 || keyType == TypeInformation.Int32
                    || keyType == TypeInformation.Int64) {
                // Integer keys need an optional minus and 1 to 18 digits, which always fits in a
                // long. "42" becomes an Int constant, while "4.2" or a 19-digit value abandons the
                // rewrite.
                if (!filter.getValue().matches("-?\\d{1,18}")) {
                    return null;
                }
                valueType = ValueType.Int;
            }
            SwqlExpression keyEquals = new BinaryExpression(ExpressionKind.Equal,
                    new EntityExpression(new QualifiedName(alias, key.getName())),
                    new ConstantExpression(valueType, filter.getValue()));
            // Chains the comparisons left-deep in filter order: (k1 = v1 AND k2 = v2) AND k3 = v3.
            condition = condition != null ? new BinaryExpression(ExpressionKind.And, condition, keyEquals) : keyEquals;
        }
        return condition;
    }

    /**
     * Collects the key properties of a type and all its base types into the map.
     */
    private static void addKeys(EntityType type, Map<String, IProperty> keys) {
        if (type == null) {
            return;
        }
        // Base types go first, so a derived key with the same name replaces the base one.
        addKeys(type.getBaseType(), keys);
        for (IProperty key : type.getKeys()) {
            keys.put(key.getName(), key);
        }
    }
}
