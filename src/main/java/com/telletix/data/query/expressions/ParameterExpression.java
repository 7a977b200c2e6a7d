/*
 * Holds a required, non-empty parameter name and a declared type. Evaluation ignores the tuple and
 * reads whichever execution context is current at call time, so the same node can yield different
 * values across executions.
 */
package com.telletix.data.query.expressions;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.InvalidOperationException;
import com.telletix.data.query.IToople;
import com.telletix.data.query.QueryExecutionContext;
import com.telletix.data.util.TypeInformation;

import org.apache.commons.lang.StringUtils;

/**
 * Expression node representing parameter<br/>
 * Its value is looked up by name in the parameters of the current query execution context.<br/>
 * Represented by {@code @variable} naming
 */
public class ParameterExpression extends Expression implements IParameterExpression {
    private final String name;

    public ParameterExpression(String name, TypeInformation type) {
        super(type, ExpressionType.Parameter);
        // StringUtils.isEmpty rejects both null and "" names, with ArgumentNullException in either
        // case.
        if (StringUtils.isEmpty(name)) {
            throw new ArgumentNullException("name");
        }
        this.name = name;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public Object evaluate(IToople tuple) {
        Object result = QueryExecutionContext.getCurrent().getParameters().get(this.name);
        // A null lookup result raises InvalidOperationException, so a parameter bound to null
        // cannot be told apart from an unbound one.
        if (result == null)
            throw new InvalidOperationException(String.format("Value for parameter '%s' not found.", this.name));
        return result;
    }

    @Override
    public <T> T accept(IQueryExpressionVisitorOfT<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public void accept(IQueryExpressionVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // A name of id prints as "@id".
        return "@" + this.name;
    }
}
