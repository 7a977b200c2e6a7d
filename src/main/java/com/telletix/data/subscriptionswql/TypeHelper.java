/*
 * Translates the integer token types of the generated tree walker into Operator values for the
 * syntax tree; eight tokens are mapped and every other value is rejected.
 */
package com.telletix.data.subscriptionswql;

import com.telletix.data.ArgumentOutOfRangeException;
import com.telletix.data.subscriptionswql.ast.Operator;
import com.telletix.data.subscriptionswql.grammar.SWQLSubTreeWalker;

public final class TypeHelper {
    // Maps token types of the generated grammar to operators.
    public static Operator getOperator(int operatorName) {
        // Case labels must be compile-time int constants, which the walker's token fields are.
        switch (operatorName) {
            case SWQLSubTreeWalker.AND:
                return Operator.And;
            case SWQLSubTreeWalker.EQ:
                return Operator.EqualTo;
            case SWQLSubTreeWalker.GE:
                return Operator.GreaterThanOrEqualTo;
            case SWQLSubTreeWalker.GT:
                return Operator.GreaterThan;
            case SWQLSubTreeWalker.LE:
                return Operator.LessThanOrEqualTo;
            case SWQLSubTreeWalker.LT:
                return Operator.LessThan;
            case SWQLSubTreeWalker.NE:
                return Operator.NotEqualTo;
            case SWQLSubTreeWalker.OR:
                return Operator.Or;
            default:
                // An unknown token fails with ArgumentOutOfRangeException, whose message carries
                // the raw token number, rather than returning null.
                throw new ArgumentOutOfRangeException("operatorName",
                        String.format("Unrecognized operator '%s' ", operatorName));
        }
    }
}
