/*
 * Builds concrete expression tree nodes from interface-typed inputs, as a Spring component with no
 * fields, so calls can come in any order. Most make methods first check each operand with
 * ArgumentCheck.isOfTypeOrNull against the concrete Expression base class, then cast it and pass
 * it to the matching node constructor. Iterables of expressions or when clauses are converted with
 * IterableUtils.cast instead. Function nodes are chosen by a switch on FunctionExpressionType.
 */
package com.telletix.data.query.expressions;

import com.telletix.data.ArgumentException;
import com.telletix.data.ArgumentOutOfRangeException;
import com.telletix.data.util.ArgumentCheck;
import com.telletix.data.util.IterableUtils;
import com.telletix.data.util.TypeInformation;

import java.util.Arrays;

import org.springframework.stereotype.Component;

/**
 * Contains utility methods to create expressions
 */
@Component
public final class QueryExpressionFactory implements IExpressionFactory {
    @Override
    public <T> IScalarExpression<T> makeScalarExpression(T value, TypeInformation type) {
        return new ScalarExpression<>(value, type);
    }

    @Override
    public IFunctionExpression makeFunctionExpression(FunctionExpressionType function, TypeInformation type, IExpression... arguments) {
        // Copying into an Expression[] converts the interface-typed varargs to the concrete type
        // in one step, and an element that is not an Expression makes the copy throw. A null
        // arguments array stays null, so only GetDate and GetUtcDate can be built without
        // arguments.
        Expression[] args = arguments == null ? null : Arrays.copyOf(arguments, arguments.length, Expression[].class);
        // Each case reads a fixed number of slots, e.g. Round reads args[0] and args[1] and
        // DateDiff reads three, so a shorter array throws ArrayIndexOutOfBoundsException and extra
        // entries are ignored. Several cases, such as DatePart, ToString and UriEquals, discard
        // the type argument.
        switch (function) {
            case Floor:
                return new FloorFunctionExpression(args[0], type);

            case EscapeSwisUriValue:
                return new EscapeSwisUriValueFunctionExpression(args[0]);

            case Abs:
                return new AbsFunctionExpression(args[0], type);

            case SplitStringToArray:
                return new SplitStringToArrayFunctionExpression(args[0], type);

            case Ceiling:
                return new CeilingFunctionExpression(args[0], type);

            case Round:
                return new RoundFunctionExpression(args[0], args[1], type);

            case DateDiff:
                return new DateDiffFunctionExpression(args[0], args[1], args[2]);

            case DatePart:
                return new DatePartFunctionExpression(args[0], args[1]);

            case GetDate:
                return new GetDateFunctionExpression();

            case GetUtcDate:
                return new GetUtcDateFunctionExpression();

            case DateTime:
                return new DateTimeFunctionExpression(args[0]);

            case ToString:
                return new ToStringFunctionExpression(args[0]);

            case IsNull:
                return new IsNullFunctionExpression(args[0], args[1], type);

            case ToUtc:
                return new ConvertLocalToUtcExpression(args[0]);

            case UriEquals:
                return new UriEqualsFunctionExpression(args[0], args[1]);

            // Custom functions are built by makeCustomFunction, which wraps an existing
            // IFunctionExpression rather than taking raw arguments.
            case Custom:
                throw new ArgumentException("Custom function can't be created by factory.");

            // Reached for any enum constant that has no case above.
            default:
                throw new ArgumentOutOfRangeException("function");
        }
    }

    @Override
    public IArithmeticExpression makeArithmeticExpression(Operator op, IExpression left, IExpression right, TypeInformation type) {
        // Null operands pass the check and reach the constructor as null. Any other implementation
        // is rejected here, so the cast on the return line cannot throw ClassCastException.
        ArgumentCheck.isOfTypeOrNull(left, "left", Expression.class);
        ArgumentCheck.isOfTypeOrNull(right, "right", Expression.class);
        return new ArithmeticExpression(op, (Expression) left, (Expression) right, type);
    }

    @Override
    public IComparisonExpression makeComparsionExpression(ComparisonKind compareKind, IExpression left, IExpression right) {
        ArgumentCheck.isOfTypeOrNull(left, "left", Expression.class);
        ArgumentCheck.isOfTypeOrNull(right, "right", Expression.class);
        return new ComparisonExpression(compareKind, (Expression) left, (Expression) right);
    }

    @Override
    public ILogicalExpression makeLogicalExpression(LogicalConnector connector, IExpression left, IExpression right) {
        ArgumentCheck.isOfTypeOrNull(left, "left", Expression.class);
        ArgumentCheck.isOfTypeOrNull(right, "right", Expression.class);
        return new LogicalExpression(connector, (Expression) left, (Expression) right);
    }

    @Override
    public INullExpression makeNullExpression() {
        return new NullExpression();
    }

    @Override
    public ITextExpression makeTextExpression(TextOperator textOperator, IExpression left, IExpression right) {
        ArgumentCheck.isOfTypeOrNull(left, "left", Expression.class);
        ArgumentCheck.isOfTypeOrNull(right, "right", Expression.class);
        return new TextExpression(textOperator, (Expression) left, (Expression) right);
    }

    @Override
    public IUnaryExpression makeUnaryExpression(UnaryOperator unaryOperator, IExpression operand, TypeInformation type) {
        ArgumentCheck.isOfTypeOrNull(operand, "operand", Expression.class);
        return new UnaryExpression(unaryOperator, (Expression) operand, type);
    }

    @Override
    public IExpressionListExpression makeExpressionList(Iterable<IExpression> expressions, TypeInformation type) {
        // Elements are not checked one by one here; the conversion of each item is left to
        // IterableUtils.cast.
        return new ExpressionListExpression(IterableUtils.cast(expressions), type);
    }

    @Override
    public IWhenClause makeWhenClause(IExpression when, IExpression result) {
        ArgumentCheck.isOfTypeOrNull(when, "when", Expression.class);
        ArgumentCheck.isOfTypeOrNull(result, "result", Expression.class);
        // Both case builders below take clauses of this one WhenClause type, so this single method
        // serves simple and searched case expressions.
        return new SearchedCaseExpression.WhenClause((Expression) when, (Expression) result);
    }

    @Override
    public ISimpleCaseExpression makeSimpleCaseExpresion(IExpression input, Iterable<IWhenClause> whens, IExpression elseExpression, TypeInformation type) {
        ArgumentCheck.isOfTypeOrNull(input, "input", Expression.class);
        // The whens iterable gets no null or type check here, unlike input and elseExpression.
        ArgumentCheck.isOfTypeOrNull(elseExpression, "elseExpression", Expression.class);
        // type information is not used at this point
        return new SimpleCaseExpression((Expression) input, IterableUtils.cast(whens), (Expression) elseExpression, TypeInformation.Type);
    }

    @Override
    public ISearchedCaseExpression makeSearchedCaseExpresion(Iterable<IWhenClause> whens, IExpression elseExpression, TypeInformation type) {
        ArgumentCheck.isOfTypeOrNull(elseExpression, "elseExpression", Expression.class);
        // type information is not used at this point
        return new SearchedCaseExpression(IterableUtils.cast(whens), (Expression) elseExpression, TypeInformation.Type);
    }

    @Override
    public IFunctionExpression makeCustomFunction(IFunctionExpression function) {
        // This is the only method shown that rejects a null argument rather than passing it
        // through.
        ArgumentCheck.notNull(function, "function");
        return new CustomFunctionExpression(function);
    }
}
