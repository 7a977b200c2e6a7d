package com.telletix.data.subscriptionswql;

import com.telletix.data.ArgumentOutOfRangeException;
import com.telletix.data.subscriptionswql.ast.Operator;

public final class TypeHelper {
    // Maps token types of the generated grammar to operators.
    public static Operator getOperator(int operatorName) {
        switch (operatorName) {
            case 4:
                return Operator.And;
            case 10:
                return Operator.EqualTo;
            case 12:
                return Operator.GreaterThanOrEqualTo;
            case 13:
                return Operator.GreaterThan;
            case 23:
                return Operator.LessThanOrEqualTo;
            case 24:
                return Operator.LessThan;
            case 26:
                return Operator.NotEqualTo;
            case 33:
                return Operator.Or;
            default:
                throw new ArgumentOutOfRangeException("operatorName",
                        String.format("Unrecognized operator '%s' ", operatorName));
        }
    }
}
