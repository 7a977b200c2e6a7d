/*
 * Names a property in a condition. During evaluation, the name is looked up as a key in the
 * property map, producing the stored value, which may be null, or the not-found sentinel when the
 * key is absent.
 */
package com.telletix.data.subscriptionswql.ast;

import com.telletix.data.ArgumentNullException;

public class PropertyExpression extends Expression {
    private final String propertyName;

    /**
     * A null name is rejected with ArgumentNullException. The name is kept exactly as written, and
     * lookups use it as the map key.
     */
    public PropertyExpression(String propName) {
        if (propName == null) {
            throw new ArgumentNullException("propName");
        }
        propertyName = propName;
    }

    public String getPropertyName() {
        return propertyName;
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) {
        expressionVisitor.visit(this);
    }

    @Override
    public <T> T accept(ExpressionVisitorOfT<T> expressionVisitor) {
        return expressionVisitor.visit(this);
    }
}
