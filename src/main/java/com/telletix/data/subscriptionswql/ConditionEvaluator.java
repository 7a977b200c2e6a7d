/*
 * Evaluates a parsed condition tree against a map of property values and yields a boolean. The
 * static evaluate binds a visitor to the map and dispatches the root node through accept. Binary
 * nodes evaluate both operands first and then apply the operator. Property nodes read the map,
 * changes nodes test whether a key is present, and constants return their literal. A property
 * missing from the map is represented by one shared sentinel, which makes any binary node that
 * receives it directly evaluate to false.
 */
package com.telletix.data.subscriptionswql;

import com.telletix.data.NotSupportedException;
import com.telletix.data.subscriptionswql.ast.BinaryExpression;
import com.telletix.data.subscriptionswql.ast.ChangesExpression;
import com.telletix.data.subscriptionswql.ast.ConstantExpression;
import com.telletix.data.subscriptionswql.ast.DefaultExpressionVisitorOfT;
import com.telletix.data.subscriptionswql.ast.Expression;
import com.telletix.data.subscriptionswql.ast.NullConstantExpression;
import com.telletix.data.subscriptionswql.ast.PropertyExpression;

import java.util.Map;
import java.util.Objects;

public class ConditionEvaluator extends DefaultExpressionVisitorOfT<Comparable<?>> {
    private final Map<String, Object> properties;

    private ConditionEvaluator(Map<String, Object> prop) {
        properties = prop;
    }

    /**
     * The root must produce a Boolean, as binary and changes nodes do; a root that yields any
     * other value, such as a bare constant, fails the cast.
     */
    public static boolean evaluate(Expression condition, Map<String, Object> properties) {
        ConditionEvaluator evaluator = new ConditionEvaluator(properties);
        return (Boolean)condition.accept(evaluator);
    }

    @Override
    public Comparable<?> visit(BinaryExpression binaryExpression) {
        // Both operands are evaluated before the operator is examined, so And and Or do not
        // short-circuit.
        Comparable<?> leftValue = binaryExpression.getLeftOperand().accept(this);
        Comparable<?> rightValue = binaryExpression.getRightOperand().accept(this);
        // With map {a=1}, "b <> 2" is false because b is missing. In "a = 1 OR b = 2", the inner
        // "b = 2" returns Boolean false rather than the sentinel, so the Or still yields true.
        if (leftValue == PropertyNotFound.instance || rightValue == PropertyNotFound.instance) {
            return false;
        }

        switch (binaryExpression.getOperator()) {
            case And:
                return (Boolean)leftValue && (Boolean)rightValue;
            case Or:
                return (Boolean)leftValue || (Boolean)rightValue;
            case EqualTo:
                // Objects.equals treats two nulls as equal, but Integer 1 and Double 1.0 are not
                // equal.
                return Objects.equals(leftValue, rightValue);
            case NotEqualTo:
                return !Objects.equals(leftValue, rightValue);
            case LessThan:
                return compare(leftValue, rightValue) < 0;
            case GreaterThan:
                return compare(leftValue, rightValue) > 0;
            case LessThanOrEqualTo:
                return compare(leftValue, rightValue) <= 0;
            case GreaterThanOrEqualTo:
                return compare(leftValue, rightValue) >= 0;
            default:
                throw new NotSupportedException(String.format("Unknown operator %s in expression.",
                        binaryExpression.getOperator()));
        }
    }

    @SuppressWarnings("unchecked")
    private int compare(Object o1, Object o2) {
        if (o1 == null && o2 == null) {
            return 0;
        }
        if (o1 == null) {
            return -1;
        }
        if (o2 == null) {
            return 1;
        }
        return ((Comparable<Object>)o1).compareTo(o2);
    }

    @Override
    public Comparable<?> visit(ChangesExpression changesExpression) {
        // True whenever the name is a key in the map, even if its value is null.
        return properties.containsKey(changesExpression.getPropertyName());
    }

    @Override
    public Comparable<?> visit(PropertyExpression propertyExpression) {
        // containsKey is used so that a key mapped to null yields null and can match a null
        // literal, instead of yielding the not-found sentinel.
        if (properties.containsKey(propertyExpression.getPropertyName())) {
            // A stored value that is not Comparable fails this cast.
            return (Comparable<?>)properties.get(propertyExpression.getPropertyName());
        }
        return PropertyNotFound.instance;
    }

    @Override
    public Comparable<?> visit(ConstantExpression constantExpression) {
        return constantExpression.getValue();
    }

    @Override
    public Comparable<?> visit(NullConstantExpression nullConstantExpression) {
        return null;
    }

    static class PropertyNotFound implements Comparable<Object>
    {
        private PropertyNotFound()
        {
        }

        /**
         * The private constructor keeps this the only instance, which the reference checks in
         * visit(BinaryExpression) rely on.
         */
        final static PropertyNotFound instance = new PropertyNotFound();
        public int compareTo(Object obj)
        {
            if (obj == null)
                return 0;
            if (this == obj)
                return 1;
            return 0;
        }
    }
}
