/*
 * Binary operators. ConditionEvaluator treats And and Or as boolean operators and the others as
 * comparisons.
 */
package com.telletix.data.subscriptionswql.ast;

public enum Operator {
    And,
    Or,
    EqualTo,
    NotEqualTo,
    LessThan,
    GreaterThan,
    LessThanOrEqualTo,
    GreaterThanOrEqualTo
}
