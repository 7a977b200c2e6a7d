/*
 * Translates between SWQL parser token kinds, the AST enums and the SQL text written for them.
 * Each lookup is a static switch that returns on the first matching case and throws
 * ArgumentOutOfRangeException when none matches, so unsupported input never maps to a default.
 * getOperator turns a token into an ExpressionKind and getOperatorSymbol turns a kind back into
 * text, but the two tables do not cover the same kinds. The class keeps no state.
 */
package com.telletix.data.swql.ast;

import com.telletix.data.ArgumentOutOfRangeException;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.JoinType;
import com.telletix.data.swql.UnaryOperator;
import com.telletix.data.swql.ValueType;
import com.telletix.data.swql.grammar.SWQLTreeWalker;

public final class TypeHelper {
    public static String getJoinString(JoinType joinType) {
        // A null joinType makes the enum switch throw NullPointerException before the fallback
        // exception is reached.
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
        // Enum.valueOf matches the constant name exactly and case-sensitively, so "Inner" yields
        // JoinType.Inner, while "INNER" or "INNER JOIN" throws IllegalArgumentException and null
        // throws NullPointerException.
        return Enum.valueOf(JoinType.class, joinType);
    }


    // oper is a token kind produced by the SWQL parser
    public static UnaryOperator getUnaryOperator(int oper) {
        // IS_NULL, IS_NOT_NULL, BITWISENOT, UNARY_PLUS and UNARY_MINUS are also accepted by
        // getOperator, which maps them to ExpressionKind values instead. This method covers only
        // those five tokens and throws for binary tokens such as PLUS.
        switch (oper) {
            case SWQLTreeWalker.IS_NULL:
                return UnaryOperator.IsNull;
            case SWQLTreeWalker.IS_NOT_NULL:
                return UnaryOperator.IsNotNull;
            case SWQLTreeWalker.UNARY_PLUS:
                return UnaryOperator.Positive;
            case SWQLTreeWalker.UNARY_MINUS:
                return UnaryOperator.Negative;
            case SWQLTreeWalker.BITWISENOT:
                return UnaryOperator.BitwizeNot;
        }
        throw new ArgumentOutOfRangeException("Invalid operation for Unary operation");
    }

    // oper is a token kind produced by the SWQL parser
    public static ExpressionKind getOperator(int oper) {
        // For example, the STAR token maps to Multiply and DIV to Divide. A token and its negated
        // form, such as LIKE/NOT_LIKE or IN/NOT_IN, each get their own kind.
        switch (oper) {
            case SWQLTreeWalker.OR:
                return ExpressionKind.Or;
            case SWQLTreeWalker.AND:
                return ExpressionKind.And;
            case SWQLTreeWalker.PLUS:
                return ExpressionKind.Plus;
            case SWQLTreeWalker.MINUS:
                return ExpressionKind.Minus;
            case SWQLTreeWalker.STAR:
                return ExpressionKind.Multiply;
            case SWQLTreeWalker.DIV:
                return ExpressionKind.Divide;
            case SWQLTreeWalker.GT:
                return ExpressionKind.GreaterThan;
            case SWQLTreeWalker.GE:
                return ExpressionKind.GreaterThanEqual;
            case SWQLTreeWalker.LT:
                return ExpressionKind.LessThan;
            case SWQLTreeWalker.LE:
                return ExpressionKind.LessThanEqual;
            case SWQLTreeWalker.EQ:
                return ExpressionKind.Equal;
            case SWQLTreeWalker.NE:
                return ExpressionKind.NotEqual;

            case SWQLTreeWalker.LIKE:
                return ExpressionKind.Like;
            case SWQLTreeWalker.NOT_LIKE:
                return ExpressionKind.NotLike;
            case SWQLTreeWalker.IN:
                return ExpressionKind.In;
            case SWQLTreeWalker.NOT_IN:
                return ExpressionKind.NotIn;
            case SWQLTreeWalker.IS_NULL:
                return ExpressionKind.IsNull;
            case SWQLTreeWalker.IS_NOT_NULL:
                return ExpressionKind.IsNotNull;
            case SWQLTreeWalker.ISA:
                return ExpressionKind.IsA;

            case SWQLTreeWalker.BITWISENOT:
                return ExpressionKind.BitwizeNot;
            case SWQLTreeWalker.UNARY_PLUS:
                return ExpressionKind.UnaryPlus;
            case SWQLTreeWalker.UNARY_MINUS:
                return ExpressionKind.UnaryMinus;


        }
        throw new ArgumentOutOfRangeException("oper");
    }

    public static String getOperatorSymbol(ExpressionKind operator) {
        // IsNull and IsNotNull map to "IS" and "IS NOT" without the NULL keyword. The unary kinds
        // BitwizeNot, UnaryPlus and UnaryMinus, which getOperator can return, have no case here,
        // so passing them throws ArgumentOutOfRangeException.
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
        // TRUE and FALSE share the Boolean case through fall-through, so the result does not
        // record which one the literal was. IDENT is accepted as well and yields Identifier rather
        // than a literal value type.
        switch (type) {
            case SWQLTreeWalker.FALSE:
            case SWQLTreeWalker.TRUE:
                return ValueType.Boolean;
            case SWQLTreeWalker.NULL:
                return ValueType.NULL;
            case SWQLTreeWalker.QUOTED_STRING:
                return ValueType.String;
            case SWQLTreeWalker.NUM_INT:
                return ValueType.Int;
            case SWQLTreeWalker.NUM_LONG:
                return ValueType.Long;
            case SWQLTreeWalker.NUM_DOUBLE:
                return ValueType.Double;
            case SWQLTreeWalker.NUM_FLOAT:
                return ValueType.Float;
            case SWQLTreeWalker.IDENT:
                return ValueType.Identifier;

        }
        throw new ArgumentOutOfRangeException("type");
    }
}
