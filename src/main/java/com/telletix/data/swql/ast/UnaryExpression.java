/*
 * Represents a single-operand SWQL expression: one operator applied to one child expression. The
 * constructor works out the node's ExpressionKind from the operator before it stores anything, so
 * an operator outside the five handled cases is rejected at construction with
 * ArgumentOutOfRangeException. writeTo writes IS NULL and IS NOT NULL as parenthesised postfix
 * tests, and writes the other operators as a prefix symbol followed by the child. Visitors reach
 * the node through the two accept overloads, and both refuse a null visitor.
 */
package com.telletix.data.swql.ast;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.ArgumentOutOfRangeException;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.ISwqlExpression;
import com.telletix.data.swql.ISwqlExpressionVisitor;
import com.telletix.data.swql.ISwqlExpressionVisitorOfT;
import com.telletix.data.swql.IUnaryExpression;
import com.telletix.data.swql.UnaryOperator;
import com.telletix.data.util.TypeInformation;

import java.io.IOException;
import java.io.Writer;

public class UnaryExpression extends SwqlExpression implements IUnaryExpression {

    private final UnaryOperator _operator;
    private final SwqlExpression _expression;

    public ISwqlExpression getExpression() { return _expression; }

    /**
     * Returns the same field as getExpression, but typed as the concrete SwqlExpression, so code
     * inside the tree can use package-level members such as referencesEntity.
     */
    public SwqlExpression getExpressionFull() { return _expression; }

    @Override
    public UnaryOperator getOperator() {
        return _operator;
    }

    public UnaryExpression(UnaryOperator operator, SwqlExpression expression) {
        this(operator, expression, null);
    }

    public UnaryExpression(UnaryOperator operator, SwqlExpression expression, TypeInformation type) {
        // The kind is computed from the operator inline because the superclass constructor must
        // run before any field is set; for example, Negative yields ExpressionKind.UnaryMinus.
        super(GetExpressionType(operator), type);
        _operator = operator;
        _expression = expression;
    }

    private static ExpressionKind GetExpressionType(UnaryOperator operator) {
        switch (operator) {
            case Positive:
                return ExpressionKind.UnaryPlus;
            case Negative:
                return ExpressionKind.UnaryMinus;
            case BitwizeNot:
                return ExpressionKind.BitwizeNot;
            case IsNull:
                return ExpressionKind.IsNull;
            case IsNotNull:
                return ExpressionKind.IsNotNull;
            default:
                throw new ArgumentOutOfRangeException("operator");
        }
    }

    @Override
    boolean referencesEntity(String path) {
        // A reference anywhere inside the operand is enough; otherwise the check falls back to
        // whatever the base class records.
        if (_expression != null && _expression.referencesEntity(path)) return true;

        return super.referencesEntity(path);
    }

    @Override
    public void writeTo(Writer writer) throws IOException  {
        // Null tests are written after the operand and wrapped as a whole, so operand a renders as
        // (a IS NULL) or (a IS NOT NULL).
        if (_operator == UnaryOperator.IsNull || _operator == UnaryOperator.IsNotNull) {
            writer.write("(");
            _expression.writeTo(writer);
            if (_operator == UnaryOperator.IsNull) writer.write(" IS NULL");
            else writer.write(" IS NOT NULL");
            writer.write(")");
        } else {
            // Prefix operators are written straight before the operand with no space or
            // parentheses; for example, Negative over x gives -x.
            switch (_operator) {
                case Positive:
                    writer.write("+");
                    break;
                case Negative:
                    writer.write("-");
                    break;
                case BitwizeNot:
                    writer.write("~");
                    break;
                default:
                    throw new ArgumentOutOfRangeException();
            }
            _expression.writeTo(writer);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;

        UnaryExpression expr = (obj instanceof UnaryExpression) ? (UnaryExpression)obj : null;

        if (expr == null) return false;

        return super.equals(expr) && _expression.equals(expr._expression) && _operator == expr._operator;
    }

    @Override
    public int hashCode() {
        // Multiplication binds before XOR, so this is (operator hash * 397) XOR the operand hash,
        // and a null operand contributes 0.
        return _operator.hashCode() * 397 ^ (_expression != null ? _expression.hashCode() : 0);
    }

    public void accept(ISwqlExpressionVisitor visitor) {
        if(visitor == null) {
            throw new ArgumentNullException("visitor");
        }
        visitor.visit(this);
    }

    public <T> T accept(ISwqlExpressionVisitorOfT<T> visitor) {
        if(visitor == null) {
            throw new ArgumentNullException("visitor");
        }
        return visitor.visit(this);
    }
}
