/*
 * Combines two operand expressions with AND or OR for each tuple, converting each operand value to
 * boolean with Convert.toBoolean. It renders itself as infix text, and the result type is Boolean.
 */
package com.telletix.data.query.expressions;

import com.telletix.data.InvalidOperationException;
import com.telletix.data.query.IToople;
import com.telletix.data.util.Convert;
import com.telletix.data.util.TypeInformation;

class LogicalExpression extends BinaryExpression implements ILogicalExpression {
    private final LogicalConnector connector;
    /**
     * Indexed by LogicalConnector.getValue(), so this order must match the enum codes: And is 0
     * and Or is 1.
     */
    private static final String[] operatorsSymbols = new String[] {"AND", "OR"};

    public LogicalExpression(LogicalConnector connector, Expression lhs, Expression rhs) {
        super(ExpressionType.Logical, lhs, rhs, TypeInformation.Boolean);
        this.connector = connector;
    }

    @Override
    public LogicalConnector getConnector() {
        return this.connector;
    }

    @Override
    public Object evaluate(IToople tuple) {
        // Both sides are always evaluated before combining, since the non-short-circuit & and |
        // are used. An exception from the right operand therefore surfaces even when the left
        // value alone decides the result.
        Object lhsValue = lhs.evaluate(tuple);
        Object rhsValue = rhs.evaluate(tuple);

        switch (this.connector) {
            case And:
                return Convert.toBoolean(lhsValue) & Convert.toBoolean(rhsValue);
            case Or:
                return Convert.toBoolean(lhsValue) | Convert.toBoolean(rhsValue);
            default:
                // Reached only if a connector is added to the enum without a case here.
                throw new InvalidOperationException("unsupported expression");
        }
    }

    @Override
    public String toString() {
        // For example, Or with operands printing as a and b yields "a OR b"; no parentheses are
        // added for nested expressions.
        return String.format("%s %s %s", this.lhs.toString(), operatorsSymbols[this.connector.getValue()], this.rhs.toString());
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
