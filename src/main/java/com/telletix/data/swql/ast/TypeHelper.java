package com.telletix.data.swql.ast;

import com.telletix.data.ArgumentOutOfRangeException;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.JoinType;
import com.telletix.data.swql.UnaryOperator;
import com.telletix.data.swql.ValueType;

public final class TypeHelper {
    public static String getJoinString(JoinType joinType) {
        switch (joinType) {
            case Inner:
                return "INNER JOIN";
            case Left:
                return "LEFT JOIN";
            case Right:
                return "RIGHT JOIN";
            case Full:
                return "FULL JOIN";
        }
        throw new ArgumentOutOfRangeException("joinType");
    }

    static JoinType getJoinType(String joinType) {
        return Enum.valueOf(JoinType.class, joinType);
    }


    // oper is a token kind produced by the SWQL parser
    public static UnaryOperator getUnaryOperator(int oper) {
        switch (oper) {
            case 57:
                return UnaryOperator.IsNull;
            case 56:
                return UnaryOperator.IsNotNull;
            case 111:
                return UnaryOperator.Positive;
            case 110:
                return UnaryOperator.Negative;
            case 13:
                return UnaryOperator.BitwizeNot;
        }
        throw new ArgumentOutOfRangeException("Invalid operation for Unary operation");
    }

    // oper is a token kind produced by the SWQL parser
    public static ExpressionKind getOperator(int oper) {
        switch (oper) {
            case 83:
                return ExpressionKind.Or;
            case 6:
                return ExpressionKind.And;
            case 87:
                return ExpressionKind.Plus;
            case 69:
                return ExpressionKind.Minus;
            case 103:
                return ExpressionKind.Multiply;
            case 28:
                return ExpressionKind.Divide;
            case 43:
                return ExpressionKind.GreaterThan;
            case 41:
                return ExpressionKind.GreaterThanEqual;
            case 64:
                return ExpressionKind.LessThan;
            case 60:
                return ExpressionKind.LessThanEqual;
            case 32:
                return ExpressionKind.Equal;
            case 70:
                return ExpressionKind.NotEqual;

            case 62:
                return ExpressionKind.Like;
            case 74:
                return ExpressionKind.NotLike;
            case 49:
                return ExpressionKind.In;
            case 73:
                return ExpressionKind.NotIn;
            case 57:
                return ExpressionKind.IsNull;
            case 56:
                return ExpressionKind.IsNotNull;
            case 55:
                return ExpressionKind.IsA;

            case 13:
                return ExpressionKind.BitwizeNot;
            case 111:
                return ExpressionKind.UnaryPlus;
            case 110:
                return ExpressionKind.UnaryMinus;


        }
        throw new ArgumentOutOfRangeException("oper");
    }

    public static String getOperatorSymbol(ExpressionKind operator) {
        switch (operator) {
            case Or:
                return "OR";
            case And:
                return "AND";
            case Equal:
                return "=";
            case NotEqual:
                return "<>";
            case LessThan:
                return "<";
            case LessThanEqual:
                return "<=";
            case GreaterThan:
                return ">";
            case GreaterThanEqual:
                return ">=";
            case Plus:
                return "+";
            case Minus:
                return "-";
            case Multiply:
                return "*";
            case Divide:
                return "/";
            case Like:
                return "LIKE";
            case NotLike:
                return "NOT LIKE";
            case In:
                return "IN";
            case NotIn:
                return "NOT IN";
            case IsNull:
                return "IS";
            case IsNotNull:
                return "IS NOT";
            case IsA:
                return "ISA";
        }
        throw new ArgumentOutOfRangeException("operator");
    }

    // type is a literal token kind produced by the SWQL parser
    public static ValueType getValueType(int type) {
        switch (type) {
            case 37:
            case 109:
                return ValueType.Boolean;
            case 75:
                return ValueType.NULL;
            case 91:
                return ValueType.String;
            case 78:
                return ValueType.Int;
            case 79:
                return ValueType.Long;
            case 76:
                return ValueType.Double;
            case 77:
                return ValueType.Float;
            case 45:
                return ValueType.Identifier;

        }
        throw new ArgumentOutOfRangeException("type");
    }
}
