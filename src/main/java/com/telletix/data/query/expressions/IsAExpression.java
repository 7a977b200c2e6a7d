/*
 * Tests whether the entity type named by the left operand is the type named by the right operand
 * or a subclass of it. Both operands are evaluated per tuple to names, which are resolved through
 * the schema of the current query execution context. The result type is Boolean, and accept hands
 * the node to the IIsAExpression visitor overloads.
 */
package com.telletix.data.query.expressions;

import com.telletix.data.InvalidOperationException;
import com.telletix.data.entity.schemamodel.IEntityType;
import com.telletix.data.query.IToople;
import com.telletix.data.query.QueryExecutionContext;
import com.telletix.data.util.TypeInformation;

import org.apache.commons.lang.StringUtils;

class IsAExpression extends BinaryExpression implements IIsAExpression {
    public IsAExpression(Expression lhs, Expression rhs) {
        super(ExpressionType.IsA, lhs, rhs, TypeInformation.Boolean);
    }

    @Override
    public Object evaluate(IToople tuple) {
        // The right operand is evaluated even when the empty-name check below then returns early.
        Object leftValue = this.lhs.evaluate(tuple);

        Object rightValue = this.rhs.evaluate(tuple);
        // An empty left name yields false before any schema lookup, so it is not treated as an
        // unknown type.
        if (StringUtils.isEmpty(leftValue.toString())) {
            return false;
        }

        IEntityType entityType = QueryExecutionContext.getCurrent().getSchema().getEntity(leftValue.toString());

        // Both names must resolve; an unknown name on either side raises InvalidOperationException
        // rather than returning false.
        if (entityType == null) {
            throw new InvalidOperationException(String.format("Failed to find entity type %s", leftValue));
        }

        IEntityType parentEntity = QueryExecutionContext.getCurrent().getSchema().getEntity(rightValue.toString());

        if (parentEntity == null) {
            throw new InvalidOperationException(String.format("Failed to find entity type %s", rightValue));
        }

        // Matches on case-insensitive identity, so a left type whose identity is "Order" against a
        // right value "ORDER" is true; otherwise it falls back to the subclass relation with the
        // resolved parent type.
        return StringUtils.equalsIgnoreCase(entityType.getIdentity(), rightValue.toString()) || entityType.isSubclassOf(parentEntity);
    }

    @Override
    public String toString() {
        return String.format("%s IsA %s", this.lhs.toString(), this.rhs.toString());
    }

    @Override
    public <T> T accept(IQueryExpressionVisitorOfT<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public void accept(IQueryExpressionVisitor visitor) {
        visitor.visit(this);
    }
}
